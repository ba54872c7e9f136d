/*
 * Supplies a StatisticsActivity ViewPager with three chart tabs, each a new ChartTabFragment
 * tagged with its position, and takes tab titles from the activity.
 */
package com.quateno.carlife.ui.statistics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class StatisticsPagerAdapter 
extends FragmentPagerAdapter {

	final StatisticsActivity activity;
	
	public StatisticsPagerAdapter(StatisticsActivity activity, FragmentManager fm) {
		super(fm);
		
		this.activity = activity;
	}

    @Override
    public Fragment getItem(int position) {
    	// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
    	ChartTabFragment frag = new ChartTabFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("position", position);
    	frag.setArguments(bundle);
    	
    	return frag;
    }

    @Override
    public int getCount() {
        // Fixed count; positions 0 to 2 reach getTabTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	return this.activity.getTabTitle(position);
    }
}

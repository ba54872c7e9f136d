package com.quateno.carlife.ui.statistics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.u8e70;
import android.support.v4.app.u8ec0;

/**
 * Serves the statistics tabs, one ChartTabFragment for each page.
 */
class StatisticsPagerAdapter 
extends u8ec0 {

	final StatisticsActivity activity;
	
	public StatisticsPagerAdapter(StatisticsActivity activity, u8e70 fm) {
		super(fm);
		
		this.activity = activity;
	}

    @Override
    public Fragment 贀(int position) {
    	ChartTabFragment frag = new ChartTabFragment();
    	Bundle bundle = new Bundle();
    	// The fragment reads its page index from the "position" argument.
    	bundle.putInt("position", position);
    	frag.setArguments(bundle);
    	
    	return frag;
    }

    @Override
    public int 贐() {
        // The tab count is fixed at three.
        return 3;
    }

    @Override
    public CharSequence 贠(int position) {
    	return this.activity.getTabTitle(position);
    }
}

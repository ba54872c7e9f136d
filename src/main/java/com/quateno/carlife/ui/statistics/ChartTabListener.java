/*
 * Lifecycle hooks a host gets from each ChartTabFragment to fill it with charts.
 */
package com.quateno.carlife.ui.statistics;

public interface ChartTabListener 
{
	public void onTabAttached(ChartTabFragment fragment);
	public void onTabDetached(ChartTabFragment fragment);
	public void onTabViewCreated(ChartTabFragment fragment);
}

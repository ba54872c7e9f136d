/*
 * Chart value formatter that prints one decimal with grouping and appends " %", so 12.34 shows as
 * "12.3 %". The value is not multiplied, so it must already be a percentage.
 */
package com.quateno.carlife.ui.statistics;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

// Percent Value Data Formatter
public class PercentValueFormatter 
		implements com.github.mikephil.charting.formatter.ValueFormatter {

	final StatisticsActivity activity;
	
	private DecimalFormat decimalFormat;
	
	public PercentValueFormatter(StatisticsActivity activity)
	{
		this.activity = activity;
		
		this.decimalFormat = new DecimalFormat("###,###,###,##0.0");
	}
	
	@Override
	public String getFormattedValue(
			float value, Entry entry, int dataSetIndex,
			com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
		
		// Adds a space before the percent sign.
		return decimalFormat.format(value) + " %";
	}

}

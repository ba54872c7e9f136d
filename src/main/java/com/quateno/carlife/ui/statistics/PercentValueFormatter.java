package com.quateno.carlife.ui.statistics;

import com.github.mikephil.charting.u8d30.u8d70;

import java.text.DecimalFormat;

// Percent Value Data Formatter
public class PercentValueFormatter 
		implements com.github.mikephil.charting.u8d40.u8d40 {

	final StatisticsActivity activity;
	
	private DecimalFormat decimalFormat;
	
	public PercentValueFormatter(StatisticsActivity activity)
	{
		this.activity = activity;
		
		this.decimalFormat = new DecimalFormat("###,###,###,##0.0");
	}
	
	@Override
	public String 贀(
			float value, u8d70 entry, int dataSetIndex,
			com.github.mikephil.charting.u8d90.u8d70 viewPortHandler) {
		
		// For example 1234.56 becomes "1,234.6 %".
		return decimalFormat.format(value) + " %";
	}

}

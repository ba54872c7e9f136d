package com.quateno.carlife.ui.statistics;

import com.github.mikephil.charting.u8d20.u8db0;
import com.github.mikephil.charting.u8d40.u8d60;

import java.text.DecimalFormat;

// Left Axis Data Formatter
public class AxisValueFormatter 
		implements u8d60 {

	final ChartTabFragment fragment;
	
	private DecimalFormat decimalFormat;
	
	public AxisValueFormatter(ChartTabFragment fragment)
	{
		this.fragment = fragment;
		
		this.decimalFormat = new DecimalFormat("###,###,###,##0.0");
	}
	
	@Override
	public String 贀(float value, u8db0 axis) 
	{
		return decimalFormat.format(value);
	}

}

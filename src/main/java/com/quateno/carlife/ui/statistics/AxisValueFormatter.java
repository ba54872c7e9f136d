/*
 * Formats left Y-axis labels with grouping and one decimal, so 1234.56 shows as "1,234.6" under
 * the default locale's separators.
 */
package com.quateno.carlife.ui.statistics;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

// Left Axis Data Formatter
public class AxisValueFormatter 
		implements YAxisValueFormatter {

	final ChartTabFragment fragment;
	
	private DecimalFormat decimalFormat;
	
	public AxisValueFormatter(ChartTabFragment fragment)
	{
		this.fragment = fragment;
		
		// Pattern fixes exactly one fraction digit and groups by thousands.
		this.decimalFormat = new DecimalFormat("###,###,###,##0.0");
	}
	
	@Override
	public String getFormattedValue(float value, YAxis axis) 
	{
		return decimalFormat.format(value);
	}

}

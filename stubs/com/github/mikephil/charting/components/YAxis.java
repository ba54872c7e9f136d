// Stand-in for MPAndroidChart 2.1.6's YAxis (not served here): called members only.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {

    private YAxisValueFormatter formatter;

    public void setValueFormatter(YAxisValueFormatter f) {
        formatter = f;
    }

    /**
     * Takes a value here; the library's version takes an index into its label entries.
     */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : new DecimalFormat("#,##0.#").format(value);
    }
}

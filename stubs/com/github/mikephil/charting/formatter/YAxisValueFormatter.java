// Stand-in for MPAndroidChart 2.1.6's YAxisValueFormatter (not served here): called members only.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}

// Stand-in for MPAndroidChart 2.1.6's ViewPortHandler (not served here): a chart's drawing area, which formatters receive.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    final RectF content = new RectF();

    public RectF getContentRect() {
        return content;
    }
}

// Stand-in for MPAndroidChart 2.1.6's BarChart (not served here): plain stacked bars with their values and axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws the bars, axes and values in one pass without animation; each enabled y axis gets labels
 * from zero to 10 % above the highest bar, not the library's own axis range and label count
 * settings.
 */
public class BarChart extends Chart<BarData> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean valueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    // No zoom, grid background or bar shadows in this stand-in.
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean above) {
        valueAboveBar = above;
    }

    @Override
    protected String[] legendLabels() {
        // The legend uses only the first data set's stack labels, even for unstacked sets, where
        // the library's legend lists every data set.
        return data.getDataSets().get(0).getStackLabels();
    }

    @Override
    protected void drawData(Canvas canvas, RectF r) {
        List<String> xVals = data.getXVals();
        float max = 0;
        int count = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
                count++;
            }
        }
        // 10 % room above the highest bar for its value
        max = max <= 0 ? 1 : max * 1.1f;
        float textH = paint.getTextSize();
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        if (top) {
            r.top += textH + dp(4);
        } else {
            r.bottom -= textH + dp(4);
        }
        r.top += textH;
        YAxis[] axes = {axisLeft, axisRight};
        for (int a = 0; a < 2; a++) {
            if (!axes[a].isEnabled()) {
                continue;
            }
            float w = paint.measureText(axes[a].getFormattedLabel(max)) + dp(4);
            paint.setTextAlign(a == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = a == 0 ? r.left + w - dp(2) : r.right - w + dp(2);
            for (int i = 0; i <= 4; i++) {
                float y = r.bottom - r.height() * i / 4;
                paint.setColor(Color.DKGRAY);
                canvas.drawText(axes[a].getFormattedLabel(max * i / 4), x, y + textH / 3, paint);
                if (a == 0 && axes[a].isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(r.left + w, y, r.right, y, paint);
                }
            }
            if (a == 0) {
                r.left += w;
            } else {
                r.right -= w;
            }
        }
        float slot = r.width() / Math.max(1, xVals.size());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), r.left + slot * (i + 0.5f), top ? r.top - textH - dp(2) : r.bottom + textH + dp(2), paint);
        }
        int sets = data.getDataSets().size();
        float barW = slot * 0.7f / sets;
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry e : set.getYVals()) {
                float left = r.left + slot * e.getXIndex() + slot * 0.15f + barW * s;
                float bottom = r.bottom;
                float[] vals = e.getVals();
                for (int k = 0; k < vals.length; k++) {
                    float h = vals[k] / max * r.height();
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(left, bottom - h, left + barW, bottom, paint);
                    bottom -= h;
                }
                if (isHighlighted(e.getXIndex(), s)) {
                    paint.setColor(Color.argb(80, 0, 0, 0));
                    canvas.drawRect(left, bottom, left + barW, r.bottom, paint);
                }
                if (data.isDrawValuesEnabled() && count < maxVisibleValueCount) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(dp(data.getValueTextSize()));
                    canvas.drawText(format(e.getVal(), e, s), left + barW / 2,
                            valueAboveBar ? bottom - dp(3) : bottom + paint.getTextSize() + dp(2), paint);
                    paint.setTextSize(textH);
                }
            }
        }
    }
}

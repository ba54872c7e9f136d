// Stand-in for MPAndroidChart 2.1.6's Chart (not served here): a plain View that keeps its data and draws it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Recomputes the whole layout on each onDraw, with no touch handling, offsets or animation, so a
 * value can only be selected through highlightValue.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPort = new ViewPortHandler();
    protected int maxVisibleValueCount = 100;
    private final Legend legend = new Legend();
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");
    private String description = "Description";
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Values are written only while there are fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    /** No touch gestures in this stand-in. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    // No animation here: the chart is drawn complete at once.
    public void animateY(int millis) {
        invalidate();
    }

    public void animateY(int millis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateXY(int millisX, int millisY) {
        invalidate();
    }

    /** Marks values as selected (null clears) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /** What selecting a value does: marks it and tells the listener (nothing selected when no such value). */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry e = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()) {
            e = data.getDataSets().get(dataSetIndex).getEntryForXIndex(xIndex);
        }
        Highlight h = e == null ? null : new Highlight(xIndex, dataSetIndex);
        highlightValues(h == null ? null : new Highlight[]{h});
        // The library's highlightValue only marks the value; this one also calls the listener,
        // since without touch handling no other path reaches it.
        if (listener != null) {
            if (h == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, dataSetIndex, h);
            }
        }
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if (h != null && h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected String format(float value, Entry e, int dataSetIndex) {
        ValueFormatter f = data.getValueFormatter();
        return f != null ? f.getFormattedValue(value, e, dataSetIndex, viewPort) : defaultFormat.format(value);
    }

    /** Labels of the legend; colour i is colour i of the first data set. */
    protected abstract String[] legendLabels();

    /** Draws the data into viewPort's content rect. */
    protected abstract void drawData(Canvas canvas, RectF r);

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = viewPort.getContentRect();
        r.set(getPaddingLeft() + dp(8), getPaddingTop() + dp(8),
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(8));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(11));
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", r.centerX(), r.centerY(), paint);
            return;
        }
        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, r.right, r.bottom, paint);
            r.bottom -= dp(14);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, r);
        }
        drawData(canvas, r);
    }

    /** Draws the legend beside or below the chart and takes its room from r. */
    private void drawLegend(Canvas canvas, RectF r) {
        // Only the first data set's colours are used, where the library's legend can list entries
        // of every data set.
        String[] labels = legendLabels();
        DataSet<?> set = data.getDataSets().get(0);
        float form = dp(legend.getFormSize());
        float gap = dp(legend.getFormToTextSpace());
        float lineH = paint.getTextSize() + dp(legend.getYEntrySpace()) + dp(2);
        paint.setTextAlign(Paint.Align.LEFT);
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float width = 0;
        for (String l : labels) {
            width = right ? Math.max(width, form + gap + paint.measureText(l))
                    : width + form + gap + paint.measureText(l) + dp(legend.getXEntrySpace());
        }
        float x = right ? r.right - width : r.centerX() - width / 2;
        float y = right ? r.centerY() - lineH * labels.length / 2 : r.bottom - dp(legend.getYOffset()) - lineH;
        for (int i = 0; i < labels.length; i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + lineH / 2 - form / 2, x + form, y + lineH / 2 + form / 2, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels[i], x + form + gap, y + lineH / 2 + paint.getTextSize() / 3, paint);
            if (right) {
                y += lineH;
            } else {
                x += form + gap + paint.measureText(labels[i]) + dp(legend.getXEntrySpace());
            }
        }
        if (right) {
            r.right -= width + dp(legend.getXEntrySpace());
        } else {
            r.bottom -= lineH + dp(legend.getYOffset());
        }
    }
}

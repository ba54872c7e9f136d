// Stand-in for MPAndroidChart 2.1.6's PieChart (not served here): plain slices with values, labels and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws the slices, values, hole, transparent ring and centre text in one pass, with no animation
 * and no touch.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean holeTransparent;
    private boolean drawCenterText = true;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private String centerText = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slice values are then shown as percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radii are in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    /** Degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** No touch rotation in this stand-in. */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected String[] legendLabels() {
        return data.getXVals().toArray(new String[0]);
    }

    @Override
    protected void drawData(Canvas canvas, RectF r) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        float shift = dp(set.getSelectionShift());
        float radius = Math.min(r.width(), r.height()) / 2 - shift;
        float inner = drawHole ? radius * holeRadius / 100 : 0;
        float cx = r.centerX();
        float cy = r.centerY();
        float angle = rotationAngle;
        float textSize = paint.getTextSize();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = sum == 0 ? 0 : e.getVal() / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float dx = 0;
            float dy = 0;
            if (isHighlighted(e.getXIndex(), 0)) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            float ring = (radius + inner) / 2;
            float space = Math.min(set.getSliceSpace(), sweep / 2);
            paint.setColor(set.getColor(i));
            if (drawHole) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius - inner);
                canvas.drawArc(cx + dx - ring, cy + dy - ring, cx + dx + ring, cy + dy + ring,
                        angle + space / 2, sweep - space, false, paint);
                paint.setStyle(Paint.Style.FILL);
            } else {
                canvas.drawArc(cx + dx - radius, cy + dy - radius, cx + dx + radius, cy + dy + radius,
                        angle + space / 2, sweep - space, true, paint);
            }
            // Slice labels are drawn here only together with values, while the library draws them
            // whenever slice text is enabled, even with values off.
            if (data.isDrawValuesEnabled() && sweep > 0) {
                float tx = cx + dx + (float) Math.cos(mid) * (drawHole ? ring : radius * 0.6f);
                float ty = cy + dy + (float) Math.sin(mid) * (drawHole ? ring : radius * 0.6f);
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                canvas.drawText(format(usePercentValues ? e.getVal() / sum * 100f : e.getVal(), e, 0), tx, ty, paint);
                if (e.getXIndex() < data.getXVals().size()) {
                    canvas.drawText(data.getXVals().get(e.getXIndex()), tx, ty + paint.getTextSize(), paint);
                }
                paint.setTextSize(textSize);
            }
            angle += sweep;
        }
        if (!drawHole) {
            return;
        }
        if (!holeTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        float outer = radius * transparentCircleRadius / 100;
        if (outer > inner) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outer - inner);
            canvas.drawCircle(cx, cy, (outer + inner) / 2, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(Color.DKGRAY);
            String[] lines = centerText.split("\n");
            float lineH = textSize * 1.3f;
            float y = cy - lineH * (lines.length - 1) / 2 + textSize / 3;
            for (String line : lines) {
                canvas.drawText(line, cx, y, paint);
                y += lineH;
            }
        }
    }
}

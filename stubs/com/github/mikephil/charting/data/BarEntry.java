// Stand-in for MPAndroidChart 2.1.6's BarEntry (not served here): called members only.
package com.github.mikephil.charting.data;

/** A stacked bar: its value is the sum of the stack. */
public class BarEntry extends Entry {

    private final float[] vals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0;
        for (float v : vals) {
            s += v;
        }
        return s;
    }

    public float[] getVals() {
        return vals;
    }
}

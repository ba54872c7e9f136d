// Stand-in for MPAndroidChart 2.1.6's DataSet (not served here): called members only.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> yVals) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    /**
     * Keeps this array itself; the library copies the colours into a list.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Colours repeat when there are fewer colours than values. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public T getEntryForXIndex(int xIndex) {
        for (T e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }
}

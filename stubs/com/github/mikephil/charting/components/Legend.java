// Stand-in for MPAndroidChart 2.1.6's Legend (not served here): called members only.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_CENTER
    }

    /**
     * The legend starts below the chart and centred, where the library's legend starts below the
     * chart at the left.
     */
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition pos) {
        position = pos;
    }

    public float getFormSize() {
        return formSize;
    }

    /** Sizes and spaces are in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}

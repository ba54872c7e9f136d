// Stand-in for MPAndroidChart 2.1.6's BarDataSet (not served here): called members only.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private String[] stackLabels = {};

    public BarDataSet(List<BarEntry> yVals, String label) {
        // The label is dropped, unlike the library, which keeps it for the legend.
        super(yVals);
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }
}

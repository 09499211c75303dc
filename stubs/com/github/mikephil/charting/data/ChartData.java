// Stand-in for the chart library: the chart data base class (ChartData). It holds the x labels and
// the data sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    ChartData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Sets the value text colour of every data set. */
    public void setValueTextColor(int color) {
        for (LineDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** {min, max} of the values at x indices 0..lastIndex; {MAX_VALUE, -MAX_VALUE} when there are none. */
    public float[] getYRange(int lastIndex) {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : dataSets) {
            for (Entry entry : set.entries) {
                if (entry.xIndex >= 0 && entry.xIndex <= lastIndex) {
                    range[0] = Math.min(range[0], entry.val);
                    range[1] = Math.max(range[1], entry.val);
                }
            }
        }
        return range;
    }
}

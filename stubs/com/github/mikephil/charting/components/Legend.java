// Stand-in for the chart library: the chart legend (Legend), a colour box and label for each data
// set; LegendPosition names its position.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private int textColor = Color.BLACK;

    /** Below the chart, centred, is the only position, and where the chart always draws the legend. */
    public void setPosition(LegendPosition position) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}

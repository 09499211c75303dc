// Stand-in for the chart library: the x axis (XAxis), whose labels run along the bottom of the
// chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {
    private int textColor = Color.BLACK;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}

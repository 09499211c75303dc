// Stand-in for the chart library: a y axis (YAxis), one on each side of the chart (AxisDependency
// names the side). Its range always comes from the data.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean startAtZero = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Whether the range is stretched to include zero. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /**
     * Returns the minimum to the one taken from the data; this stand-in has no other kind, so
     * nothing changes.
     */
    public void resetAxisMinValue() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }
}

// Stand-in for the chart library: the chart legend (y1.c_2), a colour box and label for each data
// set; b_2 names its position.
package y1;

import android.graphics.Color;

public class c_2 {
    public enum b_2 {
        BELOW_CHART_CENTER
    }

    private int textColor = Color.BLACK;

    /** Below the chart, centred, is the only position, and where the chart always draws the legend. */
    public void y(b_2 position) {
    }

    public void h(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}

// Stand-in for the chart library: the x axis (y1.e_2), whose labels run along the bottom of the
// chart.
package y1;

import android.graphics.Color;

public class e_2 {
    private int textColor = Color.BLACK;

    public void h(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}

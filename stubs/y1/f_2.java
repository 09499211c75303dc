// Stand-in for the chart library: a y axis (y1.f_2), one on each side of the chart (a_2 names the
// side). Its range always comes from the data.
package y1;

import android.graphics.Color;

public class f_2 {
    public enum a_2 {
        LEFT, RIGHT
    }

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean startAtZero = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public void h(int color) {
        textColor = color;
    }

    /** Whether the range is stretched to include zero. */
    public void I(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** Returns the axis to its automatic range; this stand-in has no other kind, so nothing changes. */
    public void H() {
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

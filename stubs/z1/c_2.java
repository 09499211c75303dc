// Stand-in for the chart library: the chart data base class (z1.c_2). It holds the x labels and
// the data sets a chart draws.
package z1;

import java.util.List;

public abstract class c_2 {
    private final List<String> xVals;
    private final List<g_2> dataSets;

    c_2(List<String> xVals, List<g_2> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Sets the value text colour of every data set. */
    public void w(int color) {
        for (g_2 set : dataSets) {
            set.A(color);
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<g_2> getDataSets() {
        return dataSets;
    }

    /** {min, max} of the values at x indices 0..lastIndex; {MAX_VALUE, -MAX_VALUE} when there are none. */
    public float[] getYRange(int lastIndex) {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (g_2 set : dataSets) {
            for (e_2 entry : set.entries) {
                if (entry.xIndex >= 0 && entry.xIndex <= lastIndex) {
                    range[0] = Math.min(range[0], entry.val);
                    range[1] = Math.max(range[1], entry.val);
                }
            }
        }
        return range;
    }
}

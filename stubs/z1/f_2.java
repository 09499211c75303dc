// Stand-in for the chart library: the line chart data (z1.f_2), x labels plus line data sets.
package z1;

import java.util.List;

public class f_2 extends c_2 {
    public f_2(List<String> xVals, List<g_2> dataSets) {
        super(xVals, dataSets);
    }
}

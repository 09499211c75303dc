// Stand-in for the chart library: the value formatter (d2.h_2), which turns a plotted value into
// the text drawn next to its point.
package d2;

public interface h_2 {
    String a(float value);
}

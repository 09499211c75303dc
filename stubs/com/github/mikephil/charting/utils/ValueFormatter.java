// Stand-in for the chart library: the value formatter (ValueFormatter), which turns a plotted value
// into the text drawn next to its point.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}

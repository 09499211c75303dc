// Stand-in for the chart library: a line data set (LineDataSet). It holds the entries of one
// labelled line and its look (colours, circles, values, dashes), and draws itself for the chart.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.utils.ValueFormatter;

public class LineDataSet {
    final List<Entry> entries;
    private final String label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.DKGRAY;
    private int circleColor = Color.DKGRAY;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private float[] dash;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Value text size, in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** Draws the line dashed: dash length, gap length and phase, in dp. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] {lineLength, spaceLength, phase};
    }

    public String getLabel() {
        return label;
    }

    public List<Entry> getYVals() {
        return entries;
    }

    /**
     * Draws the line, circles and values into area, where x index 0..xSpan spans the width and
     * yMin..yMax the height. Points past xSpan are left out; the line is clipped to the area.
     */
    public void draw(Canvas canvas, RectF area, float xSpan, float yMin, float yMax) {
        // The draw method exists only in this stub: in the chart library, a data set holds entries
        // and styling but does not draw itself, and a line chart renderer draws each set for the
        // chart. The stub therefore reads screen density from the system resources here, not from
        // the chart view.
        float density = Resources.getSystem().getDisplayMetrics().density;
        List<Entry> sorted = new ArrayList<Entry>(entries);
        sorted.sort((a, b) -> Integer.compare(a.xIndex, b.xIndex));
        float[] xs = new float[sorted.size()];
        float[] ys = new float[sorted.size()];
        Path path = new Path();
        for (int i = 0; i < sorted.size(); i++) {
            xs[i] = area.left + area.width() * sorted.get(i).xIndex / xSpan;
            ys[i] = area.bottom - area.height() * (sorted.get(i).val - yMin) / (yMax - yMin);
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            }
            path.lineTo(xs[i], ys[i]);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(color);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[] {dash[0] * density, dash[1] * density}, dash[2] * density));
        canvas.save();
        canvas.clipRect(area);
        canvas.drawPath(path, paint);
        canvas.restore();

        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize * density);
        for (int i = 0; i < sorted.size(); i++) {
            Entry entry = sorted.get(i);
            if (entry.xIndex < 0 || entry.xIndex > xSpan) {
                continue;
            }
            if (drawCircles) {
                paint.setColor(circleColor);
                canvas.drawCircle(xs[i], ys[i], 3f * density, paint);
            }
            if (drawValues) {
                paint.setColor(valueTextColor);
                String text = valueFormatter != null ? valueFormatter.getFormattedValue(entry.val)
                        : new DecimalFormat("#,##0.#").format(entry.val);
                canvas.drawText(text, xs[i], ys[i] - 5f * density, paint);
            }
        }
    }
}

// Stand-in for the chart library: the line chart view (LineChart). It draws the data sets as lines
// over the grid background, the x labels below it, the labels of each enabled y axis beside it,
// the legend below the chart and the description in its bottom right corner. No touch, no
// animation: the visible x range is always shown from index 0.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis leftAxis = new YAxis();
    private final YAxis rightAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleXRange;
    private String description = "";
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /** How many x steps the chart spans from index 0; entries past it are not drawn. */
    public void setVisibleXRange(float range) {
        visibleXRange = range;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** The y axis on the given side. */
    public YAxis getAxis(YAxis.AxisDependency side) {
        return side == YAxis.AxisDependency.RIGHT ? rightAxis : leftAxis;
    }

    /** Undoes any zoom so the chart fits its bounds; this stand-in never zooms, so this redraws. */
    public void fitScreen() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 8f * density;
        float textSize = 11f * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        List<String> xVals = data.getXVals();
        List<LineDataSet> sets = data.getDataSets();
        float xSpan = Math.max(1f, visibleXRange > 0 ? visibleXRange : xVals.size() - 1);
        int lastIndex = (int) xSpan;

        // Y range from the visible values, rounded out to a 1, 2 or 5 step.
        float[] range = data.getYRange(lastIndex);
        float min = range[0] <= range[1] ? range[0] : 0f;
        float max = range[0] <= range[1] ? range[1] : 1f;
        if (leftAxis.isStartAtZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max <= min) {
            max = min + 1f;
        }
        double raw = (max - min) / 5.0;
        double step = Math.pow(10, Math.floor(Math.log10(raw)));
        step *= raw / step > 5 ? 10 : raw / step > 2 ? 5 : raw / step > 1 ? 2 : 1;
        float yMin = (float) (Math.floor(min / step) * step);
        float yMax = (float) (Math.ceil(max / step) * step);
        List<String> yLabels = new ArrayList<String>();
        DecimalFormat yFormat = new DecimalFormat("#,##0.##");
        float yLabelWidth = 0f;
        for (int i = 0; yMin + i * step <= yMax + step / 1000; i++) {
            yLabels.add(yFormat.format(yMin + i * step));
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels.get(i)));
        }

        // Legend: one centred row with a colour box and label for each data set.
        float box = textSize * 0.8f;
        float legendWidth = 0f;
        for (LineDataSet set : sets) {
            legendWidth += box + pad / 2 + paint.measureText(String.valueOf(set.getLabel())) + pad;
        }
        float lineHeight = textSize + pad / 2;

        float left = getPaddingLeft() + pad + (leftAxis.isEnabled() ? yLabelWidth + pad / 2 : 0);
        float right = getWidth() - getPaddingRight() - pad - (rightAxis.isEnabled() ? yLabelWidth + pad / 2 : 0);
        float bottom = getHeight() - getPaddingBottom() - pad - 2 * lineHeight;
        RectF area = new RectF(left, getPaddingTop() + pad + textSize, right, bottom);

        paint.setColor(gridBackgroundColor);
        canvas.drawRect(area, paint);

        // Y labels on the enabled axes.
        for (int i = 0; i < yLabels.size(); i++) {
            float y = area.bottom - area.height() * i / (yLabels.size() - 1f);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(leftAxis.getTextColor());
            if (leftAxis.isEnabled()) {
                canvas.drawText(yLabels.get(i), area.left - pad / 2, y + textSize / 3, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(rightAxis.getTextColor());
            if (rightAxis.isEnabled()) {
                canvas.drawText(yLabels.get(i), area.right + pad / 2, y + textSize / 3, paint);
            }
        }

        // X labels, skipping some when they would overlap.
        int lastLabel = Math.min(lastIndex, xVals.size() - 1);
        float labelWidth = 0f;
        for (int i = 0; i <= lastLabel; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(String.valueOf(xVals.get(i))));
        }
        int every = Math.max(1, (int) Math.ceil((labelWidth + pad) / (area.width() / xSpan)));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i <= lastLabel; i += every) {
            String label = String.valueOf(xVals.get(i));
            float half = paint.measureText(label) / 2;
            float x = Math.max(half, Math.min(getWidth() - half, area.left + area.width() * i / xSpan));
            canvas.drawText(label, x, area.bottom + textSize + pad / 4, paint);
        }

        for (LineDataSet set : sets) {
            set.draw(canvas, area, xSpan, yMin, yMax);
        }

        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.BLACK);
            canvas.drawText(description, area.right - pad / 2, area.bottom - pad / 2, paint);
        }

        // Legend, centred below the x labels.
        paint.setTextAlign(Paint.Align.LEFT);
        float x = (getWidth() - legendWidth + pad) / 2;
        float y = area.bottom + 2 * lineHeight;
        for (LineDataSet set : sets) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + pad / 2;
            paint.setColor(legend.getTextColor());
            String label = String.valueOf(set.getLabel());
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + pad;
        }
    }
}

/*
 * Draws the time axis under a 24-hour timeline: a baseline, a tick and an hour label every two
 * hours counted from a start hour the user picks, and a colour legend for the enabled log types.
 * init reads the enabled types and the start hour once, at construction. onDraw stores the canvas
 * and the width of one hour in fields that the draw helpers then read, so those helpers only work
 * when onDraw calls them. The width follows the parent's measure spec, and the height is fixed.
 */
package com.raltarix.babyfeedtimer.timeline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import app.base.FeedPrefs;
import app.util.DimensionUtils;

import com.raltarix.babyfeedtimer.R;

import sysavex.db.FeedDatabase;

import java.util.ArrayList;

public class TimeLineXAxis extends View {
	private Paint textPaint;
	
	/**
	 * Pixel margins set in init, 20 dp on the right and 60 dp on the left. The 24 hours are spread
	 * over the width between them.
	 */
	public int rightMargin;
	public int leftMargin;
	private float strokeWidth = 4;
	private float tickLength = 8;
	private float barSpacing = 4;
	private int startHour = 6;
	/**
	 * Replaced at the start of each onDraw and read by the draw helpers, so it only holds a usable
	 * canvas during a draw.
	 */
	private Canvas canvas;
	/**
	 * Pixels per hour, worked out again on every draw. For example, a 1080 px view at density 3
	 * has margins of 60 + 180 px, giving (1080 - 240) / 24 = 35 px.
	 */
	private float hourWidth;
	/**
	 * The default legend entries, already in legend order, are only used in the layout editor. At
	 * run time init replaces them with the enabled types, filtered into this same order.
	 */
	private int[] logTypes = {
			64, 
			1,
			4,
			8,
			16,
			2
	};
	
	public TimeLineXAxis(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();		
	}
	
	private void init() {
		rightMargin = dpToPx(20);
		leftMargin = dpToPx(60);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(R.color.ft_text_colour, getContext().getTheme()));
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(dpToPx(12));

		// The layout editor has no app preferences, so the preview keeps the default list.
		if (isInEditMode()) {
		} else {
			FeedPrefs fs = new FeedPrefs(getContext());
			logTypes = fs.getEnabledLogs();
			
			// Keep only the enabled log types, in legend order
			ArrayList<Integer> orderedLogTypesList = new ArrayList<Integer>();
			
			if (contains(logTypes, 64)) {
				orderedLogTypesList.add(64);
			}
			if (contains(logTypes, 1)) {
				orderedLogTypesList.add(1);
			}
			if (contains(logTypes, 4)) {
				orderedLogTypesList.add(4);
			}
			if (contains(logTypes, 8)) {
				orderedLogTypesList.add(8);
			}
			if (contains(logTypes, 16)) {
				orderedLogTypesList.add(16);
			}
			if (contains(logTypes, 2)) {
				orderedLogTypesList.add(2);
			}
			
			// The boxed list is copied back into an int array because drawLegend indexes logTypes
			// directly.
			int[] ordLogList = new int[orderedLogTypesList.size()];
			for (int i=0; i<ordLogList.length; i++) {
				ordLogList[i]= orderedLogTypesList.get(i);
			}
			logTypes = ordLogList;
		}
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The start hour is stored as a string and parsed here; it is "6" when the preference is
		// unset.
		startHour = Integer.parseInt(sharedPref.getString("pref_timeline_start_hour","6"));
	}

	private boolean contains(final int[] arr, final int key) {
		for (final int i : arr) {
			if (i == key) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		
		// Calculate hour width
		hourWidth =  (getWidth() - (rightMargin + leftMargin)) / 24F;
		
		// Draw timeline base line
		drawBaseline();
		
		// Draw hour tick marks
		drawHourTicks();
		
		// Draw hour labels
		drawHourLabels();
		
		// Draw log type legend
		drawLegend();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always 64 dp. The width comes from padding plus the suggested minimum,
		// resolved against the parent's spec.
		int height = dpToPx(64);
		int widthSize =  getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int width = resolveSizeAndState(widthSize, widthMeasureSpec, 1);
		setMeasuredDimension(width, height);
	}
	
	private void drawBaseline() {
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.GRAY);
		// The baseline runs along the bottom edge, from the left margin to the right margin.
		canvas.drawLine(leftMargin, getHeight(), getWidth() - rightMargin, getHeight(), linePaint);
	}
	
	private void drawHourTicks() {
		Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(Color.GRAY);
		// Draws thirteen ticks at the even offsets 0 to 24, each rising tickLength pixels from the
		// bottom edge.
		for (int i=0; i<=24; i+=2) {
			float startPointX = (leftMargin + (hourWidth * i));
			float endPointX = startPointX;
			float startPointY = getHeight();
			float endPointY = startPointY - tickLength;
			canvas.drawLine(startPointX, startPointY, endPointX, endPointY, tickPaint);
		}
	}
	
	private void drawHourLabels() {
		Boolean is12H = false;
		if (!DateFormat.is24HourFormat(getContext())) {
			is12H = true; 
		}
		for (int i=0; i<=24; i+=2) {
			// The clock wraps past 24. For example, start hour 6 with i = 20 gives 26, which is
			// shown as 2; exactly 24 stays 24.
			int hour = startHour + i;
			if (startHour + i > 24) {
				hour = (startHour + i) - 24;
			}
			// In 12-hour mode any hour above 12 loses 12, so 14 shows as 2 and 24 as 12. No AM/PM
			// marker is drawn.
			if (is12H && hour > 12) {
				hour = hour - 12;
			}
			String markerLabel = String.valueOf(hour);
			// textPaint centres text on x, so each label sits over its tick, nudged right by half
			// the stroke width.
			float startPointX = (leftMargin + (hourWidth * i)) + (strokeWidth / 2);
			float startPointY = getHeight() - tickLength - 10;
			canvas.drawText(markerLabel, startPointX, startPointY, textPaint);
		}
	}
	
	private void drawLegend() {
		int elementCount = logTypes.length;
		Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(getResources().getColor(R.color.ft_text_colour, getContext().getTheme()));
		labelPaint.setTextSize(dpToPx(14));

		// The widest and tallest labels set one cell size for every entry, so the columns line up.
		float maxWidth = 0;
		float maxHeight = 0;
		
		for (int i=0; i<elementCount; i++) {
			String element = getLogTypeName(logTypes[i]);
			Rect tbounds = new Rect();
			labelPaint.getTextBounds(element, 0, element.length(), tbounds);
			if (tbounds.width() > maxWidth) {
				maxWidth = tbounds.width();
			}
			if (tbounds.height() > maxHeight) {
				maxHeight = tbounds.height();
			}
		}
		
		float yOff = maxHeight - 10;
		int columns = elementCount;
		// There are at most three columns; entries after the third wrap to a second row.
		if (elementCount > 3) {
			columns = 3;
		}

		float cellWidth = maxWidth + dpToPx(44); 
		float legendWidth = cellWidth * columns;

		float barHeight = maxHeight / 4;
		// yOff - yOff/2 is half of yOff. For example, with maxHeight 30 px the first baseline is
		// 10 + 7.5 px plus 7 dp.
		float startPointY = yOff - (yOff/2) + barHeight + dpToPx(7);

		for (int i=0; i<elementCount; i++) {
			float rowY = startPointY;
			// Entries from index 3 on go to the second row, one label height plus 5 dp lower, and
			// start again at column 0.
			if (i > 2) {
				rowY = startPointY + maxHeight + dpToPx(5);
			}
			int col = i;
			if (i > 2) {
				col = i - 3;
			}

			// cols always equals columns (3 from three entries up, otherwise elementCount), so
			// legendWidth / cols is just cellWidth.
			int cols = elementCount;
			if (elementCount > 2) {
				cols = 3;
			}

			// The legend block is centred in the view. Each label starts 44 dp into its cell,
			// leaving 12 to 39 dp for the colour swatch.
			float startPointX = ((getWidth() - legendWidth) / 2) + (legendWidth / cols) * col + dpToPx(44);

			String element = getLogTypeName(logTypes[i]);
			
			canvas.drawText(element, startPointX, rowY, labelPaint);
			
		}
		
		// A second pass draws each entry's swatch in the same cell, coloured by
		// FeedDatabase.getLogColor.
		for (int i=0; i<elementCount; i++) {
			Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			barPaint.setColor(FeedDatabase.getLogColor(getContext(), logTypes[i]));
			barPaint.setShadowLayer(DimensionUtils.dpToPx(0.5f, getContext()), DimensionUtils.dpToPx(0.5f, getContext()), DimensionUtils.dpToPx(0.5f, getContext()), Color.BLACK);

			float barY = startPointY + barHeight;
			if (i > 2) {
				barY = startPointY + maxHeight + dpToPx(5) + barHeight;
			}
			int col = i;
			if (i > 2) {
				col = i - 3;
			}

			int cols = elementCount;
			if (elementCount > 2) {
				cols = 3;
			}

			float barX = ((getWidth() - legendWidth) / 2) + (legendWidth / cols) * col + dpToPx(12);

			// Each swatch is 27 dp wide, spans from 11 dp above barY down to a quarter of that
			// above it, and has 3 dp corners.
			canvas.drawRoundRect(barX,
					barY - dpToPx(11),
					barX + dpToPx(27),
					barY - dpToPx(11) / 4F, 
					dpToPx(3),
					dpToPx(3),
					barPaint);
		}
	}
	
	/**
	 * Known codes map to fixed names, with 8 taken from a string resource. Any other code looks up
	 * a string resource named "logType" followed by the code.
	 */
	private String getLogTypeName(int logType) {
		String logTypeName;

		switch (logType) {
		case 2:
			logTypeName = "Bottle Feed";
			break;
		case 1:
			logTypeName = "Breast Feed";
			break;
		case 4: 
			logTypeName = "Expression";
			break;
		case 8:
			logTypeName = getResources().getString(R.string.Diaper);
			break;
		case 16:
			logTypeName = "Solid Feed";
			break;
		case 32:
			logTypeName = "Note";
			break;
		case 64:
			logTypeName = "Sleeping";
			break;
		case 128:
			logTypeName = "Growth";
			break;
		default:
			// getIdentifier returns 0 when no such resource exists, and getString(0) then throws
			// Resources.NotFoundException.
			int resId = getResources().getIdentifier("logType" + logType, "string", getContext().getPackageName());
			logTypeName = getResources().getString(resId);
		}

		return logTypeName;
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 12 dp at density 1.5 gives 18 + 0.5 = 18.5,
	 * truncated to 18.
	 */
	private int dpToPx(float deviceIndependentPixels) {
		final float scale = getResources().getDisplayMetrics().density;
		return  (int) (deviceIndependentPixels * scale + 0.5F);
	}

}

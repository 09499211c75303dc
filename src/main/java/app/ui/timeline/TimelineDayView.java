/*
 * Draws one day of a child's logs as a horizontal strip whose 24 hours begin at the preferred
 * start hour rather than at midnight. initView fixes the margins, the label paint, the log types
 * to draw in priority order and the start hour. onDraw then stores the canvas in a field, and the
 * helpers draw through it in back-to-front order. For each log type, drawEntries queries the logs
 * for the day given by dayOffset, and drawEndEntries queries logs reported as spanning into that
 * day. Both turn clock times into bars through drawEntry and createBarPath, so a type drawn later
 * covers earlier ones where they overlap.
 */
package app.ui.timeline;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.view.View;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.base.FeedPrefs;
import app.util.CrashLogger;
import app.util.DimensionUtils;
import app.util.TimeUtils;
import sysavex.db.FeedDatabase;

public class TimelineDayView extends View {

    /**
     * Set at the start of each onDraw and used by every drawing helper, so those helpers must only
     * run from inside onDraw.
     */
    private Canvas canvas;
    /**
     * Number of days before today that this row shows; 0 is labelled Today and 1 Yesterday.
     */
    public int dayOffset = 1;
    /**
     * Pixel space reserved left of the hour area for the day label, and to its right; initView
     * sets these to 60dp and 20dp.
     */
    public int leftMargin;
    public int rightMargin;
    private Paint labelPaint;
    /**
     * Field initializers run after the View constructor returns, so getResources inside dpToPx is
     * already usable here.
     */
    private final int verticalPadding = dpToPx(3f);
    private final float strokeWidth = dpToPx(1f);
    /**
     * Clock hour at which the row's 24-hour span begins; initView replaces it from preferences.
     */
    private int startHour = 6;
    /**
     * Draw order of log types. This default is kept only in edit mode; otherwise initView replaces
     * it with the enabled types in priority order.
     */
    private int[] logTypes = {64, 1, 4, 8, 16, 2};

    public TimelineDayView(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // Width follows the parent's measure spec, while height is always 40dp.
        setMeasuredDimension(resolveSizeAndState(minWidth, widthMeasureSpec, 1), dpToPx(40));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Each later call paints over the earlier ones, so the grid lines sit behind the
        // background and the bars, while the left line and the label end up on top.
        drawHourLines();
        // In edit mode the database and log preferences are skipped, leaving only the grid, the
        // left line and the label.
        if (!isInEditMode()) {
            drawDayBackground();
            drawEntries();
        }
        // Runs on every redraw of every visible row.
        CrashLogger.log("drawing timeline day " + dayOffset);
        drawNowLine();
        drawDayLabel();

    }

    private void drawDayBackground() {
        // Example: a 40dp row with 3dp padding gives a background band of 34 / 4 = 8.5dp, centred
        // on the bar centre line.
        float barHeight = (getHeight() - 2 * verticalPadding) / 4f;
        float y1 = getBarCenterY() - barHeight / 2f;
        float y2 = y1 + barHeight;
        float x1 = leftMargin;
        float width = getWidth() - (rightMargin + leftMargin);
        float x2 = x1 + width;
        Paint paint = new Paint((Paint.ANTI_ALIAS_FLAG));
        paint.setColor(getResources().getColor(R.color.ft_timeline_day_background_colour, getContext().getTheme()));
        canvas.drawRect(x1, y1, x2, y2, paint);
    }

    private void drawHourLines() {
        float width = getWidth() - (rightMargin + leftMargin);
        float widthPerHour = width / 24f;
        Paint paint = new Paint((Paint.ANTI_ALIAS_FLAG));
        paint.setColor(Color.GRAY);
        for (int hour = 0; hour <= 24; hour += 2) {
            // Thirteen lines, one every two hours, measured from leftMargin, so hour 0 here is the
            // start hour rather than midnight.
            float currentX = hour * widthPerHour;
            canvas.drawLine(leftMargin + currentX, 0, currentX + leftMargin, getHeight(), paint);
        }
    }

    private void drawEntries() {
        FeedDatabase db = FeedDatabase.getInstance(getContext());

        // The order of logTypes decides stacking: each type's bars cover those of the types drawn
        // before it.
        for (int type : logTypes) {

            String where = "logType = " + type;
            // Type 2 also takes type 1 logs with a positive amount, so those logs get a marker in
            // type 2's colour as well as their own bar.
            if (type == 2) {
                where = "logType = 2 OR (logType = 1 AND amount >  0)";
            }
            // One query per type on every draw, plus another in drawEndEntries for types 1, 64 and
            // 2.
            Cursor data = db.queryLogsDaysAgoAtHour(
                    new FeedPrefs(getContext()).getCurrentChild(),
                    where,
                    dayOffset,
                    startHour);

            while (data.moveToNext()) {
                Date entryDate = new Date(data.getLong(data.getColumnIndexOrThrow("entryDate")));
                Calendar c = Calendar.getInstance();
                c.setTime(entryDate);
                // Seconds are dropped: 14:37:50 becomes 14 + 37/60, about 14.617.
                float decimalHour = (float) c.get(Calendar.HOUR_OF_DAY) + ((float) c.get(Calendar.MINUTE) / 60f);
                float secondsDuration = 0;
                switch (type) {
                    case 1:
                        Date endDate = new Date(data.getLong(data.getColumnIndexOrThrow("endDate")));
                        // Whole seconds between start and end, because the long division happens
                        // before the result is widened to float.
                        secondsDuration = (endDate.getTime() - entryDate.getTime()) / 1000;
                        break;
                    case 2:
                        if (data.getInt(data.getColumnIndexOrThrow("logType")) == 1) {
                            endDate = new Date(data.getLong(data.getColumnIndexOrThrow("endDate")));
                            float endDecimalHour = TimeUtils.toDecimalHour(endDate);
                            // A type 1 log that starts before the start hour and ends after it
                            // gets a zero-length marker from this query.
                            if (endDecimalHour > startHour && decimalHour < startHour) {
                                // the log spans the time line
                                secondsDuration = 0;
                            } else {

                                // set starting point to the end of the log
                                c.setTime(endDate);
                                // The marker begins a quarter hour before the log's end and lasts
                                // 15 minutes, so it finishes at the end time: an end at 14:30
                                // gives a marker from 14.25 to 14.5.
                                decimalHour = c.get(Calendar.HOUR_OF_DAY) + ((float) c.get(Calendar.MINUTE) / 60f) - (25f / 100f);
                                secondsDuration = 60 * 15; // 15 minutes
                            }
                        } else {
                            secondsDuration = 1800; // 30 mins
                        }
                        break;
                    case 4:
                        secondsDuration = (float) 3600 / 2;
                        break;
                    case 8:
                        secondsDuration = 600; // 10 mins
                        break;
                    case 16:
                        secondsDuration = (float) 3600 / 2;
                        break;
                    case 64:
                        // Length is read straight from the row's duration column and treated as
                        // seconds.
                        secondsDuration = data.getInt(data.getColumnIndexOrThrow("duration"));
                        break;
                    default:
                        secondsDuration = 0;
                }

                float durationInHours = secondsDuration / 60f / 60f;
                float finishTime = decimalHour + durationInHours;

                // Logs that run past the end of this day, or start before the start hour and
                // reach past it, are cut at the start hour
                if (finishTime > startHour + 24 || (decimalHour < startHour && finishTime > startHour)) {
                    // Example with start hour 6: a log at 22.0 lasting 10 hours finishes at 32 >
                    // 30, so cutHour becomes 30 and 8 hours are drawn. A log at 5.0 lasting 2
                    // hours finishes at 7, cutHour stays 6 and 1 hour is drawn, which drawEntry
                    // places in the row's last hour.
                    int cutHour = startHour;
                    if (decimalHour <= 24 && decimalHour > startHour) {
                        cutHour += 24;
                    }
                    // Only the left corners are rounded, because the bar's right end is cut.
                    drawEntry(cutHour - decimalHour, decimalHour, type, true, false);
                } else {
                    drawEntry(durationInHours, decimalHour, type, true, true);
                }
            }
            data.close();
            // Called right after each type's own bars, so the carried-over bars share that type's
            // stacking slot.
            drawEndEntries(type);
        }
    }

    private void drawEndEntries(int type) {
        // Only types 1, 64 and 2 are queried for logs spanning into the day; the other types draw
        // nothing here.
        if (type == 1 || type == 64 || type == 2) {
            FeedDatabase db = FeedDatabase.getInstance(getContext());
            String where = "logType = " + type;
            if (type == 2) {
                where = "logType = 2 OR (logType = 1 AND amount >  0)";
            }
            Cursor data = db.queryLogsSpanningDay(
                    new FeedPrefs(getContext()).getCurrentChild(),
                    where,
                    dayOffset,
                    startHour);

            while (data.moveToNext()) {
                Date endDate = new Date(data.getLong(data.getColumnIndexOrThrow("endDate")));
                Calendar c = Calendar.getInstance();
                c.setTime(endDate);

                float secondsDuration = 0;
                // These bars start at the row's left edge, the start hour.
                float decimalHour = startHour;
                switch (type) {
                    case 64:
                        // Length runs from the start hour to the end time: if toDecimalHour gives
                        // 9.5 with start hour 6, that is 3.5 hours, or 12600 seconds.
                        secondsDuration = (TimeUtils.toDecimalHour(endDate) - startHour) * 60 * 60;
                        break;
                    case 1:
                        secondsDuration = (TimeUtils.toDecimalHour(endDate) - startHour) * 60 * 60;
                        break;
                    case 2:
                        if (data.getInt(data.getColumnIndexOrThrow("logType")) == 1) {
                            // The same quarter-hour marker ending at the end time as in
                            // drawEntries, but pulled forward to the start hour if it would begin
                            // before the row.
                            decimalHour = TimeUtils.toDecimalHour(endDate) - (25f / 100f);
                            secondsDuration = 60 * 15; // 15 minutes
                            if (decimalHour < startHour) decimalHour = startHour;
                        } else {
                            secondsDuration = 1800; // 30 mins
                        }
                        break;
                }

                float durationInHours = secondsDuration / 60f / 60f;
                // With roundLeft false the left end sits cut at the row start, and drawEntry
                // rounds only the right corners.
                drawEntry(durationInHours, decimalHour, type, false, true);
            }
            data.close();
        }
    }


    /**
     * The startHour parameter is the entry's clock hour and shadows the field, which is read here
     * as this.startHour.
     */
    private void drawEntry(float durationInHours, float startHour, int logType, boolean roundLeft, boolean roundRight) {
        float width = getWidth() - (rightMargin + leftMargin);
        float widthPerHour = width / 24f;
        // hours since the timeline's start hour
        float hourOffset = 0;
        // Clock hours before the row's start hour belong at the row's right end: with start hour
        // 6, an entry at 5.0 maps to offset 5 + 18 = 23, and one at 8.0 maps to offset 2.
        if (startHour < this.startHour) {
            hourOffset = startHour + (24 - this.startHour);
        } else {
            hourOffset = startHour - this.startHour;
        }
        float scaleStartHour = hourOffset * widthPerHour;
        float startLinePx = leftMargin + scaleStartHour;
        float barHeight = getHeight() - 2 * verticalPadding;
        float barLengthPx = durationInHours * widthPerHour;
        // Types 4, 8 and 16 are drawn at 60% of the full bar height, centred on the same line.
        if (logType == 4 || logType == 8 || logType == 16)
            barHeight *= .6f;
        int barColour = FeedDatabase.getLogColor(getContext(), logType);

        float x1 = startLinePx;
        float x2 = startLinePx + barLengthPx;
        float y1 = getBarCenterY() - barHeight / 2;
        float y2 = y1 + barHeight;

        Paint paint = new Paint((Paint.ANTI_ALIAS_FLAG));
        paint.setColor(barColour);
        paint.setShadowLayer(DimensionUtils.dpToPx(0.5f, getContext()), DimensionUtils.dpToPx(0.5f, getContext()), DimensionUtils.dpToPx(0.5f, getContext()), Color.BLACK);

        // The corner radius is 3dp; createBarPath shrinks it for bars narrower or shorter than
        // 6dp.
        int xR = dpToPx(3);
        int yR = xR;
        Path path;
        // Draw our path
        if (roundLeft && roundRight) {
            // Creates a path to draw the rectangle with rounded corners
            path = createBarPath(x1, y1, x2, y2, xR, yR, true, true, true, true);
            // Both flags give four round corners and left-only gives the two left corners; every
            // other case rounds the two right corners, which is what drawEndEntries asks for.
            canvas.drawPath(path, paint);
        } else if (roundLeft) {
            // Creates a path to draw the rectangle with rounded corners
            path = createBarPath(x1, y1, x2, y2, xR, yR, true, false, false, true);
            canvas.drawPath(path, paint);
        } else {
            // Creates a path to draw the rectangle with rounded corners
            path = createBarPath(x1, y1, x2, y2, xR, yR, false, true, true, false);
            canvas.drawPath(path, paint);
        }
    }


    // Creates a path to draw the bar with rounded corners
    private Path createBarPath(float x1, float y1, float x2, float y2, float roundX, float roundY,
                               boolean topLeft, boolean topRight,
                               boolean bottomRight, boolean bottomLeft) {
        // Traces the outline with relative moves: it starts on the right edge just below the
        // top-right corner, then goes across the top, down the left side, along the bottom and up
        // the right side. Each corner is either a quadratic curve with its control point at the
        // sharp corner, or two straight segments through that corner.
        Path bar = new Path();

        if (roundX < 0) roundX = 0;
        if (roundY < 0) roundY = 0;

        float width = x2 - x1;
        float height = y2 - y1;

        // Radii are capped at half the side so that two corners never overlap: a 4px wide bar with
        // a 3px radius uses 2px, leaving widthMinusCorners at 0.
        if (roundX > width / 2) roundX = width / 2;
        if (roundY > height / 2) roundY = height / 2;

        float widthMinusCorners = (width - (2 * roundX));
        float heightMinusCorners = (height - (2 * roundY));

        bar.moveTo(x2, y1 + roundY);
        if (topRight) {
            bar.rQuadTo(0, -roundY, -roundX, -roundY);
        } else {
            bar.rLineTo(0, -roundY);
            bar.rLineTo(-roundX, 0);
        }
        bar.rLineTo(-widthMinusCorners, 0);
        if (topLeft) {
            bar.rQuadTo(-roundX, 0, -roundX, roundY);
        } else {
            bar.rLineTo(-roundX, 0);
            bar.rLineTo(0, roundY);
        }
        bar.rLineTo(0, heightMinusCorners);

        if (bottomLeft) {
            bar.rQuadTo(0, roundY, roundX, roundY);
        } else {
            bar.rLineTo(0, roundY);
            bar.rLineTo(roundX, 0);
        }
        bar.rLineTo(widthMinusCorners, 0);
        if (bottomRight) {
            bar.rQuadTo(roundX, 0, roundX, -roundY);
        } else {
            bar.rLineTo(roundX, 0);
            bar.rLineTo(0, -roundY);
        }

        bar.rLineTo(0, -heightMinusCorners);

        // The relative moves sum to zero on both axes, so closing joins the last point to the
        // start without adding an edge.
        bar.close();

        return bar;
    }

    private void drawDayLabel() {
        String dateString = "";
        // Offsets 0 and 1 get fixed words, 2 to 7 a short weekday and day of month, and older rows
        // day and month; both formats use the default locale.
        if (dayOffset == 0) {
            dateString = "Today";
        } else if (dayOffset == 1) {
            dateString = "Yesterday";
        } else {
            if (dayOffset > 7) {
                DateFormat df = new SimpleDateFormat("d MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // add rolls across month and year ends, so 10 days back from the 5th lands in the
                // previous month.
                calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
                dateString = df.format(calendar.getTime());
            } else {
                DateFormat df = new SimpleDateFormat("EEE, d");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
                dateString = df.format(calendar.getTime());
            }
        }

        // With right-aligned text, the label ends 15px left of the hour area; adding a quarter of
        // the text size to the bar centre roughly centres it vertically.
        canvas.drawText(dateString, leftMargin - 15, getBarCenterY() + labelPaint.getTextSize() / 4, labelPaint);
    }

    private void drawNowLine() {
        // A vertical line at the left edge of the hour area, the start hour, drawn with the label
        // paint's 1dp stroke and text colour.
        canvas.drawLine(leftMargin, 0, leftMargin, getHeight(), labelPaint);
    }

    private void initView() {
        rightMargin = dpToPx(20);
        leftMargin = dpToPx(60);

        // Labels text paint
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(getResources().getColor(R.color.ft_text_colour, getContext().getTheme()));
        labelPaint.setStrokeWidth(strokeWidth);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(dpToPx(12));

        if (!isInEditMode()) {
            FeedPrefs prefs = new FeedPrefs(getContext());
            logTypes = prefs.getEnabledLogs();
            // Sort logTypes based on priority
            List<Integer> prioritySortedLogTypes = new ArrayList<>();
            if (containsType(logTypes, 64)) {
                prioritySortedLogTypes.add(64);
            }

            if (containsType(logTypes, 1)) {
                prioritySortedLogTypes.add(1);
            }

            if (containsType(logTypes, 4)) {
                prioritySortedLogTypes.add(4);
            }

            if (containsType(logTypes, 16)) {
                prioritySortedLogTypes.add(16);
            }

            if (containsType(logTypes, 2)) {
                prioritySortedLogTypes.add(2);
            }

            if (containsType(logTypes, 8)) {
                prioritySortedLogTypes.add(8);
            }

            logTypes = new int[prioritySortedLogTypes.size()];
            for (int i = 0, logTypesSize = logTypes.length; i < logTypesSize; i++) {
                logTypes[i] = prioritySortedLogTypes.get(i);
            }
        }

        // Read as a string preference; a value that is not an integer makes parseInt throw from
        // the constructor.
        startHour = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_timeline_start_hour", "6"));
    }

    private boolean containsType(int[] logTypes, int logType) {
        for (int type : logTypes) {
            // Linear scan, so duplicates in the array do not matter.
            if (type == logType) return true;
        }
        return false;
    }

    // convert from dp to pixels
    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 2.75 is 8.25 + 0.5, which truncates to 8px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private float getBarCenterY() {
        // The centre line sits one stroke width above the middle of the view.
        return getHeight() / 2f - strokeWidth;
    }
}

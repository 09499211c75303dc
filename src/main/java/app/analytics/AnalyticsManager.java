package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.base.FeedPrefs;
import app.util.CrashLogger;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;
import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * Next-feed scheduling and the statistics shown by the Analyse pages, their cards, the charts and
 * the log list, all worked out from the logs in FeedDatabase.
 *
 * Conventions: a member taking daysAgo reads that calendar day (0 today, 1 yesterday); a member
 * taking days reads the whole days before today (today excluded), which the callers show as the
 * "7 day Average" and "28 day Average". Durations and gaps are in seconds, gaps run from start to
 * start. Fluid amounts come back in the unit of pref_units_fluids (ml or ounces), because every
 * caller (formatAmount, formatVolume, the chart's FluidFormatter) appends that unit without
 * converting. Members without a child id read the current child; with no child they return 0,
 * null or an empty list.
 */
public class AnalyticsManager {
    private static final String BREAST = "logType = 1";
    private static final String BOTTLE = "logType = 2";
    private static final String EXPRESS = "logType = 4";
    private static final String DIAPER = "logType = 8";
    private static final String SLEEP = "logType = 64";
    private static final String GROWTH = "logType = 128";
    private static final String MEDICATION = "logType = 256";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final double ML_TO_OUNCES = 0.0351950652;
    private static final String[] PERCENTILE_LABELS = {"3rd", "15th", "50th", "85th", "97th"};

    private final Context context;
    private final FeedDatabase database;
    private final FeedPrefs feedPrefs;
    private final SharedPreferences prefs;

    /** Breast feed time per side in seconds. combined is left plus right. */
    public static class Totals {
        public int leftSide;
        public int rightSide;
        public int combined;

        Totals(long left, long right, int divisor) {
            divisor = Math.max(divisor, 1);
            leftSide = (int) (left / divisor);
            rightSide = (int) (right / divisor);
            combined = (int) ((left + right) / divisor);
        }
    }

    public AnalyticsManager(Context context) {
        this.context = context;
        database = FeedDatabase.getInstance(context);
        feedPrefs = new FeedPrefs(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---------------------------------------------------------------------------------------
    // Scheduling
    // ---------------------------------------------------------------------------------------

    /**
     * Start of the child's latest feed (breast, bottle, and solids when pref_solid_resets_next_feed
     * is on), or new Date(0) when there is none. Never null, as FeedDatabase compares with it.
     */
    public Date lastFeedDate(long childId) {
        LogEntry last = latest(childId, feedWhere());
        return last == null || last.entryDate == null ? new Date(0) : last.entryDate;
    }

    /**
     * When the next feed is due: the date chosen in the change-reminder dialog (FeedPrefs) if set,
     * else the start of the last feed plus the child's feed interval. Never null.
     */
    public Date nextFeedDateFrom(long childId) {
        Date chosen = feedPrefs.getNextFeedDate(childId);
        if (chosen != null) {
            return chosen;
        }
        return new Date(lastFeedDate(childId).getTime() + feedInterval(childId));
    }

    /**
     * When the next feed is due counted from a feed running now. The running feed replaces any
     * chosen date, as saving it clears that date.
     */
    public Date adjustNextFeedDate(long childId, Date timerStart) {
        if (timerStart == null) {
            return nextFeedDateFrom(childId);
        }
        return new Date(timerStart.getTime() + feedInterval(childId));
    }

    /**
     * Whether a breast feed started in the last 24 hours. Callers use it to decide whether to
     * suggest a side: without one the reminder is a bottle reminder (type 6) and the timer screen
     * shows no side.
     */
    public boolean hasRecentFeeds(long childId) {
        return !read(database.queryLogsWithinDays(childId, BREAST, 1)).isEmpty();
    }

    /**
     * Side for the next breast feed, 0 left or 1 right: the side chosen in the change-reminder
     * dialog, else worked out from the side the last breast feed ended on and the
     * pref_whichbreast_* method. Left when there is no breast feed.
     */
    public int suggestedBreast(long childId) {
        int chosen = feedPrefs.getNextBreast(childId);
        if (chosen != -1) {
            return chosen == 1 ? 1 : 0;
        }
        LogEntry last = latest(childId, BREAST);
        if (last == null) {
            return 0;
        }
        int side = (last.breast == 2 ? last.lastBreast : last.breast) == 1 ? 1 : 0;

        // Method 1 wins when both boxes are set, as in the settings summary.
        if (prefs.getBoolean("pref_whichbreast_always_switch", false)) {
            return 1 - side;
        }
        if (prefs.getBoolean("pref_whichbreast_always_same", false)) {
            return side;
        }
        // Method 3: switch only after a feed of at least pref_whichbreast_after_time minutes.
        int minutes = 10;
        try {
            minutes = Integer.parseInt(prefs.getString("pref_whichbreast_after_time", "10").trim());
        } catch (NumberFormatException | NullPointerException e) {
            // an empty or invalid setting keeps the default of 10 minutes
        }
        return seconds(last) >= minutes * 60 ? 1 - side : side;
    }

    /**
     * Seconds since the current child's last feed started, at least 1 when there is a feed (the
     * timer screen reads 0 and anything over 24 hours as no recent feed). Integer.MAX_VALUE when
     * there is none.
     */
    public int secondsSinceLastFeed() {
        long last = lastFeedDate(currentChildId()).getTime();
        if (last == 0) {
            return Integer.MAX_VALUE;
        }
        long seconds = (System.currentTimeMillis() - last) / 1000;
        return (int) Math.max(1, Math.min(seconds, Integer.MAX_VALUE));
    }

    /**
     * Seconds from the start of the previous feed of the same child to the start of this log, or
     * 0 when there is none (the log list then shows "0 mins since previous feed").
     */
    public int secondsSincePreviousFeed(LogEntry log) {
        return secondsSincePrevious(log, feedWhere());
    }

    /**
     * Seconds from the start of the previous sleep of the same child to the start of this log, or
     * 0 when there is none.
     */
    public int secondsSincePreviousSleep(LogEntry log) {
        return secondsSincePrevious(log, SLEEP);
    }

    // ---------------------------------------------------------------------------------------
    // Summary page (all feeds and diapers) and the summary chart
    // ---------------------------------------------------------------------------------------

    /** "Avg. feed length" (L/R/combined) over the window; the same as summarizeFeedsAll. */
    public Totals averageFeedLength(int days) {
        return summarizeFeedsAll(days);
    }

    /** "Avg. feed length" (L/R/combined) on the day; the same as summarizeFeeds. */
    public Totals feedLengthOnDay(int daysAgo) {
        return summarizeFeeds(daysAgo);
    }

    /** "Avg. time between all feeds" over the window. */
    public int averageTimeBetweenFeeds(int days) {
        return averageGap(inWindow(feedWhere(), days));
    }

    /** "Avg. time between all feeds" on the day. */
    public int timeBetweenFeedsOnDay(int daysAgo) {
        return averageGap(onDay(feedWhere(), daysAgo));
    }

    /** Chart "Avg. time between feeds" (all feeds) on the day. */
    public int averageGapFiltered(int daysAgo) {
        return timeBetweenFeedsOnDay(daysAgo);
    }

    /** "Avg. daily number of feeds" (all feeds), one decimal. */
    public float averageDailyFeedCount(int days) {
        return oneDecimal(perDay(inWindow(feedWhere(), days).size(), days));
    }

    /** "Number of feeds" (all feeds) on the day. */
    public int feedCountOnDay(int daysAgo) {
        return countFeedsFiltered(daysAgo);
    }

    /** "Number of Daily Feeds" card and chart "Number of feeds": all feeds on the day. */
    public int countFeedsFiltered(int daysAgo) {
        return onDay(feedWhere(), daysAgo).size();
    }

    /** "Number of Daily Feeds" card, week and month: average daily number of all feeds. */
    public int dailyFeedRateFiltered(int days) {
        return Math.round((float) perDay(inWindow(feedWhere(), days).size(), days));
    }

    /** "Avg. daily diapers" of one kind (1 wet, 2 dirty, 3 both), one decimal. */
    public float averageDailyDiaperCount(int kind, int days) {
        return oneDecimal(perDay(countDiapers(inWindow(DIAPER, days), kind), days));
    }

    /** "Avg. daily diapers" of all kinds, one decimal. */
    public float averageDailyDiaperTotal(int days) {
        return oneDecimal(perDay(inWindow(DIAPER, days).size(), days));
    }

    /** Number of diapers of one kind (1 wet, 2 dirty, 3 both) on the day. */
    public int diaperCountOnDay(int kind, int daysAgo) {
        return countDiaperType(kind, daysAgo);
    }

    /** "Number of diapers" of all kinds on the day. */
    public int diaperTotalOnDay(int daysAgo) {
        return onDay(DIAPER, daysAgo).size();
    }

    /** Chart "Number of diapers": all diapers on the day, as the chart's label says. */
    public int countAllDiapers(int daysAgo) {
        return diaperTotalOnDay(daysAgo);
    }

    // ---------------------------------------------------------------------------------------
    // Breast feeds
    // ---------------------------------------------------------------------------------------

    /** "Avg. feed length" of breast feeds over the window, per feed. */
    public Totals summarizeFeedsAll(int days) {
        ArrayList<LogEntry> feeds = inWindow(BREAST, days);
        return breastTotals(feeds, feeds.size());
    }

    /** "Avg. feed length" of breast feeds on the day, per feed. */
    public Totals summarizeFeeds(int daysAgo) {
        ArrayList<LogEntry> feeds = onDay(BREAST, daysAgo);
        return breastTotals(feeds, feeds.size());
    }

    /** "Avg. daily feed time" / "Total Breast Feed Time" card, week and month: per day. */
    public Totals totalsForBreastFeeds(int days) {
        return breastTotals(inWindow(BREAST, days), days);
    }

    /** "Total feed time" of breast feeds on the day (breast tab, card and chart). */
    public Totals summarizeBreastTotals(int daysAgo) {
        return breastTotals(onDay(BREAST, daysAgo), 1);
    }

    /** "Avg. time between feeds" (breast) over the window. */
    public int averageBreastGapAll(int days) {
        return averageGap(inWindow(BREAST, days));
    }

    /** "Avg. time between feeds" (breast) on the day. */
    public int averageBreastGap(int daysAgo) {
        return averageGap(onDay(BREAST, daysAgo));
    }

    /** "Avg. number of feeds" (breast) per day over the window. */
    public int dailyBreastRate(int days) {
        return Math.round((float) perDay(inWindow(BREAST, days).size(), days));
    }

    /** "Number of feeds" (breast) on the day. */
    public int countBreastFeeds(int daysAgo) {
        return onDay(BREAST, daysAgo).size();
    }

    // ---------------------------------------------------------------------------------------
    // Bottle feeds; milkTypes is a mask: 1 breast milk, 2 formula, 3 both
    // ---------------------------------------------------------------------------------------

    /** "Avg. time between feeds" (bottle) over the window. */
    public int averageBottleGapAll(int days) {
        return averageGap(inWindow(BOTTLE, days));
    }

    /** "Avg. time between feeds" (bottle) on the day. */
    public int averageBottleGap(int daysAgo) {
        return averageGap(onDay(BOTTLE, daysAgo));
    }

    /** "Avg. amount per feed" of the milk types over the window. */
    public float averageMilkAmountAll(int days, int milkTypes) {
        ArrayList<LogEntry> feeds = ofMilk(inWindow(BOTTLE, days), milkTypes);
        return fluid(perLog(sumAmount(feeds), feeds.size()));
    }

    /** "Avg. amount per feed" of the milk types on the day. */
    public float averageMilkAmount(int daysAgo, int milkTypes) {
        ArrayList<LogEntry> feeds = ofMilk(onDay(BOTTLE, daysAgo), milkTypes);
        return fluid(perLog(sumAmount(feeds), feeds.size()));
    }

    /** "Avg. daily feed amount" of the milk types over the window. */
    public double averageMilkValue(int days, int milkTypes) {
        return fluid(perDay(sumAmount(ofMilk(inWindow(BOTTLE, days), milkTypes)), days));
    }

    /** "Total feed amount" of the milk types on the day. */
    public double totalMilkAmount(int daysAgo, int milkTypes) {
        return fluid(sumAmount(ofMilk(onDay(BOTTLE, daysAgo), milkTypes)));
    }

    /** Number of bottle feeds on the day. */
    public int countBottleFeeds(int daysAgo) {
        return onDay(BOTTLE, daysAgo).size();
    }

    /** Average daily number of bottle feeds over the window. */
    public int dailyBottleRate(int days) {
        return Math.round((float) perDay(inWindow(BOTTLE, days).size(), days));
    }

    // ---------------------------------------------------------------------------------------
    // Expressing
    // ---------------------------------------------------------------------------------------

    /** "Avg. amount expressed daily" over the window. */
    public float averageDailyExpressed(int days) {
        return fluid(perDay(sumAmount(inWindow(EXPRESS, days)), days));
    }

    /** "Avg. expressed per session" over the window. */
    public float averageExpressedAmountAll(int days) {
        ArrayList<LogEntry> sessions = inWindow(EXPRESS, days);
        return fluid(perLog(sumAmount(sessions), sessions.size()));
    }

    /** "Avg. expressed per session" on the day. */
    public float averageExpressedAmount(int daysAgo) {
        ArrayList<LogEntry> sessions = onDay(EXPRESS, daysAgo);
        return fluid(perLog(sumAmount(sessions), sessions.size()));
    }

    /** "Total amount expressed" on the day (also the chart's "Total expressed"). */
    public float totalExpressedAmount(int daysAgo) {
        return fluid(sumAmount(onDay(EXPRESS, daysAgo)));
    }

    /** "Number of expressions" on the day. */
    public int countExpressions(int daysAgo) {
        return onDay(EXPRESS, daysAgo).size();
    }

    /** "Avg. daily number of expressions" over the window. */
    public int dailyExpressionRate(int days) {
        return Math.round((float) perDay(inWindow(EXPRESS, days).size(), days));
    }

    /** "Avg. time between expressions" over the window. */
    public int averageExpressionGapAll(int days) {
        return averageGap(inWindow(EXPRESS, days));
    }

    /** "Time Between Expressions" on the day, 0 with fewer than two (shown as N/A). */
    public int averageExpressionGap(int daysAgo) {
        return averageGap(onDay(EXPRESS, daysAgo));
    }

    /** Start of the most recent expression ("Time since last expressed"), or null. */
    public Date lastExpressionDate() {
        return latestDate(EXPRESS);
    }

    // ---------------------------------------------------------------------------------------
    // Sleep; a sleep counts on the day it started
    // ---------------------------------------------------------------------------------------

    /** "Avg. time between sleeps" over the window. */
    public int averageSleepGapAll(int days) {
        return averageGap(inWindow(SLEEP, days));
    }

    /** "Avg. time between sleeps" on the day. */
    public int averageSleepGap(int daysAgo) {
        return averageGap(onDay(SLEEP, daysAgo));
    }

    /** "Avg. sleep duration" over the window. */
    public int averageSleepDurationAll(int days) {
        ArrayList<LogEntry> sleeps = inWindow(SLEEP, days);
        return (int) perLog(sumSeconds(sleeps), sleeps.size());
    }

    /** "Avg. sleep duration" on the day. */
    public int averageSleepDuration(int daysAgo) {
        ArrayList<LogEntry> sleeps = onDay(SLEEP, daysAgo);
        return (int) perLog(sumSeconds(sleeps), sleeps.size());
    }

    /** "Avg. daily sleep time" over the window. */
    public int averageDailySleepTime(int days) {
        return (int) perDay(sumSeconds(inWindow(SLEEP, days)), days);
    }

    /** "Total sleep time" on the day. */
    public int totalSleepTime(int daysAgo) {
        return (int) sumSeconds(onDay(SLEEP, daysAgo));
    }

    /** "Number of sleeps" on the day. */
    public int countSleeps(int daysAgo) {
        return onDay(SLEEP, daysAgo).size();
    }

    /** "Avg. daily number of sleeps" over the window. */
    public int dailySleepRate(int days) {
        return Math.round((float) perDay(inWindow(SLEEP, days).size(), days));
    }

    /** Start of the most recent sleep ("Last Sleep" card), or null. */
    public Date lastSleepDate() {
        return latestDate(SLEEP);
    }

    // ---------------------------------------------------------------------------------------
    // Diapers
    // ---------------------------------------------------------------------------------------

    /** Number of diapers of one kind (1 wet, 2 dirty, 3 wet and dirty) on the day. */
    public int countDiaperType(int kind, int daysAgo) {
        return countDiapers(onDay(DIAPER, daysAgo), kind);
    }

    /** Time of the most recent diaper ("Last Diaper" card), or null. */
    public Date lastDiaperDate() {
        return latestDate(DIAPER);
    }

    // ---------------------------------------------------------------------------------------
    // Medication card
    // ---------------------------------------------------------------------------------------

    /** Medication card, today/yesterday value: number of doses (medication logs) on the day. */
    public float countDoses(int daysAgo) {
        return onDay(MEDICATION, daysAgo).size();
    }

    /** Medication card, week/month value: average daily number of doses over the window. */
    public float dailyDoseRate(int days) {
        return (float) perDay(inWindow(MEDICATION, days).size(), days);
    }

    /**
     * Medication card "Highest Recorded": the highest temperature entered with a dose on the day,
     * as entered; 0 when none.
     */
    public float highestTemperature(int daysAgo) {
        float highest = 0;
        for (LogEntry log : onDay(MEDICATION, daysAgo)) {
            highest = Math.max(highest, log.temperature);
        }
        return highest;
    }

    // ---------------------------------------------------------------------------------------
    // Growth
    // ---------------------------------------------------------------------------------------

    /** Newest growth log with a weight, or null. */
    public LogEntry latestWeightEntry() {
        return latest(currentChildId(), GROWTH + " AND weight > 0");
    }

    /** Newest growth log with a length, or null. */
    public LogEntry latestHeightEntry() {
        return latest(currentChildId(), GROWTH + " AND height > 0");
    }

    /** All growth logs of the current child, oldest first as the charts plot them. */
    public ArrayList<LogEntry> allMeasurementEntries() {
        long childId = currentChildId();
        ArrayList<LogEntry> logs = read(database.queryChildLogsWhere(childId, GROWTH, null));
        Collections.reverse(logs);
        return logs;
    }

    /** Keys of the percentile curves in the growth plists, lowest first. */
    public String[] shortPercentileLabels() {
        return PERCENTILE_LABELS.clone();
    }

    /**
     * Where the weight of the log lies among the weight percentiles, e.g. "Between the 15th and
     * 50th percentile" (plain text; the caller passes it through Html.fromHtml).
     */
    public String weightPercentile(LogEntry entry) {
        return entry == null ? "n/a" : placeOnCurves("weight.plist", entry, entry.weight);
    }

    /** Where the length of the log lies among the length percentiles. */
    public String heightPercentile(LogEntry entry) {
        return entry == null ? "n/a" : placeOnCurves("height.plist", entry, entry.height);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    // The current child's id, or -1 (which matches no logs) when there is no child.
    private long currentChildId() {
        ChildRecord child = database.getOrSelectChild();
        return child == null ? -1 : child.id;
    }

    // Feed types that start the interval to the next feed.
    private String feedWhere() {
        if (prefs.getBoolean("pref_solid_resets_next_feed", false)) {
            return "logType = 1 OR logType = 2 OR logType = 16";
        }
        return "logType = 1 OR logType = 2";
    }

    // Milliseconds between feeds: the average recent gap when the child uses the estimate, else
    // the child's timeBetween minutes, else 180 minutes.
    private long feedInterval(long childId) {
        ChildRecord child = database.getChild(childId);
        if (child != null && child.useEstimate != 0) {
            // average gap between the feeds of the last 7 days (rolling)
            int gap = averageGap(read(database.queryLogsWithinDays(childId, feedWhere(), 7)));
            if (gap > 0) {
                return gap * 1000L;
            }
        }
        int minutes = child != null && child.timeBetween > 0 ? child.timeBetween : 180;
        return minutes * 60000L;
    }

    private int secondsSincePrevious(LogEntry log, String where) {
        if (log == null || log.entryDate == null) {
            return 0;
        }
        long start = log.entryDate.getTime();
        // newest first, so the first earlier start is the previous one
        Cursor cursor = database.queryChildLogsWhere(log.owningChild, where, null);
        try {
            int column = cursor.getColumnIndexOrThrow("entryDate");
            while (cursor.moveToNext()) {
                long previous = cursor.getLong(column);
                if (previous < start) {
                    return (int) ((start - previous) / 1000);
                }
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    // Reads all rows of the cursor (newest first) and closes it.
    private static ArrayList<LogEntry> read(Cursor cursor) {
        ArrayList<LogEntry> logs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                logs.add(new LogEntry(cursor));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    // The current child's logs on one calendar day.
    private ArrayList<LogEntry> onDay(String where, int daysAgo) {
        return read(database.queryLogsDaysAgo(currentChildId(), where, daysAgo));
    }

    // The current child's logs in the given number of whole days before today.
    private ArrayList<LogEntry> inWindow(String where, int days) {
        return read(database.queryLogsBeforeDay(currentChildId(), where, days));
    }

    private LogEntry latest(long childId, String where) {
        ArrayList<LogEntry> logs = read(database.queryChildLogsWhere(childId, where, "1"));
        return logs.isEmpty() ? null : logs.get(0);
    }

    private Date latestDate(String where) {
        LogEntry log = latest(currentChildId(), where);
        return log == null ? null : log.entryDate;
    }

    // Average start-to-start gap in seconds of logs sorted newest first; 0 with fewer than two.
    private static int averageGap(ArrayList<LogEntry> logs) {
        if (logs.size() < 2) {
            return 0;
        }
        long span = logs.get(0).entryDate.getTime() - logs.get(logs.size() - 1).entryDate.getTime();
        return (int) (span / 1000 / (logs.size() - 1));
    }

    // Length of a log in seconds, from its end date when no duration was stored.
    private static int seconds(LogEntry log) {
        int seconds = log.duration + log.durationRight;
        if (seconds <= 0 && log.endDate != null && log.entryDate != null) {
            seconds = (int) Math.max(0, (log.endDate.getTime() - log.entryDate.getTime()) / 1000);
        }
        return seconds;
    }

    private static long sumSeconds(ArrayList<LogEntry> logs) {
        long total = 0;
        for (LogEntry log : logs) {
            total += seconds(log);
        }
        return total;
    }

    // Side totals of breast feeds: breast 2 keeps left in duration and right in durationRight,
    // breast 0 or 1 keeps its one side in duration.
    private static Totals breastTotals(ArrayList<LogEntry> feeds, int divisor) {
        long left = 0;
        long right = 0;
        for (LogEntry feed : feeds) {
            if (feed.breast == 2) {
                left += feed.duration;
                right += feed.durationRight;
            } else if (feed.breast == 1) {
                right += seconds(feed);
            } else {
                left += seconds(feed);
            }
        }
        return new Totals(left, right, divisor);
    }

    // Bottle feeds of the milk types in the mask; milkType 1 is breast milk, anything else formula
    // (as the log list shows them).
    private static ArrayList<LogEntry> ofMilk(ArrayList<LogEntry> feeds, int milkTypes) {
        ArrayList<LogEntry> matching = new ArrayList<>();
        for (LogEntry feed : feeds) {
            if ((milkTypes & (feed.milkType == 1 ? 1 : 2)) != 0) {
                matching.add(feed);
            }
        }
        return matching;
    }

    // Sum of the amounts in ml.
    private static double sumAmount(ArrayList<LogEntry> logs) {
        double total = 0;
        for (LogEntry log : logs) {
            total += log.amount;
        }
        return total;
    }

    private static int countDiapers(ArrayList<LogEntry> diapers, int kind) {
        int count = 0;
        for (LogEntry diaper : diapers) {
            if (diaper.diaper == kind) {
                count++;
            }
        }
        return count;
    }

    private static double perLog(double total, int logs) {
        return logs > 0 ? total / logs : 0;
    }

    private static double perDay(double total, int days) {
        return total / Math.max(days, 1);
    }

    private static float oneDecimal(double value) {
        return Math.round(value * 10) / 10f;
    }

    // ml in the unit of pref_units_fluids.
    private float fluid(double ml) {
        if ("ounces".equals(prefs.getString("pref_units_fluids", "ml"))) {
            return (float) (ml * ML_TO_OUNCES);
        }
        return (float) ml;
    }

    // Places a measurement among the percentile curves of the child's gender at the child's age
    // when measured (months 0..12, interpolated between the monthly values).
    private String placeOnCurves(String asset, LogEntry entry, float value) {
        ChildRecord child = database.getChild(entry.owningChild);
        if (child == null) {
            child = database.getOrSelectChild();
        }
        if (child == null || child.dob == null || entry.entryDate == null || value <= 0) {
            return "n/a";
        }
        Map<String, Object> curves = loadCurves(asset, child.gender == 0 ? "BOY" : "GIRL");
        if (curves == null) {
            return "n/a";
        }
        double months = (entry.entryDate.getTime() - child.dob.getTime()) / (DAY_MILLIS * 30.42);
        months = Math.max(0, Math.min(12, months));

        String below = null;
        for (String label : PERCENTILE_LABELS) {
            Object monthly = curves.get(label);
            if (!(monthly instanceof List) || ((List<?>) monthly).isEmpty()) {
                return "n/a";
            }
            if (value < valueAt((List<?>) monthly, months)) {
                return below == null ? "Below the " + label + " percentile"
                        : "Between the " + below + " and " + label + " percentile";
            }
            below = label;
        }
        return "Above the " + below + " percentile";
    }

    private static double valueAt(List<?> monthly, double months) {
        int last = monthly.size() - 1;
        int low = Math.min((int) months, last);
        int high = Math.min(low + 1, last);
        double lowValue = ((Number) monthly.get(low)).doubleValue();
        double highValue = ((Number) monthly.get(high)).doubleValue();
        return lowValue + (highValue - lowValue) * Math.min(1, months - low);
    }

    // The gender's dict of an asset plist (label -> monthly values), or null when unreadable.
    @SuppressWarnings("unchecked")
    private Map<String, Object> loadCurves(String asset, String gender) {
        try (InputStream input = context.getAssets().open(asset)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            Object curves = Plist.fromXml(bytes.toString("UTF-8")).get(gender);
            return curves instanceof Map ? (Map<String, Object>) curves : null;
        } catch (IOException | XmlParseException e) {
            CrashLogger.log("AnalyticsManager cannot read " + asset + ": " + e.getMessage());
            return null;
        }
    }
}

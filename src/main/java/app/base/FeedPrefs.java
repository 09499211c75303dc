/*
 * Reads and writes feed-timer settings in SharedPreferences and reads a child's timing fields from
 * FeedDatabase records. The current child, enabled log types, last analyse segment and settings
 * version share one global file. The next breast and next feed time are kept separately for each
 * child. migrateSettings moves legacy per-child timing values into the child's database record and
 * extends the enabled-log list.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.StringTokenizer;

import app.util.CrashLogger;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;

/**
 * Global settings live in "SysaVexPrefs". Per-child settings live in "SysaVexPrefs" followed
 * by the child id.
 */
public class FeedPrefs {
    private Context context;

    public FeedPrefs(Context context) {
        this.context = context;
    }

    public int[] getDefaultLogs() {
        // Ten distinct powers of two from 1 to 512, the same values as the default list in
        // getEnabledLogs.
        return new int[]{1,2,4,8,16,32,64,128,256,512};
    }

    public long getCurrentChild() {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        // Returns 0 when no child has been chosen yet.
        return sharedPref.getLong("currentChild", 0);
    }

    public int[] getEnabledLogs() {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        // Stored as a comma-separated list. StringTokenizer skips empty tokens, so the trailing
        // comma written by setEnabledLogs ("1,2,") still parses to {1,2}, and an empty string
        // gives a zero-length array. A non-numeric entry makes parseInt throw
        // NumberFormatException.
        String logs = sharedPref.getString("enabledLogs", "1,2,4,8,16,32,64,128,256,512");

        StringTokenizer tokenizer = new StringTokenizer(logs, ",");

        int size = tokenizer.countTokens();
        int[] enabledLogs = new int[size];

        for (int i = 0; i < size; i++) {
            enabledLogs[i] = Integer.parseInt(tokenizer.nextToken());
        }

        return enabledLogs;
    }

    public int getLastAnalyseSegment() {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        return sharedPref.getInt("lastAnalyseSegment", 0);
    }

    public int getNextBreast(long childID) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs"+childID, Context.MODE_PRIVATE);
        // Returns -1 when nothing has been saved for this child.
        return sharedPref.getInt("nextBreast", -1);
    }

    public Date getNextFeedDate(long childID) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs"+childID, Context.MODE_PRIVATE);
        // -1 marks "not set", so saving -1 through setNextFeedDate reads back as null.
        long datemillis = sharedPref.getLong("nextFeedDate", -1);

        if (datemillis == -1) {
            // null date
            return null;
        } else {
            return new Date(datemillis);
        }
    }

    public int getTimeBetweenFeeds(long childID) {
        // Read from the database record, not from preferences. migrateSettings moves older
        // preference values into that record.
        ChildRecord child = FeedDatabase.getInstance(context).getChild(childID);
        return child.timeBetween;
    }

    public boolean usesEstimate(long childID){
        ChildRecord child = FeedDatabase.getInstance(context).getChild(childID);
        // Stored as an int, and any non-zero value counts as true.
        return child.useEstimate != 0;
    }

    /**
     * Runs only while the global settingsVersion is 0; FeedDatabase sets it to 1 once every child
     * has been through here.
     */
    public void migrateSettings(ChildRecord child) {

        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        int settingsVer = sharedPref.getInt("settingsVersion", 0);

        if (settingsVer == 0) {
            SharedPreferences sharedPrefChild = context.getSharedPreferences("SysaVexPrefs"+child.id, Context.MODE_PRIVATE);

            // migrate childsUseAverageTimeBetweenFeeds, childsTimeBetweenFeeds (to the database)
            if (sharedPrefChild.contains("childsUseAverageTimeBetweenFeeds")) {
                boolean useEstimateBool = sharedPrefChild.getBoolean("childsUseAverageTimeBetweenFeeds", false);
                int useEstimate = useEstimateBool ? 1 : 0;
                if (child.useEstimate != useEstimate) {
                    CrashLogger.log("Settings Migrating useEstimate value("+useEstimate+") as different to value in database("+child.useEstimate+")");
                    child.useEstimate = useEstimate;
                    FeedDatabase.getInstance(context).saveChild(child);
                }
                CrashLogger.log("Settings Removing useEstimate value from user defaults");
                sharedPrefChild.edit().remove("childsUseAverageTimeBetweenFeeds").apply();
            }
            if (sharedPrefChild.contains("childsTimeBetweenFeeds")) {
                // 180 is only the getInt fallback. contains was checked first, so the stored value
                // is what gets read.
                int timeBetweenFeeds = sharedPrefChild.getInt("childsTimeBetweenFeeds", 180);
                if (child.timeBetween != timeBetweenFeeds) {
                    CrashLogger.log("Settings Migrating timeBetween value("+timeBetweenFeeds+") as different to value in core data("+child.timeBetween+")");
                    child.timeBetween = timeBetweenFeeds;
                    FeedDatabase.getInstance(context).saveChild(child);
                }
                CrashLogger.log("Settings Removing timeBetween value from user defaults");
                sharedPrefChild.edit().remove("childsTimeBetweenFeeds").apply();
            }

            // A child not using the estimate needs a fixed interval, so 0 is replaced with 180 and
            // saved.
            if (child.useEstimate == 0 && child.timeBetween == 0) {
                child.timeBetween = 180;
                FeedDatabase.getInstance(context).saveChild(child);
            }

            // migrate enabledLogs (append 256 and 512 when 512 isn't enabled yet)
            boolean maxFound = false;
            // A list without 512 gets 256 and 512 appended, so {1,2,4} becomes {1,2,4,256,512}. An
            // unset list reads as the default, which already holds 512, so it is left as it is.
            for (int value: getEnabledLogs()) {
                if (value == 512) {
                    maxFound = true;
                    break;
                }
            }
            if (!maxFound) {
                int[] addedLogTypes = {256, 512};
                int[] enabled = getEnabledLogs();
                int[] newLogs = new int[enabled.length + 2];
                System.arraycopy(enabled, 0, newLogs, 0, enabled.length);
                System.arraycopy(addedLogTypes, 0, newLogs, enabled.length, addedLogTypes.length);
                setEnabledLogs(newLogs);
            }
        }
    }

    public void setCurrentChild(long id) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("currentChild", id);
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // following getCurrentChild sees the new id.
        editor.apply();
    }

    public void setEnabledLogs(int[] logArray) {
        String result = "";
        // Every value is followed by a comma, so {1,2} is stored as "1,2,". An empty array stores
        // an empty string, which getEnabledLogs reads back as no enabled logs.
        for (int i = 0; i < logArray.length; i++) {
            result += logArray[i]+",";
        }

        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("enabledLogs", result);
        editor.apply();
    }

    public void setLastAnalyseSegment(int seg) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("lastAnalyseSegment", seg);
        editor.apply();
    }


    public void setNextBreast(int breast, long childID) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs"+childID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Saved in this child's own file, so each child keeps a separate value.
        editor.putInt("nextBreast", breast);
        editor.apply();
    }

    public void setNextFeedDate(long timeMillis, long childID) {
        SharedPreferences sharedPref = context.getSharedPreferences("SysaVexPrefs"+childID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Saved as epoch milliseconds, which getNextFeedDate turns back into a Date.
        editor.putLong("nextFeedDate", timeMillis);
        editor.apply();
    }
}

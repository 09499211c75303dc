/*
 * Holds the text for a what's-new screen and detects when the installed app's major.minor version
 * differs from the one last seen. The two arrays are parallel: each title matches the message at
 * the same index. hasVersionChanged stores each version it sees in its own preferences file, so a
 * given change is reported once.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.CrashLogger;

public abstract class WhatsNewManager {

    public static String[] getWhatsNewTitles()
    {
        return new String[]{
                "New Charts",
                "Account Improvements", };
    }

    public static String[] getWhatsNewMessages()
    {
        return new String[]{
                "We've been busy adding a whole host of new charts to help you better analyze your baby's day. In the next update we will continue to add even more!",
                "Accounts with very large amounts of data could cause some devices to run out of memory when connecting to these accounts for the first time. This has been fixed." };
    }

    /**
     * Returns true only on a run where the stored version differs from the current one. The very
     * first run just stores the version and returns false, so a fresh install shows nothing. A
     * failed package lookup also returns false.
     */
    public static boolean hasVersionChanged(Context context)
    {
        PackageManager man = context.getPackageManager();
        try {
            String fullVersion = man.getPackageInfo(context.getPackageName(), 0).versionName;
            // Keeps the major and minor numbers: "3.12.1" becomes "3.12", so patch releases do not
            // count as changes.
            int minorEnd = fullVersion.indexOf(".", fullVersion.indexOf(".") + 1);
            // With a single dot, as in 3.12, there is no second dot, so minorEnd is -1 and the
            // whole string is kept.
            String shortVersion = minorEnd < 0 ? fullVersion : fullVersion.substring(0, minorEnd);
            CrashLogger.log("WhatsNewManager: Current version: " + shortVersion);
            SharedPreferences prefs = context.getSharedPreferences("WhatsNewManager: ", Context.MODE_PRIVATE);


            if(!prefs.contains("VERSION_KEY")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("VERSION_KEY", shortVersion);
                editor.commit();
            }
            else {
                String previousVersion = prefs.getString("VERSION_KEY", "NOT_FOUND");
                CrashLogger.log("WhatsNewManager:  Last known version: " + previousVersion);
                // The new version is saved before returning, so the next call sees no change.
                if(!previousVersion.equals(shortVersion)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("VERSION_KEY", shortVersion);
                    editor.commit();
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CrashLogger.log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            CrashLogger.log("WhatsNewManager:  Problem fetching previous version information to display whats new screen");
        }

        return false;
    }
}

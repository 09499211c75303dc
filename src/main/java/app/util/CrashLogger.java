/*
 * Sends a message to the Firebase Crashlytics log kept with crash reports.
 */
package app.util;

public abstract class CrashLogger {
    public static void log(String message) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(message);
    }
}

/*
 * Decides when to ask for an in-app Play review, keeping the launch count, the first-launch time,
 * a significant-event count and a stop flag in a private SharedPreferences file. onLaunch counts
 * launches and stamps the first launch. isRatingDue needs both enough launches and enough elapsed
 * days. onLaunch and onSignificantEvent then start an asynchronous review request whose completion
 * launches the review flow. openStoreListing sets the stop flag, which makes onLaunch return at
 * once until resetDontShowAgain clears it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class AppRater {

    private static final String PREF_NAME = "apprater";
    /**
     * Both thresholds must be met together in isRatingDue.
     */
    private static final long DAYS_UNTIL_PROMPT = 5;
    private static final long LAUNCHES_UNTIL_PROMPT = 8;

    private static final long MILLISEC_IN_A_DAY = 24 * 60 * 60 * 1000L;
    /**
     * 5 days × 86,400,000 ms per day = 432,000,000 ms after the first launch.
     */
    private static final long DAYS_IN_MILLISEC = DAYS_UNTIL_PROMPT * MILLISEC_IN_A_DAY;

    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_DATE = "date_firstlaunch";
    /**
     * The launch count and date are stored as long and the significant-event count as int. Reading
     * a key with a getter of another type throws ClassCastException, so the types must stay
     * matched.
     */
    private static final String KEY_SIGNIFICANT_EVENT_COUNT = "significant_event_count";

    public static void onLaunch(Activity activity, boolean showPromptIfReady) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returning before the editor is made means launches while the flag is set are not
        // counted.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return ;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launch_count);
        long date_firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
        // Zero means no launch has been recorded yet, so only the first call stamps the current
        // time and later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH_DATE, date_firstLaunch);
        }
        // isRatingDue reads the stored preferences, not this pending editor, so it sees the values
        // from before this call. With 7 launches stored, the 8th call still sees 7, and the count
        // check first passes on the 9th call.
        if (showPromptIfReady && isRatingDue(activity)) {
            requestReview(activity, editor);
        }
        editor.apply();
    }

    public static void onSignificantEvent(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (isRatingDue(activity)) {
            requestReview(activity, editor);
        }
        // The count is incremented after the due check, whether or not a review was requested.
        int count = prefs.getInt(KEY_SIGNIFICANT_EVENT_COUNT, 0);
        editor.putInt(KEY_SIGNIFICANT_EVENT_COUNT, count + 1).apply();
    }

    public static void resetDontShowAgain(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_DONT_SHOW_AGAIN, false);
        editor.apply();
    }

    public static boolean isRatingDue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long launch_count = prefs.getLong(KEY_LAUNCH_COUNT, 0);
        long date_firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
        // Example: with 8 launches and a first launch at time T, this becomes true once the clock
        // reaches T + 432,000,000 ms.
        return launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_IN_MILLISEC;
    }

    public static int getSignificantEventCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_SIGNIFICANT_EVENT_COUNT, 0);
    }

    private static void requestReview(final Activity activity, SharedPreferences.Editor editor){
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The request runs asynchronously, so this method returns before the listener fires.
        manager.requestReviewFlow().addOnCompleteListener(task -> launchReviewFlow(manager, activity, task));
    }

    private static void launchReviewFlow(ReviewManager manager, Activity activity, Task<ReviewInfo> task) {
        // A failed request is dropped without a retry, and the Play library itself decides whether
        // a review dialog actually appears.
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(activity, reviewInfo);
        }
    }

    public static void openStoreListing(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // The flag is set before the listing opens, so later onLaunch calls stop counting and
            // prompting.
            editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
            editor.apply();
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.babyfeedtimer")));
    }

    public static void resetSignificantEventCount(Context context){
        // Overwrites the stored count with zero whatever it was.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_SIGNIFICANT_EVENT_COUNT, 0).apply();
    }
}

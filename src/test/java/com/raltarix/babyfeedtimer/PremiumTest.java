/*
 * Robolectric tests that drive the app's screens to check what premium status unlocks: upgrade
 * prices, trial banners, locked entries, the trial start and expiry flow, ad loading, the review
 * prompt and the user-type analytics event. Every test first clears the app's static singletons,
 * then saves a current child and takes a fresh UpgradeManager, whose trial start date the tests
 * set to move between states. The helpers launch MainScreen on a chosen tab, pull started intents
 * off the application's queue, and run the main looper after each action so posted work happens
 * before the asserts. Paid answers come only from TestSupport.answerPaid, which swaps the billing
 * shared instance.
 */
package com.raltarix.babyfeedtimer;

import static com.raltarix.babyfeedtimer.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeNeededActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BottleEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeBabysDetailsActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeStartTrialActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeTrialExpiredActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.UpgradeManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Set only after TestSupport.reset has cleared the static instance, so each test starts from a
     * new UpgradeManager rather than the previous test's trial state.
     */
    private UpgradeManager billing;

    @Before
    public void setUp() {
        // Must come before getInstance on the next lines, or the child and the billing singleton
        // would be built on the previous test's database and statics.
        TestSupport.reset();
        TestSupport.addChild("Ada", 30);
        billing = UpgradeManager.getInstance(context());
    }

    /** A launch of the app on the given tab; pause, stop and destroy it to leave the app. */
    private static ActivityController<MainScreen> launch(String tab) {
        // commit writes the preference synchronously, so the starting tab is stored before
        // MainScreen reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("pref_starting_tab", tab).commit();
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        // Runs work that creation posted to the main looper, such as activity starts and
        // broadcasts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next started intent for the given screen, skipping others; null when none. */
    private static Intent started(Class<?> screen) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // discarded while searching, and a second call for the same screen finds only a later
        // start or null.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component, such as the store's view intent, never match and are
            // skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, String text) {
        TestSupport.withText(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The trial is expected to end seven calendar days after its start, shown as weekday name, day
     * of month, "at", and 12-hour time with AM/PM, in the default locale and time zone.
     */
    private String endText(Date start) {
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.DATE, 7);
        return new SimpleDateFormat("EEEE d 'at' h:mm a").format(end.getTime());
    }

    @Test
    public void upgradeScreenShowsPriceAndTrialFailsUnpaidAndTakesAPaidAnswer() {
        Date start = new Date();
        billing.setTrialStartDate(start);
        MainScreen main = launch("More").get();
        main.findViewById(R.id.upgradeButton).performClick();
        UpgradeScreen screen = open(UpgradeScreen.class, started(UpgradeScreen.class));

        Button buy = screen.findViewById(R.id.premiumButton);
        assertEquals("$9.99", buy.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.premiumContentBanner).getVisibility());
        // The trial started just now, yet the banner reads 6 days, so a remaining time just under
        // seven days is shown as 6.
        assertEquals("Trial expires in 6 days on " + endText(start),
                ((TextView) screen.findViewById(R.id.TrialBannerText)).getText().toString());

        buy.performClick();
        click(screen, "Restore Purchase");
        assertEquals("the unpaid store sells nothing", "$9.99", buy.getText().toString());
        assertTrue(buy.isEnabled());

        // From here purchases complete with the premium entitlement active, so the button becomes
        // a check mark and is disabled.
        TestSupport.answerPaid();
        buy.performClick();
        assertEquals("✔", buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    private static String dialogTitle() {
        // Reads the most recently shown alert dialog, so callers check a title right after the
        // click that should raise it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void lockedEntryAndTimerBannerOpenUpgradeNeeded() {
        ActivityController<MainScreen> logs = launch("Logs");
        // With no trial start set, clicking the view with id 2 on the Logs tab starts
        // UpgradeNeededActivity instead of an entry screen.
        logs.get().findViewById(2).performClick();
        UpgradeNeededActivity needed = open(UpgradeNeededActivity.class, started(UpgradeNeededActivity.class));
        Button buy = needed.findViewById(R.id.purchaseButton);
        assertEquals("Buy - $9.99", buy.getText().toString());
        buy.performClick();
        assertFalse("an unpaid purchase leaves the screen open", needed.isFinishing());
        click(needed, "Close");
        assertTrue(needed.isFinishing());
        // The first launch is torn down before the trial date is set, so the Timer launch reads
        // the new trial state.
        logs.pause().stop().destroy();

        billing.setTrialStartDate(new Date());
        MainScreen timer = launch("Timer").get();
        assertEquals(View.VISIBLE, timer.findViewById(R.id.premiumContentBanner).getVisibility());
        assertEquals("Trial expires in 6 days - Tap to upgrade",
                ((TextView) timer.findViewById(R.id.TrialBannerText)).getText().toString());
        // The banner itself is the upgrade link: clicking it starts UpgradeNeededActivity.
        timer.findViewById(R.id.premiumContentBanner).performClick();
        assertNotNull(started(UpgradeNeededActivity.class));
    }

    @Test
    public void trialStartsEndsAndTheFreeChoiceReachesMainScreenOnce() {
        ActivityController<WelcomeStartTrialActivity> welcome = Robolectric.buildActivity(WelcomeStartTrialActivity.class).setup();
        welcome.get().findViewById(R.id.trialButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(WelcomeBabysDetailsActivity.class));
        // Tapping the trial button starts the trial now, leaving seven days within the 0.01
        // tolerance.
        assertEquals(7f, billing.getDaysLeftForTrial(), 0.01f);
        welcome.pause().stop().destroy();

        // Started eight days ago with a seven-day trial, so it ended a day ago.
        Date start = new Date(System.currentTimeMillis() - 8 * DAY);
        billing.setTrialStartDate(start);
        ActivityController<MainScreen> main = launch("Timer");
        Intent expired = started(WelcomeTrialExpiredActivity.class);
        // Flags are compared exactly, so the expired screen must be started with just NEW_TASK and
        // CLEAR_TASK, replacing the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, expired.getFlags());
        main.pause().stop().destroy();

        WelcomeTrialExpiredActivity screen = open(WelcomeTrialExpiredActivity.class, expired);
        assertEquals("Your free trial ended on " + endText(start) + ".",
                ((TextView) screen.findViewById(R.id.trialEndText)).getText().toString());
        Button buy = screen.findViewById(R.id.purchaseButton);
        assertEquals("Buy - $9.99", buy.getText().toString());
        buy.performClick();
        assertEquals("Purchase Failed", dialogTitle());
        click(screen, "Restore Purchase");
        assertEquals("Nothing to Restore", dialogTitle());
        // A failed purchase and an empty restore both keep the user on the expired screen.
        assertNull(started(MainScreen.class));

        click(screen, "Continue with Free Version");
        Intent next = started(MainScreen.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(screen.isFinishing());
        // Launching MainScreen from the intent the free choice produced must not send the user
        // back to the expired screen.
        Robolectric.buildActivity(MainScreen.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the free version is not asked again", started(WelcomeTrialExpiredActivity.class));
    }

    @Test
    public void locksHoldOutsideTheTrialAndATrialIsNotGivenTwice() {
        billing.setTrialStartDate(new Date());
        ActivityController<MainScreen> logs = launch("Logs");
        logs.get().findViewById(2).performClick();
        // During the trial the same id 2 view opens BottleEntry instead of the upgrade screen.
        assertNotNull("on trial the entry opens", started(BottleEntry.class));
        logs.pause().stop().destroy();

        Date ended = new Date(System.currentTimeMillis() - 8 * DAY);
        billing.setTrialStartDate(ended);
        // Expired and on the free version: the lock still applies.
        billing.setUsingFreeVersion(true);
        logs = launch("Logs");
        logs.get().findViewById(2).performClick();
        assertNotNull("the free version keeps the lock", started(UpgradeNeededActivity.class));
        logs.pause().stop().destroy();

        // The trial button shows a "Trial Expired" dialog, disables itself, starts nothing, and
        // leaves the old start date unchanged, so a second trial cannot begin.
        WelcomeStartTrialActivity welcome = open(WelcomeStartTrialActivity.class, null);
        welcome.findViewById(R.id.trialButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trial Expired", dialogTitle());
        assertFalse(welcome.findViewById(R.id.trialButton).isEnabled());
        assertNull(started(WelcomeBabysDetailsActivity.class));
        assertEquals(ended, billing.getTrialStartDate());
    }

    /**
     * Each InterstitialAd log ending in "no fill" marks one ad request that returned nothing.
     */
    private static int adLoads() {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            if (item.msg.endsWith("no fill")) loads++;
        }
        return loads;
    }

    @Test
    public void adsAreAskedForOnlyWhenShownAndNoFillLetsTheAppGoOn() {
        ActivityController<MainScreen> main = launch("Timer");
        // One request at launch; since no ad is kept, each resume asks again, and a no-fill does
        // not finish the screen.
        assertEquals(1, adLoads());
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("with no ad kept, the next resume asks again", 2, adLoads());
        assertFalse(main.get().isFinishing());
        main.pause().stop().destroy();

        billing.setTrialStartDate(new Date());
        main = launch("Timer");
        main.pause().resume();
        // Still 2 after a fresh launch and resume on trial: no ad requests are made while on
        // trial.
        assertEquals("no ads on trial", 2, adLoads());
    }

    private static SharedPreferences rater() {
        // Mode 0 is MODE_PRIVATE; the rater keeps its counters in this separate file.
        return context().getSharedPreferences("apprater", 0);
    }

    private static int reviewRequests() {
        int requests = 0;
        // Each PlayCore log mentioning requestInAppReview counts as one review request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) requests++;
        }
        return requests;
    }

    private static void logAdded(Activity activity) {
        // The broadcast goes through LocalBroadcastManager and the looper is idled so registered
        // receivers run before the count is read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("LOG_ADDED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void raterCountsLaunchesAndEventsAsksForReviewWhenDueAndOpensTheStore() {
        ActivityController<MainScreen> main = launch("Logs");
        logAdded(main.get());
        assertEquals(1, rater().getInt("significant_event_count", 0));
        assertEquals("not due after one launch", 0, reviewRequests());
        main.pause().stop().destroy();
        // One launch above plus seven here makes eight launch counts.
        for (int i = 0; i < 7; i++) {
            main = launch("More");
            main.pause().stop().destroy();
        }
        assertEquals(8, rater().getLong("launch_count", 0));
        assertEquals("not due within five days", 0, reviewRequests());

        // Backdating the first launch by six days makes the prompt due, so the ninth launch plus
        // the second event produce exactly one review request.
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
        main = launch("Logs");
        logAdded(main.get());
        assertEquals(1, reviewRequests());
        assertEquals(2, rater().getInt("significant_event_count", 0));
        main.pause().stop().destroy();

        main = launch("More");
        View rate = main.get().findViewById(R.id.rateButton);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        // Read directly because started() skips intents without a component, and the store intent
        // has none.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id="));
        main.pause().stop().destroy();
        launch("More");
        // The tenth launch, before the store was opened, was counted; this eleventh is not,
        // leaving 10.
        assertEquals("after the store, launches are not counted", 10, rater().getLong("launch_count", 0));
    }

    private static String userType() {
        String type = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps the last UserType event seen, extracting the letters and underscores after
            // "UserType=".
            if (item.msg.startsWith("UserType ")) type = item.msg.replaceAll(".*UserType=([A-Za-z_]*).*", "$1");
        }
        return type;
    }

    private String userTypeAtLaunch() {
        launch("Timer").pause().stop().destroy();
        return userType();
    }

    @Test
    public void userTypeEventNamesEachState() {
        // Four states in turn: never trialled, on trial, trial ended, then ended and paid; each
        // name joins trial state, tier and ad state.
        assertEquals("NoTrial_Free_Ads", userTypeAtLaunch());
        billing.setTrialStartDate(new Date());
        assertEquals("OnTrial_Free_NoAds", userTypeAtLaunch());
        billing.setTrialStartDate(new Date(System.currentTimeMillis() - 8 * DAY));
        assertEquals("TrialEnd_Free_Ads", userTypeAtLaunch());
        TestSupport.answerPaid();
        assertEquals("TrialEnd_Premium_BuyNoAds_NoAds", userTypeAtLaunch());
    }
}

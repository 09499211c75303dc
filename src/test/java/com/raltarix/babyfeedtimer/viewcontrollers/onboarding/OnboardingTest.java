/*
 * Walks the onboarding screens under Robolectric the way a user would. It builds the welcome
 * activity, clicks buttons found by their visible text, and follows each started intent into a
 * newly built activity. Along the way it checks preferences, the feed database and the sync
 * account. The next helpers chain the screens and keep the last built controller in shown, which
 * leaveAndReturn pauses and resumes. Tests that need a sync server start it through TestSupport
 * and keep the process in server so tearDown can destroy it; awaitSync must follow any step that
 * starts background sync before its results are checked.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import app.analytics.SyncManager;
import app.base.FeedPrefs;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** Onboarding as a user walks it, from WelcomeActivity on to MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000; it is used to move the trial start date into the
     * past.
     */
    private static final long DAY = 86400000L;
    private final Context context = TestSupport.context();
    /**
     * Stays null unless a test starts the sync server.
     */
    private Process server;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // The null check is needed because only some tests start a server.
        if (server != null) server.destroy();
    }

    @Test
    public void startingTheTrialSetsItsDateGoesOnWhileItRunsAndRefusesOnceEnded() {
        WelcomeStartTrialActivity trial = toTrial();
        click(trial, "Start Free Trial");
        // The default of 0 makes a missing start date fail the one-minute check that follows.
        long started = prefs().getLong("sysavex_trial_start_date", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - started) < 60000);
        next(trial, WelcomeBabysDetailsActivity.class);

        // A second press while the trial runs must keep the stored start date and still move on.
        click(trial, "Start Free Trial");
        assertEquals(started, prefs().getLong("sysavex_trial_start_date", 0));
        next(trial, WelcomeBabysDetailsActivity.class);

        // Moving the start back 8 days, 691,200,000 ms, ends the trial: the press then shows
        // "Trial Expired", disables the button and starts nothing.
        prefs().edit().putLong("sysavex_trial_start_date", started - 8 * DAY).commit();
        click(trial, "Start Free Trial");
        assertEquals("Trial Expired", latestTitle());
        assertFalse(trial.findViewById(R.id.trialButton).isEnabled());
        // getNextStartedActivity consumes the queue, and the earlier next calls already took their
        // intents, so null means this press started no screen.
        assertNull(shadowOf(trial).getNextStartedActivity());
    }

    @Test
    public void buyingOrRestoringUnpaidStaysOnTheTrialStep() {
        WelcomeStartTrialActivity trial = toTrial();
        TextView buy = trial.findViewById(R.id.fullVersionButton);
        assertEquals("$9.99", buy.getText().toString());
        buy.performClick();
        click(trial, "Restore Purchase");
        // Idling the main looper lets posted purchase results run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(trial).getNextStartedActivity());
        // An unpaid buy or restore leaves the trial date unset, so it reads as the default 0.
        assertEquals(0, prefs().getLong("sysavex_trial_start_date", 0));

        // After answerPaid, the same buy button moves straight to the baby details step.
        TestSupport.answerPaid();
        buy.performClick();
        next(trial, WelcomeBabysDetailsActivity.class);
    }

    @Test
    public void babysDetailsAreSavedAndTheChildBecomesCurrent() {
        WelcomeBabysDetailsActivity details = next(toTrial(), "Start Free Trial", WelcomeBabysDetailsActivity.class);
        ((TextView) details.findViewById(R.id.childName)).setText("Ada");
        details.findViewById(R.id.femaleGender).performClick();
        details.findViewById(R.id.dobLabel).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so MARCH is 2.
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 Mar 2024", ((TextView) details.findViewById(R.id.dobLabel)).getText().toString());

        click(details, "Choose Picture");
        // The picture chooser is started for a result with ACTION_OPEN_DOCUMENT, so it sits in the
        // for-result queue.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri photo = Uri.parse("content://com.example.documents/document/ada.jpg");
        // Delivers the picked document as if the chooser returned it; the button text then becomes
        // "Change Picture".
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(photo).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals("Change Picture", ((TextView) details.findViewById(R.id.childImageButton)).getText().toString());

        // Pressing Next is what writes the child to the database.
        next(details, "Next", WelcomeSyncCreateActivity.class);
        ChildRecord[] children = FeedDatabase.getInstance(context).getAllChildren();
        assertEquals(1, children.length);
        ChildRecord child = children[0];
        assertEquals("Ada", child.name);
        // Choosing female stores gender 1.
        assertEquals(1, child.gender);
        assertEquals(photo.toString(), child.picURL);
        Calendar dob = Calendar.getInstance();
        dob.setTime(child.dob);
        // The date of birth is stored at midnight, so its hour and minute are both 0.
        assertArrayEquals(new int[]{2024, Calendar.MARCH, 5, 0, 0}, new int[]{dob.get(Calendar.YEAR),
                dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH), dob.get(Calendar.HOUR_OF_DAY), dob.get(Calendar.MINUTE)});
        // The new child's id becomes the current child in FeedPrefs.
        assertEquals(child.id, new FeedPrefs(context).getCurrentChild());
    }

    @Test
    public void creatingAnAccountChecksTheFieldsAndSignsUpWithTheSyncServer() throws Exception {
        server = TestSupport.startSyncServer();
        WelcomeSyncCreateActivity create = toSyncCreate("Ada");
        // With both fields empty, the "Field Empty" dialog appears first.
        click(create, "Create Account");
        assertEquals("Field Empty", latestTitle());
        ((TextView) create.findViewById(R.id.username)).setText("ada@example");
        ((TextView) create.findViewById(R.id.password)).setText("secret");
        click(create, "Create Account");
        // An address without a top-level domain is refused; the same address with ".com" gets
        // through.
        assertEquals("Email Invalid", latestTitle());
        ((TextView) create.findViewById(R.id.username)).setText("ada@example.com");
        click(create, "Create Account");
        // The "Important!" dialog must be confirmed before sign-up starts.
        confirm("Important!");
        // shown holds the create screen here, so sign-up is tested across pausing and resuming it.
        leaveAndReturn();
        awaitSync();

        // The create screen moves on to Finished only once the sync result has arrived.
        next(create, WelcomeFinishedActivity.class);
        SyncManager sync = new SyncManager(context);
        // After sign-up the status is 3, against 0 when the account is skipped.
        assertEquals(3, sync.getAccountStatus());
        assertEquals("ada@example.com", sync.getSyncUsername());
        assertEquals(0, sync.getPendingCount());
        // Sign-up gives the local child a sync id.
        assertNotNull(FeedDatabase.getInstance(context).getAllChildren()[0].syncId);
    }

    @Test
    public void skippingTheAccountThenFinishingOpensMainScreenWithTheChild() {
        WelcomeSyncCreateActivity create = toSyncCreate("Ada");
        click(create, "Skip");
        confirm("Skip Account Creation");
        MainScreen main = finish(next(create, WelcomeFinishedActivity.class));
        assertEquals(0, new SyncManager(context).getAccountStatus());
        assertEquals("Ada", ((TextView) main.findViewById(R.id.babyName)).getText().toString());
    }

    @Test
    public void loggingInBringsTheAccountsChildAndLogsThenMainScreen() throws Exception {
        server = TestSupport.startSyncServer();
        ChildRecord child = TestSupport.addChild("Bea", 40);
        for (int type : new int[]{2, 8}) {
            LogEntry log = TestSupport.log(type, 90);
            // An end date equal to the entry date gives each entry zero length.
            log.endDate = log.entryDate;
            FeedDatabase.getInstance(context).addManualEntry(log);
        }
        // The account is made straight through SyncManager so the server holds Bea and both
        // entries.
        new SyncManager(context).createAccountAsync("bea@example.com", "secret", false);
        awaitSync();
        assertEquals(3, new SyncManager(context).getAccountStatus());
        // Wiping local data means the login has to restore the child and logs from the server; the
        // child id names that child's own preferences file.
        clearInstall(child.id);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets any task the welcome screen starts finish before its buttons are clicked.
        awaitSync();
        WelcomeSyncLoginActivity login = next(welcome, "I Have an Account", WelcomeSyncLoginActivity.class);
        click(login, "Log In");
        assertEquals("Field Empty", latestTitle());
        ((TextView) login.findViewById(R.id.emailAddress)).setText("bea@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("secret");
        click(login, "Log In");
        confirm("Important!");
        leaveAndReturn();
        awaitSync();

        WelcomeFinishedActivity finished = next(login, WelcomeFinishedActivity.class);
        ChildRecord[] children = FeedDatabase.getInstance(context).getAllChildren();
        assertEquals(1, children.length);
        assertEquals("Bea", children[0].name);
        // The count of 2 matches the two entries seeded before the account was created.
        Cursor logs = FeedDatabase.getInstance(context).queryChildLogs(children[0].id, null);
        assertEquals(2, logs.getCount());
        logs.close();
        MainScreen main = finish(finished);
        assertEquals("Bea", ((TextView) main.findViewById(R.id.babyName)).getText().toString());
    }

    @Test
    public void aRefusedLoginOrSignUpStaysOnItsStep() throws Exception {
        server = TestSupport.startSyncServer();
        new SyncManager(context).createAccountAsync("bea@example.com", "secret", false);
        awaitSync();
        // No child was added here, so 0 only names the per-child file "SysaVexPrefs0" to clear.
        clearInstall(0);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        awaitSync();
        WelcomeSyncLoginActivity login = next(welcome, "I Have an Account", WelcomeSyncLoginActivity.class);
        ((TextView) login.findViewById(R.id.emailAddress)).setText("bea@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        click(login, "Log In");
        confirm("Important!");
        // After the refused login, the login screen shows "Password Incorrect" and starts nothing.
        awaitSync();
        assertEquals("Password Incorrect", latestTitle());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Building a fresh flow replaces shown with the new create screen.
        WelcomeSyncCreateActivity create = toSyncCreate("Ada");
        ((TextView) create.findViewById(R.id.username)).setText("bea@example.com");
        ((TextView) create.findViewById(R.id.password)).setText("secret");
        click(create, "Create Account");
        confirm("Important!");
        awaitSync();
        // Signing up with an address the server already holds is refused, and the account status
        // stays 0.
        assertEquals("Email address already registered", latestTitle());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(0, new SyncManager(context).getAccountStatus());
    }

    /**
     * Controller of the activity that next built last; only leaveAndReturn uses it.
     */
    private ActivityController<? extends Activity> shown;

    private WelcomeStartTrialActivity toTrial() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        awaitSync();
        return next(welcome, "I'm New Here", WelcomeStartTrialActivity.class);
    }

    private WelcomeSyncCreateActivity toSyncCreate(String name) {
        WelcomeBabysDetailsActivity details = next(toTrial(), "Start Free Trial", WelcomeBabysDetailsActivity.class);
        ((TextView) details.findViewById(R.id.childName)).setText(name);
        return next(details, "Next", WelcomeSyncCreateActivity.class);
    }

    /** Finished asks for the notification permission; once answered MainScreen opens. */
    private MainScreen finish(WelcomeFinishedActivity finished) {
        click(finished, "Get Started");
        ShadowActivity.PermissionsRequest request = shadowOf(finished).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Grants the permission by answering the recorded request with its own request code.
        finished.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return next(finished, MainScreen.class);
    }

    private <T extends Activity> T next(Activity from, String button, Class<T> screen) {
        click(from, button);
        return next(from, screen);
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idling first lets a startActivity posted by the click land in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the screen's name when no activity was started.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the started intent passes its extras on; setup runs create, start and
        // resume.
        shown = Robolectric.buildActivity(screen, intent).setup();
        // Runs work that the new screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.cast(shown.get());
    }

    /** The user switches to another app and back to the screen that next opened last. */
    private void leaveAndReturn() {
        shown.pause().resume();
    }

    private static void click(Activity activity, String text) {
        // Searches the whole window, so a button inside any layout is found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Only a clickable TextView whose text equals the label exactly is taken; contentEquals
        // also accepts styled text. The search is depth-first and returns the first match in child
        // order.
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof test in the condition gives views that are not groups no passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void confirm(String title) {
        assertEquals(title, latestTitle());
        // Presses the positive button of the dialog just checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Waits for the sync task on its background thread, then runs its result and the screens' poll. */
    private static void awaitSync() {
        // The AsyncTask pool is cast so its count of active threads can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 600 times at 50 ms, about 30 seconds, while the sync flag is set or any
        // pool thread is busy; each pass idles the main looper so results posted back by the task
        // run.
        for (int i = 0; i < 600 && (SyncManager.syncInProgress || pool.getActiveCount() > 0); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("sync still running", SyncManager.syncInProgress);
        // Moving the clock on by one second runs delayed posts, such as the screens' poll of the
        // sync state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What clearing the app's data does: its preferences and databases go; the server stays. */
    private void clearInstall(long childId) {
        // The server address is saved first because clearing the preferences would drop it.
        String address = prefs().getString("sync_server", null);
        prefs().edit().clear().commit();
        // Clears the app's own preferences file and the per-child file named after the id.
        for (String name : new String[]{"SysaVexPrefs", "SysaVexPrefs" + childId}) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        TestSupport.reset();
        // deleteDatabase returns false when a database is missing, so both must exist; if the
        // first delete fails, the second is never tried.
        assertTrue(context.deleteDatabase("SysaVex") && context.deleteDatabase("SyncRecords"));
        assertEquals(0, FeedDatabase.getInstance(context).getAllChildren().length);
        // Restores the address so the new install still reaches the test server.
        prefs().edit().putString("sync_server", address).commit();
    }
}

/*
 * Drives the sync account flows through the real screens under Robolectric, against a sync server
 * process started for each test. It checks the outcome in the app's database and preferences and,
 * in one test, by reading the server's JSON API directly. Two phones sharing one account are
 * simulated with switchInstall, which saves and wipes one install's SQLite files and
 * SharedPreferences and then restores another's. Syncing runs off the main thread, so the helpers
 * poll with await and settle while advancing the main looper. tearDown settles before destroying
 * the server so that no sync is cut off mid-request.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.managers.MedicationManager;
import com.raltarix.babyfeedtimer.viewcontrollers.SyncScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.SyncScreenCreateActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.SyncScreenLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/** The sync jobs, each against the server stand-in started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Process server;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // A page size of 2 makes every full download go through the "next" pages.
        server = TestSupport.startSyncServer("2");
        // base is the server address the app itself was pointed at, so the get helper queries the
        // same server. switchInstall writes it back after wiping the preferences.
        base = prefs().getString("sync_server", null);
    }

    @After
    public void tearDown() {
        // The finally block destroys the server process even when settle times out and fails the
        // test.
        try {
            settle();
        } finally {
            server.destroy();
        }
    }

    @Test
    public void createAccountUploadsThePhonesLogs() throws Exception {
        TestSupport.addChild("Ada", 30);
        db().addManualEntry(TestSupport.log(2, 90));
        db().addManualEntry(TestSupport.log(8, 30));
        SyncScreenCreateActivity screen = Robolectric.buildActivity(SyncScreenCreateActivity.class).setup().get();
        settle();

        click(screen, "Create Account");
        // With both fields empty, the first dialog is Field Empty.
        assertEquals("Field Empty", title());
        ((EditText) screen.findViewById(R.id.emailAddress)).setText("ada.example.com");
        ((EditText) screen.findViewById(R.id.password)).setText("secret");
        click(screen, "Create Account");
        assertEquals("Email Invalid", title());
        ((EditText) screen.findViewById(R.id.emailAddress)).setText(" ada@example.com ");
        // Surrounding spaces pass validation, and the server account is later found under the
        // address without them.
        click(screen, "Create Account");
        assertEquals("Important!", title());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Account creation runs in the background, and the screen finishing marks its end.
        await(screen::isFinishing);

        // 3 is the status that every successful connection in these tests reports, while failed
        // attempts leave 0. No change should still be queued.
        assertEquals(3, new SyncManager(ctx()).getAccountStatus());
        assertEquals(0, new SyncManager(ctx()).getPendingCount());
        // What the server now holds for the account: the child and both logs.
        String id = get("account?username=ada@example.com&password=secret").getString("_id");
        // This reads the server's own view of the account. The credentials give the account _id,
        // locking with the password gives a secret, and sync with limit=true returns records in
        // pages. One child and two logs make three records, which at a page size of 2 span two
        // pages.
        String secret = get("account/" + id + "/lock?password=secret&clientLevel=710").getString("secret");
        JSONObject page = get("sync?accountID=" + id + "&secret=" + secret + "&limit=true");
        int children = 0, logs = 0;
        // Each page's next value is a path relative to base, and the loop follows it until a page
        // has none.
        for (; page != null; page = page.has("next") ? get(page.getString("next")) : null) {
            JSONArray records = page.getJSONArray("logs");
            for (int i = 0; i < records.length(); i++) {
                int type = records.getJSONObject(i).getInt("syncType");
                // syncType 3 marks an added child and 0 an added log, which are the codes
                // SyncQueueRecord uses.
                children += type == 3 ? 1 : 0;
                logs += type == 0 ? 1 : 0;
            }
        }
        assertEquals(1, children);
        assertEquals(2, logs);
    }

    @Test
    public void loginOnASecondInstallGetsTheChildrenAndLogs() throws Exception {
        TestSupport.addChild("Ada", 30);
        db().addManualEntry(TestSupport.log(2, 90));
        db().addManualEntry(TestSupport.log(8, 30));
        TestSupport.addChild("Bo", 400);
        db().addManualEntry(TestSupport.log(16, 20));
        createAccount("ada@example.com");

        // null starts a fresh, empty install. The saved data of the creating install is dropped,
        // since this test never goes back to it.
        switchInstall(null);
        login("ada@example.com", "secret");

        assertEquals(3, new SyncManager(ctx()).getAccountStatus());
        ChildRecord ada = child("Ada"), bo = child("Bo");
        assertEquals(2, db().getAllChildren().length);
        assertEquals(2, logCount(ada));
        assertEquals(1, logCount(bo));
    }

    @Test
    public void changesTravelBothWays() throws Exception {
        TestSupport.addChild("Ada", 30);
        db().addManualEntry(TestSupport.log(2, 90));
        createAccount("ada@example.com");
        Install first = switchInstall(null);
        login("ada@example.com", "secret");
        // first keeps the install that created the account, and second keeps the one that logged
        // in. This call restores first, so the edits below happen there.
        Install second = switchInstall(first);

        // On the first install: a new log, a deleted log, a trial, a medication and a sleep timer.
        db().addManualEntry(TestSupport.log(8, 10));
        // settle waits while SyncManager.syncInProgress is set, so each step starts with no sync
        // running.
        settle();
        db().removeEntry(onlyLog(child("Ada"), 2), false);
        settle();
        // 2 * 86400000 ms puts the trial start two days back. The later Date equality needs the
        // exact millisecond to survive the sync.
        Date trial = new Date(System.currentTimeMillis() - 2 * 86400000L);
        UpgradeManager.getInstance(ctx()).setTrialStartDate(trial);
        MedicationManager meds = new MedicationManager(ctx());
        meds.addMedication(new MedicationManager.Medication("Vitamin D", 24f, null, "1 drop"));
        settle();
        // 600000 ms is ten minutes before now.
        Date asleep = new Date(System.currentTimeMillis() - 600000L);
        new SleepTimerManager(ctx()).startSleepTimer(asleep, "nap", child("Ada"), true, new Date());
        settle();
        // An explicit sync runs before the switch, so the server holds these changes when the
        // second install syncs.
        new SyncManager(ctx()).startAsyncSync();
        settle();

        switchInstall(second);
        new SyncManager(ctx()).startAsyncSync();
        settle();
        ChildRecord ada = child("Ada");
        // Of this install's logs, the deleted one is gone and the new one has arrived, leaving
        // one.
        assertEquals(1, logCount(ada));
        assertNotNull(onlyLog(ada, 8));
        assertEquals(trial, UpgradeManager.getInstance(ctx()).getTrialStartDate());
        List<?> medications = new MedicationManager(ctx()).getMedications();
        assertEquals(1, medications.size());
        assertEquals("Vitamin D", ((MedicationManager.Medication) medications.get(0)).name);
        assertEquals(asleep, new SleepTimerManager(ctx()).getStartDate(ada));

        // And back: a log added on the second install shows on the first.
        db().addManualEntry(TestSupport.log(16, 5));
        settle();
        switchInstall(first);
        new SyncManager(ctx()).startAsyncSync();
        settle();
        // The first install already had the type 8 log, so the one added on the second install
        // makes two.
        assertEquals(2, logCount(child("Ada")));
        assertNotNull(onlyLog(child("Ada"), 16));
    }

    @Test
    public void syncScreenShowsTheAccountAndChangesItsEmail() throws Exception {
        TestSupport.addChild("Ada", 30);
        db().addManualEntry(TestSupport.log(2, 90));
        createAccount("ada@example.com");
        ActivityController<SyncScreen> controller = Robolectric.buildActivity(SyncScreen.class).setup();
        SyncScreen screen = controller.get();
        settle();
        db().removeEntry(onlyLog(child("Ada"), 2), true); // a batch delete: queued for the next sync
        // The screen is paused and resumed after the removal, and the counts checked below must
        // reflect that removal.
        controller.pause().resume();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.statusSection).getVisibility());
        assertEquals("ada@example.com", text(screen, R.id.accountUsername));
        assertEquals("ACTIVE", text(screen, R.id.accountStatus));
        // lastSync is stored as text with milliseconds and a zone offset. The screen shows it in
        // the device's default date-time format.
        Date lastSync = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(prefs().getString("lastSync", null));
        assertEquals(DateFormat.getDateTimeInstance().format(lastSync), text(screen, R.id.lastSyncDate));
        assertEquals("1 log(s) waiting to upload", text(screen, R.id.logsToUpload));

        // The malformed address gets an immediate dialog, while the valid one needs the server,
        // hence the wait.
        changeEmailTo(screen, "ada at example");
        assertEquals("Email not Valid", title());
        changeEmailTo(screen, "bo@example.com");
        await(() -> "Email Address Updated".equals(title()));
        assertEquals("bo@example.com", text(screen, R.id.accountUsername));

        click(screen, "Reset Password");
        await(() -> "Password Reset Sent".equals(title()));
        // The confirmation names the changed address, which shows the reset went to the new email.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("bo@example.com"));
    }

    @Test
    public void backgroundSyncRunsThePeriodicWork() throws Exception {
        TestSupport.addChild("Ada", 30);
        db().addManualEntry(TestSupport.log(2, 90));
        createAccount("ada@example.com");
        db().removeEntry(onlyLog(child("Ada"), 2), true); // a batch delete: queued for the next sync
        // Kept to prove that the periodic work ran a sync that replaced this value.
        String lastSync = prefs().getString("lastSync", null);
        startWorkManager();

        new SyncManager(ctx()).scheduleBackgroundSync(60);

        // Exactly one unit of work is queued under the unique name BackgroundSync. await then
        // expects it to upload the queued removal within the polling deadline.
        List<WorkInfo> work = WorkManager.getInstance(ctx()).getWorkInfosForUniqueWork("BackgroundSync").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        await(() -> new SyncManager(ctx()).getPendingCount() == 0);
        assertFalse(lastSync.equals(prefs().getString("lastSync", null)));
    }

    @Test
    public void aBackgroundSyncWithoutAnAccountLeavesAccountCreationFree() {
        TestSupport.addChild("Ada", 30);
        // With no account, the blocking sync returns -1. Creating the account afterwards must
        // still succeed.
        assertEquals(-1, new SyncManager(ctx()).performBlockingSync());
        createAccount("ada@example.com");
    }

    @Test
    public void wrongPasswordShowsTheClients401Dialog() throws Exception {
        TestSupport.addChild("Ada", 30);
        createAccount("ada@example.com");
        switchInstall(null);

        Activity screen = submit(SyncScreenLoginActivity.class, "ada@example.com", "wrong");

        // A rejected password keeps the login screen open and leaves the account unconnected.
        assertEquals("Password Incorrect", title());
        assertFalse(screen.isFinishing());
        assertEquals(0, new SyncManager(ctx()).getAccountStatus());
    }

    @Test
    public void emailInUseAndUnknownAccountShowTheClientsDialogs() throws Exception {
        TestSupport.addChild("Ada", 30);
        createAccount("ada@example.com");
        switchInstall(null);

        // Each rejected submit leaves its screen open, with the server's reason as the dialog
        // title.
        assertFalse(submit(SyncScreenCreateActivity.class, "ada@example.com", "other").isFinishing());
        assertEquals("Email address already registered", title());
        assertFalse(submit(SyncScreenLoginActivity.class, "bo@example.com", "secret").isFinishing());
        assertEquals("Account Not Found", title());
        assertEquals(0, new SyncManager(ctx()).getAccountStatus());
    }

    // ---- the app as a user drives it ----

    private void createAccount(String email) {
        // A screen that finishes means the account connected, while failures keep it open.
        assertTrue(submit(SyncScreenCreateActivity.class, email, "secret").isFinishing());
    }

    private void login(String email, String password) {
        assertTrue(submit(SyncScreenLoginActivity.class, email, password).isFinishing());
    }

    /** Fills in the create or login screen, confirms, and waits until its progress dialog closes. */
    private static Activity submit(Class<? extends Activity> screenClass, String email, String password) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).setup();
        Activity screen = controller.get();
        settle();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // The two screens share field ids and differ only in their button label.
        click(screen, screenClass == SyncScreenLoginActivity.class ? "Connect Account" : "Create Account");
        assertEquals("Important!", title());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the confirm start the background connection and show its
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The user switches to another app and back while the account connects.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = null;
        // Keeps the last ProgressDialog shown, which is the one created by this submit. The code
        // expects one to exist.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog) progress = dialog;
        // Copied into an effectively final variable so the lambda can capture it.
        Dialog shown = progress;
        await(() -> !shown.isShowing());
        return screen;
    }

    private void changeEmailTo(SyncScreen screen, String email) {
        click(screen, "Change Email");
        // The change-email dialog's content view is the EditText itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android starts the manifest's InitializationProvider before the app; Robolectric does not. */
    private static void startWorkManager() {
        if (!WorkManager.isInitialized()) Robolectric.setupContentProvider(InitializationProvider.class);
    }

    private static void click(Activity activity, String label) {
        Button button = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String label) {
        // A depth-first search that returns the first Button, in child order, whose text equals
        // label exactly.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when no dialog has been shown. The latest dialog may come from an
        // earlier step, so any wait for a new title compares the text inside await.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Waits for the background sync threads, letting the main looper (and its clock) run meanwhile. */
    private static void await(BooleanSupplier done) {
        // Fails after 60 s of real time. Each round advances the main looper's clock by 100 ms so
        // that delayed posts fire, and sleeps 20 ms so the sync threads get real time. The final
        // idle runs whatever they posted last.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        await(() -> !SyncManager.syncInProgress);
    }

    // ---- what the app holds ----

    private static Context ctx() {
        return TestSupport.context();
    }

    private static FeedDatabase db() {
        return FeedDatabase.getInstance(ctx());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx());
    }

    private static ChildRecord child(String name) {
        for (ChildRecord child : db().getAllChildren())
            if (child.name.equals(name)) return child;
        throw new AssertionError("no child " + name);
    }

    /**
     * The cursor is closed before returning, so repeated counts do not leave cursors open.
     */
    private static int logCount(ChildRecord child) {
        Cursor c = db().queryChildLogs(child.id, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the last row of that type in cursor order, or null when the child has none.
     */
    private static LogEntry onlyLog(ChildRecord child, int logType) {
        Cursor c = db().queryChildLogs(child.id, null);
        LogEntry found = null;
        while (c.moveToNext()) {
            LogEntry entry = new LogEntry(c);
            if (entry.logType == logType) found = entry;
        }
        c.close();
        return found;
    }

    private JSONObject get(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole response
        // body as one token.
        try (Scanner in = new Scanner(new URL(base + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    // ---- two installs in one test: each one's databases and preferences ----

    private static class Install {
        /**
         * One install's state: the bytes of each database file by name, and the entries of each
         * SharedPreferences file by file name.
         */
        final Map<String, byte[]> databases = new HashMap<>();
        final Map<String, Map<String, ?>> prefs = new HashMap<>();
    }

    /** Keeps this install's data aside and clears it, then brings back 'next' (null: a new install). */
    private Install switchInstall(Install next) throws Exception {
        // Settling first keeps a running sync from writing while files are copied and deleted.
        settle();
        Context ctx = ctx();
        Install saved = new Install();
        // The preference files to move are the default ones, Medications, the sleep timer state,
        // one per child id, and every file on disk. next's files are included too, so their stale
        // values are cleared before restoring.
        Set<String> names = new HashSet<>(Arrays.asList(ctx.getPackageName() + "_preferences", "Medications", "SleepTimerManagerState"));
        for (ChildRecord child : db().getAllChildren()) names.add(String.valueOf(child.id));
        String[] files = new File(ctx.getApplicationInfo().dataDir, "shared_prefs").list();
        // list returns null when the shared_prefs folder does not exist.
        for (String file : files == null ? new String[0] : files) names.add(file.replace(".xml", ""));
        if (next != null) names.addAll(next.prefs.keySet());
        for (String name : names) {
            SharedPreferences p = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            saved.prefs.put(name, new HashMap<>(p.getAll()));
            // commit writes synchronously, so each file is empty before the databases are touched.
            p.edit().clear().commit();
        }
        // Both helpers are closed so their database files can be read whole and then deleted.
        closeHelper("sysavex.db.FeedDatabase$DatabaseOpenHelper");
        closeHelper("app.analytics.SyncManager$SyncDbHelper");
        TestSupport.reset();
        for (String name : ctx.databaseList()) {
            File f = ctx.getDatabasePath(name);
            saved.databases.put(name, Files.readAllBytes(f.toPath()));
            // The delete must succeed, or the next install would start with this install's data.
            assertTrue(f.delete());
        }
        if (next != null) {
            for (Map.Entry<String, byte[]> db : next.databases.entrySet())
                Files.write(ctx.getDatabasePath(db.getKey()).toPath(), db.getValue());
            for (Map.Entry<String, Map<String, ?>> pref : next.prefs.entrySet()) {
                SharedPreferences.Editor edit = ctx.getSharedPreferences(pref.getKey(), Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, ?> value : pref.getValue().entrySet()) {
                    Object v = value.getValue();
                    // Only these five types are put back; a value of any other type, such as a
                    // string set, is left out.
                    if (v instanceof String) edit.putString(value.getKey(), (String) v);
                    else if (v instanceof Integer) edit.putInt(value.getKey(), (Integer) v);
                    else if (v instanceof Long) edit.putLong(value.getKey(), (Long) v);
                    else if (v instanceof Boolean) edit.putBoolean(value.getKey(), (Boolean) v);
                    else if (v instanceof Float) edit.putFloat(value.getKey(), (Float) v);
                }
                edit.commit();
            }
        }
        // Clearing wiped the server address from the default preferences, so it is written back
        // for every install.
        prefs().edit().putString("sync_server", base).commit();
        return saved;
    }

    private static void closeHelper(String className) throws Exception {
        // Reads the private static instance field, where null means the helper was never opened in
        // this install.
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField("instance");
        f.setAccessible(true);
        Object helper = f.get(null);
        if (helper != null) ((android.database.sqlite.SQLiteOpenHelper) helper).close();
    }
}

/*
 * Drives MainScreen under Robolectric to check three things that come from its shared base: a
 * launch counter and a server sync on each return to the foreground, the release of a broadcast
 * receiver when a screen finishes, and dark mode switched by a light sensor. Each test starts from
 * TestSupport.reset with one child added. The sync test also starts a separate sync server
 * process, which tearDown destroys. awaitSyncs polls that server's log file while idling the main
 * looper, so that work posted back to the UI thread can finish between checks.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What every screen does through BaseActivity, seen on MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Handle on the sync server process; only the sync test sets it, so it stays null in the other
     * tests and tearDown skips it.
     */
    private Process server;

    @Before
    public void setUp() {
        // The reset runs before each test, so the child is added again on every run instead of
        // piling up across tests.
        TestSupport.reset();
        TestSupport.addChild("Ada", 30);
    }

    @After
    public void tearDown() {
        // Destroying the process here runs even when an assertion fails partway through the sync
        // test, so the server does not keep running after that test.
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Sends json as a POST body and returns the first line of the reply. setDoOutput(true) is what
     * makes HttpURLConnection send a POST instead of a GET. Any status other than 200 fails the
     * test before the body is read.
     */
    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = c.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            // Only one line is read, so the server's reply is expected to be a JSON object on a
            // single line.
            return in.readLine();
        }
    }

    @Test
    public void comingToTheForegroundSyncsAndCountsALaunchOnce() throws Exception {
        server = TestSupport.startSyncServer();
        // base is joined directly to "account" on the next line, so the address held in
        // sync_server must end with a slash.
        String base = PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("sync_server", null);
        String reply = post(base + "account", "{\"username\":\"ada@example.org\",\"password\":\"pw\",\"clientLevel\":710}");
        // The _id of the new account is stored in the sync_ preferences along with the credentials
        // and a status of 1. The same id is what awaitSyncs later counts in the server log's lock
        // requests.
        String accountId = new org.json.JSONObject(reply).getString("_id");
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("sync_account", accountId).putString("sync_username", "ada@example.org")
                .putString("sync_password", "pw").putInt("sync_account_status", 1).commit();

        // as androidx.startup does on a device; its workers never run here
        WorkManager.initialize(TestSupport.context(), new Configuration.Builder().setExecutor(work -> { }).build());
        // setup runs create, start and resume, so this is the first entry to the foreground:
        // launch_count becomes 1 and exactly one sync is awaited.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        SharedPreferences rater = TestSupport.context().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        assertEquals(1, rater.getLong("launch_count", 0));
        awaitSyncs(1, accountId);
        // A second screen on top is no new foreground entry; leaving and coming back is.
        ActivityController<MainScreen> second = Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(1, rater.getLong("launch_count", 0));
        // Both screens stop before the first one starts again, so the app is fully in the
        // background. Restarting the first screen then counts launch 2 and triggers sync 2.
        second.pause().stop();
        controller.pause().stop();
        controller.start().resume();
        assertEquals(2, rater.getLong("launch_count", 0));
        awaitSyncs(2, accountId);
        // after the first full sync, background sync is scheduled too
        assertEquals(1, WorkManager.getInstance(TestSupport.context()).getWorkInfosForUniqueWork("BackgroundSync").get().size());
    }

    @Test
    public void aScreenThatFinishesBeforeTheLastOneStopsLetsGoOfItsAdReceiver() {
        ActivityController<MainScreen> first = Robolectric.buildActivity(MainScreen.class).setup();
        // While one screen is up, exactly one receiver listens for SIGNIFICANT_EVENT.
        assertEquals(1, TestSupport.receivers("SIGNIFICANT_EVENT"));
        ActivityController<MainScreen> second = Robolectric.buildActivity(MainScreen.class).setup();
        first.get().finish();
        // The first screen is finished and destroyed while the second is still started, yet the
        // count must drop to 0, so the receiver is let go when the screen finishes, not when the
        // app leaves the foreground.
        first.pause().stop().destroy();
        assertEquals(0, TestSupport.receivers("SIGNIFICANT_EVENT"));
        second.pause().stop();
    }

    /**
     * Reads the whole log that the sync server writes to target/sync-server.log, a path relative
     * to the test run's working directory.
     */
    private static String serverLog() throws IOException {
        return new String(Files.readAllBytes(Paths.get("target/sync-server.log")), StandardCharsets.UTF_8);
    }

    /**
     * Polls every 50 ms, up to 400 times (about 20 s), until the log holds at least count
     * successful syncs. Between polls it idles the main looper so callbacks from the sync can run.
     * Splitting with limit -1 keeps trailing empty pieces, so the piece count is always
     * occurrences plus one: a log with two "POST /sync -> 200" lines splits into 3 pieces, which
     * ends the loop for count 2. Afterwards, both the lock requests for the account and the
     * successful syncs must number exactly count.
     */
    private void awaitSyncs(int count, String accountId) throws Exception {
        for (int i = 0; i < 400 && serverLog().split("POST /sync -> 200", -1).length <= count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String log = serverLog();
        assertEquals(log, count + 1, log.split("/account/" + accountId + "/lock", -1).length);
        assertEquals(log, count + 1, log.split("POST /sync -> 200", -1).length);
    }

    /** A MainScreen built on a device with a light sensor, and that sensor. */
    private static Sensor lightSensor(ActivityController<MainScreen> controller) {
        // The sensor is added between buildActivity and setup, so it is already on the device when
        // the screen's lifecycle runs.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors(controller.get())).addSensor(light);
        controller.setup();
        return light;
    }

    /**
     * The ShadowSensorManager behind this service is where the test adds sensors and sends
     * readings.
     */
    private static SensorManager sensors(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void lightSensorSwitchesDarkModeWhileAutoDarkModeIsOn() {
        // Built without setup so that lightSensor can add the sensor before create and resume run.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        Sensor light = lightSensor(controller);
        SensorManager sensors = sensors(controller.get());
        assertTrue(shadowOf(sensors).hasListener(controller.get(), light));

        // Readings fall and then rise. At 200 and 80 lux the app keeps following the system. At 10
        // lux it switches to night. Going back up to 80 lux does not undo that.
        float[][] readings = {{200}, {80}, {10}, {80}};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_YES};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, readings[i]).build());
            assertEquals("at " + readings[i][0] + " lux", modes[i], AppCompatDelegate.getDefaultNightMode());
        }
        // Pausing must unregister the screen from every sensor, not only from the light sensor.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(controller.get()));

        // With pref_auto_dark_mode off, a new screen on a device that has the sensor registers no
        // listener at all.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("pref_auto_dark_mode", false).commit();
        ActivityController<MainScreen> off = Robolectric.buildActivity(MainScreen.class);
        lightSensor(off);
        assertFalse(shadowOf(sensors(off.get())).hasListener(off.get()));
    }
}

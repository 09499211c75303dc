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
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What every screen does through BaseActivity, seen on MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private Process server;
    private final StringBuffer serverLog = new StringBuffer();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.addChild("Ada", 30);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        forgetWorkManager();
    }

    /** WorkManager is a static singleton that would outlive this test's application. */
    private static void forgetWorkManager() {
        try {
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the sync server stand-in on a free port and returns its base URL. */
    private String startSyncServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/sync-server/SyncServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        assertTrue(out.readLine().contains("listening"));
        Thread reader = new Thread(() -> out.lines().forEach(line -> serverLog.append(line).append('\n')));
        reader.setDaemon(true);
        reader.start();
        return "http://127.0.0.1:" + port + "/";
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = c.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    @Test
    public void comingToTheForegroundSyncsAndCountsALaunchOnce() throws Exception {
        String base = startSyncServer();
        String reply = post(base + "account", "{\"username\":\"ada@example.org\",\"password\":\"pw\",\"clientLevel\":710}");
        String accountId = new org.json.JSONObject(reply).getString("_id");
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("sync_server", base)
                .putString("sync_account", accountId).putString("sync_username", "ada@example.org")
                .putString("sync_password", "pw").putInt("sync_account_status", 1).commit();

        // as androidx.startup does on a device; its workers never run here
        forgetWorkManager();
        WorkManager.initialize(TestSupport.context(), new Configuration.Builder().setExecutor(work -> { }).build());
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        SharedPreferences rater = TestSupport.context().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        assertEquals(1, rater.getLong("launch_count", 0));
        awaitSyncs(1, accountId);
        // A second screen on top is no new foreground entry; leaving and coming back is.
        ActivityController<MainScreen> second = Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(1, rater.getLong("launch_count", 0));
        second.pause().stop();
        controller.pause().stop();
        controller.start().resume();
        assertEquals(2, rater.getLong("launch_count", 0));
        awaitSyncs(2, accountId);
        // after the first full sync, background sync is scheduled too
        assertEquals(1, WorkManager.getInstance(TestSupport.context()).getWorkInfosForUniqueWork("BackgroundSync").get().size());
    }

    private void awaitSyncs(int count, String accountId) throws InterruptedException {
        for (int i = 0; i < 400 && serverLog.toString().split("POST /sync -> 200", -1).length <= count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String log = serverLog.toString();
        assertEquals(log, count + 1, log.split("/account/" + accountId + "/lock", -1).length);
        assertEquals(log, count + 1, log.split("POST /sync -> 200", -1).length);
    }

    /** A MainScreen built on a device with a light sensor, and that sensor. */
    private static Sensor lightSensor(ActivityController<MainScreen> controller) {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors(controller.get())).addSensor(light);
        controller.setup();
        return light;
    }

    private static SensorManager sensors(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void lightSensorSwitchesDarkModeWhileAutoDarkModeIsOn() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        Sensor light = lightSensor(controller);
        SensorManager sensors = sensors(controller.get());
        assertTrue(shadowOf(sensors).hasListener(controller.get(), light));

        float[][] readings = {{200}, {80}, {10}, {80}};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_YES};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, readings[i]).build());
            assertEquals("at " + readings[i][0] + " lux", modes[i], AppCompatDelegate.getDefaultNightMode());
        }
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(controller.get()));

        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("pref_auto_dark_mode", false).commit();
        ActivityController<MainScreen> off = Robolectric.buildActivity(MainScreen.class);
        lightSensor(off);
        assertFalse(shadowOf(sensors(off.get())).hasListener(off.get()));
    }
}

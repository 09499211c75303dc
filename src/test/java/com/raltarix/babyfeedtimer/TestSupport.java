package com.raltarix.babyfeedtimer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/**
 * Shared test set-up. Robolectric gives each test a new application and data folder, but the
 * app's singletons are static and outlive a test, so every test starts by clearing them.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the static state that the app keeps between screens. */
    public static void reset() {
        set("sysavex.db.FeedDatabase", "instance", null);
        set("sysavex.db.FeedDatabase", "dbHelper", null);
        set("sysavex.db.FeedDatabase$DatabaseOpenHelper", "instance", null);
        set("app.analytics.SyncManager", "m_dbHelper", null);
        set("app.analytics.SyncManager$SyncDbHelper", "instance", null);
        set("app.analytics.SyncManager", "syncInProgress", false);
        set("app.analytics.UpgradeManager", "instance", null);
        set("com.revenuecat.purchases.Purchases", "sharedInstance", null);
        set("app.base.BaseActivity", "startedCount", 0);
        set("app.base.BaseActivity", "darkModeActive", true);
        set("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        set("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
        set("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
        set("androidx.appcompat.app.AppCompatDelegate", "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // screens of earlier tests would otherwise be recreated on a night mode change
        ((Collection<?>) get("androidx.appcompat.app.AppCompatDelegate", "sActivityDelegates")).clear();
    }

    /**
     * Starts the sync server stand-in on a free loopback port with the given extra arguments,
     * points the app at it and returns it once it accepts connections. Its request log goes to
     * target/sync-server.log.
     */
    public static Process startSyncServer(String... extra) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/sync-server/SyncServer.java", String.valueOf(port)));
        command.addAll(Arrays.asList(extra));
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/sync-server.log")).start();
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (IOException e) {
                if (i > 600 || !server.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("sync_server", "http://127.0.0.1:" + port + "/").commit();
        return server;
    }

    /**
     * The one way to make the billing stand-in answer paid: a Purchases that lies among the tests
     * and reports the premium entitlement as active, and whose purchases succeed.
     */
    public static void answerPaid() {
        set("com.revenuecat.purchases.Purchases", "sharedInstance", new Purchases() {
            @Override
            protected CustomerInfo customerInfo() {
                return new CustomerInfo(new EntitlementInfos(Collections.singletonMap(
                        "sysavex_premium", new EntitlementInfo("sysavex_premium", true))));
            }

            @Override
            public void purchase(com.revenuecat.purchases.PurchaseParams params, PurchaseCallback callback) {
                callback.onCompleted(new StoreTransaction(), customerInfo());
            }
        });
    }

    /** Saves a child born the given number of days ago and makes it the current child. */
    public static ChildRecord addChild(String name, int daysOld) {
        ChildRecord child = new ChildRecord();
        child.name = name;
        child.dob = new Date(System.currentTimeMillis() - daysOld * 86400000L);
        child.timeBetween = 180;
        FeedDatabase.getInstance(context()).saveChild(child);
        new app.base.FeedPrefs(context()).setCurrentChild(child.id);
        return child;
    }

    /** A log of the given type that started minutesAgo minutes ago, not yet stored. */
    public static LogEntry log(int logType, int minutesAgo) {
        LogEntry entry = new LogEntry();
        entry.logType = logType;
        entry.entryDate = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        return entry;
    }

    /** The first view under root, depth first, that is a TextView showing exactly the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The child's one stored log, read back as the log list reads it. */
    public static LogEntry onlyLog(long childId) {
        Cursor c = FeedDatabase.getInstance(context()).queryChildLogs(childId, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        LogEntry log = new LogEntry(c);
        c.close();
        return log;
    }

    /** How many receivers are registered for the action with the app's LocalBroadcastManager. */
    public static int receivers(String action) {
        try {
            Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            List<?> registered = ((Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(context()))).get(action);
            return registered == null ? 0 : registered.size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String className, String field, Object value) {
        try {
            field(className, field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String className, String field) {
        try {
            return field(className, field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

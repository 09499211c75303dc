/*
 * Robolectric tests of MainScreen's More tab. Each row's click is checked by the intent it starts,
 * and the upgrade and rate rows are checked to hide once the app is paid. The support row is
 * checked by the debug report it writes to the cache directory and by the lines it logs. setUp
 * resets shared test state, adds one child so the app starts past first run, and stores More as
 * the starting tab. moreTab then builds the screen and empties the queue of started activities, so
 * each click reads back only the intent its own click started.
 */
package app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.TestSupport;
import com.raltarix.babyfeedtimer.viewcontrollers.ExportLogsScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.SettingsActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.SyncScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreScreenFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.addChild("Ada", 30);
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putString("pref_starting_tab", "More").apply();
    }

    /** MainScreen opened on the More tab, with the screens it started on the way cleared. */
    private Activity moreTab() {
        // setup() runs create, start and resume. Idling the main looper then runs the tasks those
        // steps posted, so the tab's views exist before the test looks them up.
        Activity activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Returns the intent the click started, taken off the queue of started activities, or null if
     * the click started none. Each call consumes one intent, so successive clicks are checked one
     * at a time.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsTarget() {
        // the rate row shows only once a rating is due
        TestSupport.context().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 8).apply();
        Activity activity = moreTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeButton).getVisibility());

        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.settingsButton).getComponent().getClassName());
        assertEquals(ExportLogsScreen.class.getName(), click(activity, R.id.exportLogsButton).getComponent().getClassName());
        assertEquals(SyncScreen.class.getName(), click(activity, R.id.syncButton).getComponent().getClassName());
        assertEquals(UpgradeScreen.class.getName(), click(activity, R.id.upgradeButton).getComponent().getClassName());

        // Share goes through a chooser: the intent actually sent is wrapped inside it as its
        // EXTRA_INTENT extra.
        Intent share = click(activity, R.id.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://try.vendor.example", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateButton).getVisibility());
        assertEquals("market://details?id=com.example.babyfeedtimer", click(activity, R.id.rateButton).getDataString());
        assertEquals("https://www.facebook.com/exampleapp/", click(activity, R.id.facebook_like).getDataString());
    }

    @Test
    public void upgradeAndRateRowsHideWhenNotWanted() {
        // After the paid answer both rows are GONE rather than INVISIBLE, so they take up no space
        // in the layout.
        TestSupport.answerPaid();
        Activity activity = moreTab();
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rateButton).getVisibility());
    }

    @Test
    public void supportHandsTheDebugReportToZendesk() throws Exception {
        Activity activity = moreTab();
        // Clearing earlier log output makes get(0) below the first line logged under that tag
        // after this click.
        ShadowLog.clear();
        activity.findViewById(R.id.supportButton).performClick();

        // The report is expected as debug.txt directly under the activity's cache directory. Its
        // exact path is then matched in the files list that was logged.
        File report = new File(activity.getCacheDir(), "debug.txt");
        String text = new String(Files.readAllBytes(report.toPath()));
        assertTrue(text, text.startsWith("App Version: "));
        assertTrue(text, text.contains("full version: No\nfree version: No\ntrial expires: "));
        assertTrue(text, text.contains("Sync Status: Inactive\n"));

        String logged = ShadowLog.getLogsForTag("Zendesk").get(0).msg;
        assertTrue(logged, logged.contains("help center categories=[200022452]"));
        assertTrue(logged, logged.contains("request subject=Android Issue - Baby Feed Timer tags=[baby_feed_timer] files=["
                + report.getPath() + "]"));
    }
}

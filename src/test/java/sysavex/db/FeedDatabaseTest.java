/*
 * Tests FeedDatabase under Robolectric by writing through its public methods and reading the
 * results back, often through TestSupport.onlyLog. Before each test, setUp resets TestSupport,
 * takes the database singleton and adds one child, which owns the logs created later. The tests
 * cover four paths: a log is stored, read back and removed; two breast feeds are merged into one
 * log while a diaper log is refused; a child record is saved and read back; and per-child settings
 * in SharedPreferences are moved into child records.
 */
package sysavex.db;

import static com.raltarix.babyfeedtimer.TestSupport.onlyLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.raltarix.babyfeedtimer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedDatabaseTest {
    private FeedDatabase db;
    private ChildRecord child;

    @Before
    public void setUp() {
        TestSupport.reset();
        db = FeedDatabase.getInstance(TestSupport.context());
        // The log entries built later never set owningChild, yet the first test expects it to
        // equal child.id, so TestSupport ties new logs to this child.
        child = TestSupport.addChild("Ada", 30);
    }

    @Test
    public void storedLogIsReadBackAndRemoved() {
        LogEntry bottle = TestSupport.log(2, 30);
        bottle.amount = 120;
        bottle.milkType = 2;
        bottle.notes = "";
        // The end is 15 * 60000 = 900000 ms after the start, and the stored duration must be 900,
        // so the database derives it in seconds from endDate minus entryDate.
        bottle.endDate = new Date(bottle.entryDate.getTime() + 15 * 60000L);
        db.addManualEntry(bottle);

        LogEntry stored = onlyLog(child.id);
        assertEquals(2, stored.logType);
        assertEquals(120f, stored.amount, 0.01);
        assertEquals(2, stored.milkType);
        assertEquals(child.id, stored.owningChild);
        // Dates are compared in whole minutes (ms / 60000), so any loss of seconds in storage
        // still passes.
        assertEquals(bottle.entryDate.getTime() / 60000, stored.entryDate.getTime() / 60000);
        assertEquals(900, stored.duration);
        assertNull("empty notes are stored as NULL", stored.notes);

        db.removeEntry(stored, false);
        // After removal the child's log query must return no rows; the cursor is closed here
        // because nothing else releases it.
        Cursor c = db.queryChildLogs(child.id, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void mergeJoinsBreastFeedsAndRefusesDiapers() {
        LogEntry left = TestSupport.log(1, 60);
        left.breast = 0;
        left.duration = 300;
        left.endDate = new Date(left.entryDate.getTime() + 300000L);
        db.addManualEntry(left);
        LogEntry right = TestSupport.log(1, 50);
        right.breast = 1;
        right.duration = 600;
        right.endDate = new Date(right.entryDate.getTime() + 600000L);
        db.addManualEntry(right);

        // The left entry (breast 0, 300 s) comes first in the array and the right entry (breast 1,
        // 600 s) second. The merged log must have breast 2, keep 300 in duration and 600 in
        // durationRight, set lastBreast to 1 and take its start minute from the left entry.
        assertTrue(db.mergeEntries(new LogEntry[]{left, right}));
        LogEntry merged = onlyLog(child.id);
        assertEquals(2, merged.breast);
        assertEquals(300, merged.duration);
        assertEquals(600, merged.durationRight);
        assertEquals(1, merged.lastBreast);
        assertEquals(left.entryDate.getTime() / 60000, merged.entryDate.getTime() / 60000);

        LogEntry diaper = TestSupport.log(8, 10);
        diaper.diaper = 1;
        db.addManualEntry(diaper);
        // A log of type 8 with diaper set makes mergeEntries return false instead of merging.
        assertFalse(db.mergeEntries(new LogEntry[]{merged, diaper}));
    }

    @Test
    public void savedChildComesBackWithItsDetails() {
        ChildRecord baby = new ChildRecord();
        baby.name = "Bo";
        // A fixed epoch time lets dob be compared to the exact millisecond, unlike the
        // minute-level check on log dates.
        baby.dob = new Date(1700000000000L);
        baby.picURL = "content://pictures/bo.jpg";
        long id = db.saveChild(baby);

        ChildRecord read = db.getChild(id);
        assertEquals("Bo", read.name);
        assertEquals(1700000000000L, read.dob.getTime());
        assertEquals("content://pictures/bo.jpg", read.picURL);
    }

    @Test
    public void settingsOfTheOlderVersionMoveIntoEveryChild() {
        ChildRecord bo = TestSupport.addChild("Bo", 10);
        for (ChildRecord baby : new ChildRecord[]{child, bo}) {
            // Each child has its own preferences file, named "SysaVexPrefs" plus its id. The two
            // children get different values (150 and 120), so a migration that mixed up or shared
            // files would fail. commit() writes the value synchronously, so it is in place before
            // the migration runs.
            TestSupport.context().getSharedPreferences("SysaVexPrefs" + baby.id, Context.MODE_PRIVATE).edit()
                    .putInt("childsTimeBetweenFeeds", baby == child ? 150 : 120).commit();
        }
        db.migrateChildSettings();
        assertEquals(150, db.getChild(child.id).timeBetween);
        assertEquals(120, db.getChild(bo.id).timeBetween);
    }
}

/*
 * Robolectric tests of the record screen's unlink and clear actions. Before each test, the
 * database is emptied, a user is added and signed in with the watch address linked to the account,
 * and the activity opens on the record tab. confirm() taps an action and answers its dialog with
 * the positive button. Once the looper runs, the latest dialog is the result message. The tests
 * then check the DeviceManager connection, DeviceInfoManager links, Session fields and per-user
 * row counts.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.smarttemperature.R;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private static final String WATCH = "12:34:56:78:9A:BD";
    /**
     * Writable handle on the same database the managers use, so the row counts see their inserts.
     */
    private final SQLiteDatabase db = GoUpDB.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    private TabActivity activity;
    private User ann;

    /** Ann signed in, her watch linked to her account, the Record screen open. */
    @Before
    public void open() {
        // Starts from an empty database, so the counts only see what each test stores.
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        ann = new User(0, "Ann", 62);
        UserManager.getInstance().addUser(ann);
        // Links the watch address to the signed-in user before the screen opens.
        DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(WATCH, WatchStandIn.NAME, "M14-380D", 150, new Date(), "", ""), ann);
        Session.getInstance().setPreferenceUserID(ann.userID);
        // The preference user id must be set before loadUser() so the session loads this user.
        Session.getInstance().loadUser();
        DeviceManager.getInstance().setListener(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class)
                .putExtra("startFragment", TabActivity.StartFragment.RECORD.ordinal());
        activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        idle();
    }

    /** Taps the button and answers Yes; gives the message then shown. */
    private String confirm(int button) {
        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The confirmation dialog is replaced by the result dialog, whose message is returned.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private WatchStandIn connectedWatch() {
        WatchStandIn watch = new WatchStandIn();
        DeviceManager.getInstance().connectDevice(watch.device);
        idle();
        return watch;
    }

    private long rows(String table, User user) {
        // Counts only the rows whose user_id is the given user's id.
        return DatabaseUtils.queryNumEntries(db, table, "user_id = ?", new String[] { String.valueOf(user.userID) });
    }

    @Test
    public void unlinkEndsTheLinkAndUnlinkFromAccountAlsoForgetsTheDevice() {
        connectedWatch();
        assertEquals("The device was unlinked.", confirm(R.id.unlinkDeviceButton));
        assertFalse(DeviceManager.getInstance().isConnected());
        // A plain unlink disconnects but keeps the account's device link.
        assertNotNull(DeviceInfoManager.getInstance().getDeviceInfoByUser(ann));

        // The watch is connected again, since the previous unlink ended the connection.
        connectedWatch();
        assertEquals("The device was unlinked from the account.", confirm(R.id.unlinkDeviceToAccountButton));
        assertFalse(DeviceManager.getInstance().isConnected());
        // Unlinking from the account also removes the device record and the session's deviceInfo.
        assertNull(DeviceInfoManager.getInstance().getDeviceInfoByUser(ann));
        assertNull(Session.getInstance().deviceInfo);
    }

    @Test
    public void clearDeviceDataFindsConnectsAndLinksTheWatchThenClearsIt() {
        WatchStandIn watch = new WatchStandIn();
        // One day of data is placed on the watch, which is not connected beforehand.
        watch.days.add(new WatchStandIn.Day(new Date(), 9000, 6300, 410, 75));
        idle(); // the application binds BLEService

        // The clear action finds, connects and links the watch itself, then empties its days. It
        // stays connected, and connectionHost returns to UNKNOWN.
        assertEquals("Data was cleared successfully.", confirm(R.id.clearAllDeviceDatautton));
        assertTrue(watch.days.isEmpty());
        assertTrue(DeviceManager.getInstance().isConnected());
        assertEquals(Session.ConnectionHost.UNKNOWN, Session.getInstance().connectionHost);
    }

    @Test
    public void clearDeviceDataWithTheWatchOutOfRangeSaysNoDeviceFound() {
        // Bluetooth is on but no watch exists, so the search finds nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.findViewById(R.id.clearAllDeviceDatautton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Eleven seconds of looper time let the search time out and post its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals("No device found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Session.ConnectionHost.UNKNOWN, Session.getInstance().connectionHost);
    }

    @Test
    public void clearMyDataLeavesAnotherUsersData() {
        User bob = new User(0, "Bob", 80);
        UserManager.getInstance().addUser(bob);
        for (User user : new User[] { bob, ann }) {
            // The managers read the session user, so it is switched before each user's rows are
            // written.
            Session.getInstance().user = user;
            // The same packet is parsed for each user, giving each user one activity row.
            ActivityManager.getInstance().parse(new byte[] { 24, 3, 15, 0, 0x23, 0x28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xfa });
            SleepRecord sleep = new SleepRecord();
            sleep.startTime = new Date();
            sleep.values.add(2);
            SleepManager.getInstance().addSleepRecord(user.userID, sleep);
            RunManager.getInstance().addRunEntry(new Date(), new Date(), 0, 600, 0, 900, 1000, 60, 100, 120, 150, 140, 300, user.userID);
        }

        // Clearing "my data" removes only the session user's rows. The other user keeps one row in
        // each of the activity, sleep and run tables.
        assertEquals("Data was cleared successfully.", confirm(R.id.clearAllMyDataDatautton));
        for (String table : new String[] { "activity", "sleep", "run" }) {
            assertEquals(table, 0, rows(table, ann));
            assertEquals(table, 1, rows(table, bob));
        }
    }

    @Test
    public void clearAppDataEmptiesTheDatabase() {
        RunManager.getInstance().addRunEntry(new Date(), new Date(), 0, 600, 0, 900, 1000, 60, 100, 120, 150, 140, 300, ann.userID);

        assertEquals("Data was cleared successfully.", confirm(R.id.clearAllAppDataDatautton));
        // Every table in GoUpDB.TABLES must be empty afterwards, and the session has no user.
        for (String table : GoUpDB.TABLES) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        assertNull(Session.getInstance().user);
    }
}

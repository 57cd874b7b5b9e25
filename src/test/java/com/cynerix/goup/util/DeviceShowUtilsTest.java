/*
 * Walks DeviceShowUtils through the choices that follow picking the watch from the device list.
 * Setup discovers WatchStandIn, and pick selects it. answer checks each prompt's text and presses
 * a button, and assertConnected checks that connecting began with no prompt after it. The tests
 * cover three cases: a device stored for another user, an unknown device with a user signed in,
 * and an unknown device with nobody signed in.
 */
package com.cynerix.goup.util;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.smarttemperature.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** The prompts after a device is picked from the device list, with the watch stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public class DeviceShowUtilsTest
{
    private WatchStandIn watch;
    private Activity activity;
    private DeviceShowUtils utils;

    @Before
    public void start()
    {
        activity = Robolectric.setupActivity(Activity.class);
        // The database is emptied and the session cleared before anything is discovered, so no
        // device record or user carries over from another test.
        GoUpDB.getInstance(activity).clearDatabase();
        Session.getInstance().clearUserSession();
        idle(); // the application binds BLEService
        // The watch must exist before discoverAll so that it is in the list pick reads at index 0.
        watch = new WatchStandIn();
        DeviceManager.getInstance().discoverAll();
        idle();
        utils = new DeviceShowUtils(activity);
    }

    private void pick()
    {
        utils.createDeviceListDialogFragmentListener().onDeviceSelected(0);
        idle();
    }

    private void answer(int message, int button)
    {
        // The message is compared by its resource text, so each prompt must be the one expected at
        // that step. The idle after the click lets the next prompt or the connection run.
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void assertConnected()
    {
        assertEquals(watch.device, DeviceManager.getInstance().connectedDevice);
        // The cast fails if any other dialog came after the connecting one.
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog(); // no prompt after it
        assertEquals(activity.getString(R.string.connecting), shadowOf(dialog).getMessage().toString());
    }

    private User signIn(String name)
    {
        User user = new User(0, name, 60);
        UserManager.getInstance().addUser(user);
        Session.getInstance().setPreferenceUserID(user.userID);
        // loadUser is needed after setting the preference, so that Session.user becomes this user
        // rather than the previous one.
        Session.getInstance().loadUser();
        return user;
    }

    @Test
    public void theDeviceOfAStoredUserSwitchesToThatUser()
    {
        User ann = signIn("Ann");
        DeviceInfoManager.getInstance().updateDeviceInfo(
                new DeviceInfo(watch.device.getAddress(), WatchStandIn.NAME, null, 0, new Date(), "", ""), ann);
        signIn("Bob");
        pick();
        assertConnected();
        // Ann owns the device record, so picking the device while Bob is signed in must switch the
        // session to Ann without going to sign-up.
        assertEquals(ann.userID, Session.getInstance().user.userID);
        assertFalse(utils.isGoToSignUp());
    }

    @Test
    public void anUnknownDeviceAsksTheSignedInUser()
    {
        User bob = signIn("Bob");
        Date start = new Date();
        // A run is stored for Bob and confirmed, so that its later deletion can be seen.
        RunManager.getInstance().addRunEntry(start, new Date(), 0, 60, 0, 100, 150, 10, 90, 100, 150, 140, 0, bob.userID);
        assertTrue(RunManager.getInstance().getRunID(start) > 0);
        pick();
        // This sequence of buttons, negative and then positive twice, must leave Bob signed in
        // with his run deleted.
        answer(R.string.c2_new_device_found, DialogInterface.BUTTON_NEGATIVE);
        answer(R.string.c2_data_with_the_new_device, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.c2_clear_data_before_upgrade, DialogInterface.BUTTON_POSITIVE);
        assertConnected();
        assertEquals(-1, RunManager.getInstance().getRunID(start));
        assertEquals(bob.userID, Session.getInstance().user.userID);
        assertFalse(utils.isGoToSignUp());

        // Picking again still brings up the new-device prompt. Accepting it this time must clear
        // the session's user and settings and lead to sign-up.
        pick();
        answer(R.string.c2_new_device_found, DialogInterface.BUTTON_POSITIVE);
        assertConnected();
        assertTrue(utils.isGoToSignUp());
        assertNull(Session.getInstance().user);
        assertNull(Session.getInstance().settings);
    }

    @Test
    public void anUnknownDeviceWithNobodySignedInGoesOnToSignUp()
    {
        // With nobody signed in, there is no prompt at all.
        pick();
        assertConnected();
        assertTrue(utils.isGoToSignUp());
        assertNull(Session.getInstance().user);
    }
}

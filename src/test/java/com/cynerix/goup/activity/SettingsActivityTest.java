/*
 * Follows the menu from TabActivity to SettingsActivity and on to UserActivity, checking each
 * started intent and the signed-in user's profile. A second test checks that a SettingsActivity
 * that is recreated, sent back and destroyed leaves the application's Bluetooth-state receivers
 * and bound service connections at their starting counts.
 */
package com.cynerix.goup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.model.User;
import com.cynerix.smarttemperature.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    @Test
    public void theMenusSettingsPageLeadsToTheUsersProfileAndBack()
    {
        User ann = TestSupport.signIn("Ann", 62);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.onShowMenu();
        // The item index is the SETTINGS ordinal, so the menu order must follow the StartFragment
        // order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(TabActivity.StartFragment.SETTINGS.ordinal());

        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once, in order.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.nextButton).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("Ann", ((TextView) user.findViewById(R.id.nameTextView)).getText().toString());
        // The weight of 62 given at sign-in shows with one decimal and the unit.
        assertEquals("62.0 kg", ((TextView) user.findViewById(R.id.weightTextView)).getText().toString());
        user.findViewById(R.id.previousButton).performClick();
        assertTrue(user.isFinishing());
    }

    @Test
    public void theSettingsPageTurnedAndClosedLeavesNoReceiverNorServiceConnection()
    {
        TestSupport.signIn("Ann", 62);
        Application app = RuntimeEnvironment.getApplication();
        Intent bluetooth = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The counts are taken before the page opens because the application registers and binds
        // on its own; only the page's change is measured.
        int receivers = shadowOf(app).getReceiversForIntent(bluetooth).size();
        int connections = shadowOf(app).getBoundServiceConnections().size();

        // recreate() destroys the first instance and builds a second, so both must release what
        // they registered.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate();
        settings.get().findViewById(R.id.previousButton).performClick();
        settings.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(bluetooth).size());
        assertEquals(connections, shadowOf(app).getBoundServiceConnections().size());
    }
}

package com.cynerix.goup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.model.User;
import com.cynerix.smarttemperature.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(TabActivity.StartFragment.SETTINGS.ordinal());

        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.nextButton).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("Ann", ((TextView) user.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("62.0 kg", ((TextView) user.findViewById(R.id.weightTextView)).getText().toString());
        user.findViewById(R.id.previousButton).performClick();
        assertTrue(user.isFinishing());
    }
}

/*
 * Drives the app's first run under Robolectric. NewFirstTimeActivity runs with WatchStandIn, then
 * SignUpActivity runs against an AccountServer that RegistrationManager.server points at. Each
 * test starts from an empty database and session with a new server, and AsyncTask work runs at
 * once. click and type act on the activity held in screen, which signUp replaces with a new
 * SignUpActivity. Outcomes are read from the latest alert dialog, the next started activity and
 * the server's own records.
 */
package com.cynerix.goup.activity;

import static com.cynerix.goup.TestSupport.idle;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.signup.RegistrationManager;
import com.cynerix.goup.stub.AccountServer;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.smarttemperature.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Date;

/** The watch's start: NewFirstTimeActivity with the watch stand-in, SignUpActivity with the account server. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest
{
    /**
     * The name onSignUp should give for calling code 44 and national number 7700900123, that is
     * "+" + "44" + "7700900123".
     */
    private static final String PHONE = "+447700900123";
    private AccountServer server;
    private WatchStandIn watch;
    private NewFirstTimeActivity first;
    /**
     * The activity that click, type and the asserts work on. It starts as first and is replaced by
     * each signUp.
     */
    private Activity screen;

    @Before
    public void start() throws Exception
    {
        // Clears what earlier tests stored, so every test starts with no users, no devices and no
        // signed-in session.
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        Session.getInstance().clearUserSession();
        server = new AccountServer(0);
        server.start();
        // Points RegistrationManager's static server address at this test's server;
        // aRequestThatFailsIsToldAsFailed changes it again.
        RegistrationManager.server = server.getBaseUrl();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the requests run as they are made
        idle(); // the application binds BLEService
        watch = new WatchStandIn();
        first = Robolectric.setupActivity(NewFirstTimeActivity.class);
        screen = first;
    }

    @After
    public void stop()
    {
        // Stopped after each test, although a test may already have stopped it.
        server.stop();
    }

    private void click(int button)
    {
        screen.findViewById(button).performClick();
        // Runs what the click posted to the main looper, such as dialogs and started activities,
        // before the test asserts.
        idle();
    }

    private void type(int field, String text)
    {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private void assertAlert(int message)
    {
        // This reads the latest dialog ever shown, so an old alert would still pass if no new one
        // opened; that is why aRequestThatFailsIsToldAsFailed resets between steps.
        assertEquals(screen.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The tabs were opened at HOME; returns the session's user. */
    private User assertTabs()
    {
        // Each call takes the next started activity off the queue, so one call checks one start.
        // HOME must be in the "startFragment" extra.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TabActivity.StartFragment.HOME.ordinal(), intent.getIntExtra("startFragment", -1));
        return Session.getInstance().user;
    }

    /** A new sign-up screen, on the page behind the button. */
    private void signUp(Intent intent, int button)
    {
        // A null intent opens the sign-up screen directly, without coming from a watch pick.
        screen = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        click(button);
    }

    @Test
    public void theWatchOfAKnownUserOpensTheTabs()
    {
        User ann = new User(0, "Ann", 62);
        UserManager.getInstance().addUser(ann);
        // Linking the watch's address to Ann makes it a known watch, so with Ann signed in
        // iHaveButton goes straight to the tabs.
        DeviceInfoManager.getInstance().updateDeviceInfo(
                new DeviceInfo(watch.device.getAddress(), WatchStandIn.NAME, null, 0, new Date(), "", ""), ann);
        Session.getInstance().setPreferenceUserID(ann.userID);
        Session.getInstance().loadUser();
        click(R.id.iHaveButton);
        assertEquals(ann.userID, assertTabs().userID);
    }

    @Test
    public void anUnknownWatchIsPickedSignedUpByEmailAndLinked()
    {
        click(R.id.iHaveButton);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the poll offers the watch
        // Accepts the offer, then picks the first device in the next dialog. The sign-up screen is
        // then started for a result from first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        IntentForResult started = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), started.intent.getComponent().getClassName());

        signUp(started.intent, R.id.emailSignUpButton);
        // The test expects this address to fail emailValidation; email() then alerts, and the
        // click sends nothing.
        type(R.id.emailEditText, "ann@example");
        click(R.id.confirmButton);
        assertAlert(R.string.invalid_email);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "secret");
        click(R.id.confirmButton);
        // The account's user is named by its address, and the watch picked earlier is now linked
        // to that user.
        assertEquals("ann@example.com", assertTabs().name);
        assertEquals("ann@example.com", DeviceInfoManager.getInstance().getUserByDeviceID(watch.device.getAddress()).name);
        assertNotNull(server.userByEmail("ann@example.com"));
    }

    @Test
    public void withoutADeviceTheTabsOpenAndBackClosesTheManual()
    {
        click(R.id.useManualButton);
        // useManaulTAG is the tag the manual fragment is added under. Back removes it without
        // finishing the activity.
        assertNotNull(first.getFragmentManager().findFragmentByTag("useManaulTAG"));
        first.onBackPressed();
        idle();
        assertNull(first.getFragmentManager().findFragmentByTag("useManaulTAG"));
        assertFalse(first.isFinishing());
        click(R.id.iDontHaveButton);
        assertTabs();
    }

    @Test
    public void aPhoneSignsUpWithItsCodeAndLogsIn()
    {
        signUp(null, R.id.phoneSignUpButton);
        type(R.id.diquEditText, "44");
        type(R.id.phoneEditText, "7700 900-123");
        click(R.id.sendCodeButton);
        assertAlert(R.string.code_sent);
        String code = server.lastCode(PHONE);
        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // else 000000.
        type(R.id.codeEditText, code.equals("000000") ? "111111" : "000000");
        click(R.id.confirmButton);
        assertAlert(R.string.invalid_activation_code);
        // A wrong code must not create the account.
        assertNull(server.userByPhone(PHONE));
        type(R.id.codeEditText, code);
        click(R.id.confirmButton);
        assertEquals(PHONE, assertTabs().name);
        assertNotNull(server.userByPhone(PHONE));

        // Logging in with the number in international form must give the same name; lastCode then
        // returns the code for this second request.
        signUp(null, R.id.phoneLogInButton);
        type(R.id.diquEditText, "44");
        type(R.id.phoneEditText, "+44 7700 900123");
        click(R.id.sendCodeButton);
        assertAlert(R.string.code_sent);
        type(R.id.codeEditText, server.lastCode(PHONE));
        click(R.id.confirmButton);
        assertEquals(PHONE, assertTabs().name);
    }

    @Test
    public void aSecondEmailSignUpAndAWrongPasswordAreRefused()
    {
        // The account is made directly through the manager; with the synchronous executor it
        // exists before the screen opens.
        RegistrationManager.getInstance().signUpByEmail("ann@example.com", "secret");
        signUp(null, R.id.emailSignUpButton);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "other");
        click(R.id.confirmButton);
        assertAlert(R.string.email_has_been_used);

        signUp(null, R.id.emailLogInButton);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "wrong");
        click(R.id.confirmButton);
        assertAlert(R.string.incorrect_password);
        // Neither refusal may start an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSecondLogInWithOneAccountKeepsItsUser()
    {
        RegistrationManager.getInstance().signUpByEmail("ann@example.com", "secret");
        // A local user named by the address; the log-in must reuse it, so the IDs match.
        User ann = new User(0, "ann@example.com", 62); // stored by the first run, with its data
        UserManager.getInstance().addUser(ann);
        signUp(null, R.id.emailLogInButton);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "secret");
        click(R.id.confirmButton);
        assertEquals(ann.userID, assertTabs().userID);
    }

    @Test
    public void aRequestThatFailsIsToldAsFailed()
    {
        // This first case gets an error answer, while the later ones get no connection at all;
        // both must read as request_failed.
        RegistrationManager.server = server.getBaseUrl() + "/gone"; // every request answers 404
        signUp(null, R.id.emailLogInButton);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "secret");
        click(R.id.confirmButton);
        assertAlert(R.string.request_failed);

        RegistrationManager.server = server.getBaseUrl();
        server.stop(); // nothing answers
        // Clears the earlier request_failed alert, so the next assertAlert can only pass on a new
        // one.
        ShadowAlertDialog.reset();
        signUp(null, R.id.phoneSignUpButton);
        type(R.id.diquEditText, "44");
        type(R.id.phoneEditText, "7700 900-123");
        click(R.id.sendCodeButton);
        assertAlert(R.string.request_failed);
        ShadowAlertDialog.reset();
        signUp(null, R.id.emailSignUpButton);
        type(R.id.emailEditText, "ann@example.com");
        type(R.id.passwordEditText, "secret");
        click(R.id.confirmButton);
        assertAlert(R.string.request_failed);
        // No failed request may open the tabs.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

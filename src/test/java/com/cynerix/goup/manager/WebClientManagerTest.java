/*
 * Sends WebClientManager's account requests to a local AccountServer stub and checks the JSON or
 * text each listener receives. It also checks WebUserManager's stored mapping between local and
 * web user IDs. Before each test the stub starts with port 0, RegistrationManager.server points at
 * it, and AsyncTask work runs inline. This lets ask drain the main looper and return the response
 * at once.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.User;
import com.cynerix.goup.model.WebUser;
import com.cynerix.goup.signup.RegistrationManager;
import com.cynerix.goup.stub.AccountServer;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WebClientManagerTest
{
    private static final String PHONE = "+447700900123", EMAIL = "ann@example.com";
    private final WebClientManager web = WebClientManager.getInstance();
    private AccountServer server;
    private boolean success;

    @Before
    public void start() throws Exception
    {
        server = new AccountServer(0);
        server.start();
        RegistrationManager.server = server.getBaseUrl();
        // With AsyncTask work run inline, the request has already finished when ask idles the main
        // looper to deliver the listener call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    /** Makes the request and gives the response its listener heard on the main thread. */
    private String ask(Consumer<WebClientListener> request)
    {
        // The array lets the lambda store the response; "not heard" stays if the listener never
        // runs.
        String[] heard = { "not heard" };
        request.accept((ok, response) -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            success = ok;
            heard[0] = response;
        });
        // Idling delivers the posted callback, whose listener asserts that it runs on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        return heard[0];
    }

    @Test
    public void eachRequestIsAnsweredByTheAccountServer() throws Exception
    {
        assertEquals("OK", ask(l -> web.requestActivationCode(PHONE, l)));
        // The activation code is read from the stub, since the response only says OK.
        String code = server.lastCode(PHONE);
        assertEquals("true", new JSONObject(ask(l -> web.validateActivationCode(PHONE, code, l))).getString("success"));
        assertEquals(1, new JSONObject(ask(l -> web.createUserByPhone(PHONE, code, l))).getInt("user_id"));

        int id = new JSONObject(ask(l -> web.createUserByEmail(EMAIL, "secret", l))).getInt("user_id");
        assertEquals(id, new JSONObject(ask(l -> web.getUserIDByEmail(EMAIL, "secret", l))).getInt("user_id"));
        // A wrong password gets result 0 instead of a user ID.
        assertEquals("{\"result\":\"0\"}", ask(l -> web.getUserIDByEmail(EMAIL, "wrong", l)));

        assertEquals("Ann", new JSONObject(ask(l -> web.updateUser(id, "{\"first_name\":\"Ann\"}", l))).getString("first_name"));
        assertEquals("Ann", server.user(id).getString("first_name"));
        assertEquals(EMAIL, new JSONObject(ask(l -> web.getUser(id, l))).getString("email"));

        // A known email succeeds and changes the stored password; an unknown email gives a null
        // response and success false.
        assertEquals("OK", ask(l -> web.resetEmailPassword(EMAIL, l)));
        assertTrue(success);
        assertNotEquals("secret", server.password(EMAIL));
        assertNull(ask(l -> web.resetEmailPassword("nobody@example.com", l)));
        assertFalse(success);
    }

    @Test
    public void aUsersWebIdIsSavedReplacedAndLookedUpBothWays()
    {
        // save replaces a user's previous web ID, so after Ann moves from 5 to 9, ID 5 maps to no
        // user (-1). A user never saved loads a WebUser whose ID is -1.
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        WebUserManager users = WebUserManager.getInstance();
        User ann = new User(1, "Ann", 60), bob = new User(2, "Bob", 80);
        users.save(new WebUser(5), ann);
        users.save(new WebUser(7), bob);
        assertEquals(5, users.load(ann).userID);
        assertEquals(2, users.getUserIDByWebUserID(7));
        users.save(new WebUser(9), ann);
        assertEquals(9, users.load(ann).userID);
        assertEquals(1, users.getUserIDByWebUserID(9));
        assertEquals(-1, users.getUserIDByWebUserID(5));
        assertEquals(-1, users.load(new User(3, "Cy", 70)).userID);
    }
}

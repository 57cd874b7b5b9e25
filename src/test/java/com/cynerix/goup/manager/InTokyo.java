/*
 * Base class for the manager tests. Before each test it runs this setup: it empties the database,
 * adds Ann, and sets the shared Session's user and zone. After each test it undoes the Session
 * changes.
 */
package com.cynerix.goup.manager;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.User;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The managers' tests: an empty database and Ann as the session's user, with the app's days in Tokyo. */
public abstract class InTokyo {
    protected static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    protected final Session session = Session.getInstance();
    protected User ann;

    @Before
    public void signInAnnInTokyo() {
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        ann = new User(0, "Ann", 60f);
        UserManager.getInstance().addUser(ann);
        session.user = ann;
        session.appTimeZone = TOKYO;
    }

    @After
    public void signOut() {
        session.user = null;
        // The Session is a single shared instance, so the zone must go back to the default, or
        // tests that don't extend this class would read days in Tokyo.
        session.appTimeZone = TimeZone.getDefault();
    }
}

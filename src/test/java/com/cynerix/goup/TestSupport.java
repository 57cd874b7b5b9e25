/*
 * Helpers for Robolectric tests: idle drains the paused main looper, and signIn resets the
 * database and makes one new user the session's user.
 */
package com.cynerix.goup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.User;

import org.robolectric.RuntimeEnvironment;

/** What many tests do: run the main looper's posted work, and sign a new user in. */
public class TestSupport {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Empties the database, stores a user of that name and weight and signs that user in. */
	public static User signIn(String name, int weight) {
		// Clearing first leaves this user the only one. The user ID is read after addUser, and it
		// is set on the Session before loadUser runs.
		GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
		User user = new User(0, name, weight);
		UserManager.getInstance().addUser(user);
		Session.getInstance().setPreferenceUserID(user.userID);
		Session.getInstance().loadUser();
		return user;
	}
}

/*
 * Shows the session user's name and weight, read once at creation, with a button that closes the
 * page.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.User;
import com.cynerix.smarttemperature.R;

/**
 * The settings wizard's page after SettingsActivity: the session user's profile. Previous goes
 * back.
 */
public class UserActivity extends Activity {

	public static final String TAG = "UserActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_user);

		User user = Session.getInstance().user;
		// With no user in the session, the views keep the layout's text.
		if (user != null) {
			((TextView) findViewById(R.id.nameTextView)).setText(user.name);
			((TextView) findViewById(R.id.weightTextView)).setText(getString(R.string.user_weight, user.weight));
		}
		findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish returns to the activity below this one without saving anything.
				finish();
			}
		});
	}
}

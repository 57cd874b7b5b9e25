/*
 * Drives sign-up. Pages replace one another in a single container, and onSignUp, called by a page,
 * turns the account name into the stored user and opens the tabs.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.signup.LoginMainFragment;
import com.cynerix.smarttemperature.R;

/**
 * Sign-up and log-in, opened when a linked device has no known user. It opens on LoginMainFragment
 * (phone or e-mail); each page it opens goes on the back stack. Once a page has signed up or
 * logged in, the user is stored, the device linked to it and the tabs opened.
 */
public class SignUpActivity extends Activity {
	public static final String TAG = "SignUpActivity";
	/** kg, for a new user until it is set */
	private static final float DEFAULT_WEIGHT = 70;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_sign_up);
		// On re-creation the fragment manager restores the page it was showing, so adding
		// LoginMainFragment again would stack a second copy.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.signUpContent, new LoginMainFragment()).commit();
	}

	public void showPage(Fragment page) {
		// The first page is not on the back stack, so Back from it closes the activity; Back from
		// a later page returns to the page before it.
		getFragmentManager().beginTransaction().replace(R.id.signUpContent, page).addToBackStack(null).commit();
	}

	/**
	 * The account (its phone number or e-mail address is name) is made or logged into: it becomes
	 * this phone's user, owner of the connected device.
	 */
	public void onSignUp(String name) {
		// A name already stored is reused, so a returning account keeps its row instead of getting
		// a second one.
		User user = UserManager.getInstance().loadUserByName(name);
		if (user == null) {
			user = new User(0, name, DEFAULT_WEIGHT);
			UserManager.getInstance().addUser(user);
		}
		// With no device connected, the user is still stored and selected; only the link to a
		// device is skipped.
		DeviceInfo info = DeviceManager.getInstance().deviceInfo;
		if (info != null)
			DeviceInfoManager.getInstance().updateDeviceInfo(info, user);
		Session.getInstance().setPreferenceUserID(user.userID);
		Session.getInstance().loadUser();

		Intent intent = new Intent(this, TabActivity.class);
		// The start screen is passed as an ordinal, which TabActivity uses as an index into
		// StartFragment.values(); HOME is 0.
		intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
		startActivity(intent);
	}
}

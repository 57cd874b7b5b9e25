package com.cynerix.goup.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cynerix.smarttemperature.R;

/**
 * Sign-up and log-in screen, opened when a linked device has no known user.
 */
public class SignUpActivity extends Activity {
	public static final String TAG = "SignUpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_sign_up);
	}
}

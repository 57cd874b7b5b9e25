/*
 * Reuses the phone sign-up page with a new title. The number and region go to the log-in call
 * instead of sign-up, and the typed code goes to activationCodeForManager.
 */
package com.cynerix.goup.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.smarttemperature.R;

/**
 * Log-in with a phone number: the server sends a code to the phone, and the code typed back logs
 * in.
 */
public class LoginInByPhoneFragment extends SignUpByPhoneFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs first because the parent inflates view, which both findViewById and the return
		// need.
		super.onCreateView(inflater, container, savedInstanceState);
		((TextView) findViewById(R.id.pageTitle)).setText(R.string.log_in_by_phone);
		return view;
	}

	@Override
	protected void sendCode(String phone, String diqu) {
		manager.loginByPhoneForManager(phone, diqu);
	}

	@Override
	protected void confirm(String code) {
		// Passes null as the first argument and this fragment as the second.
		manager.activationCodeForManager(null, this, code);
	}
}

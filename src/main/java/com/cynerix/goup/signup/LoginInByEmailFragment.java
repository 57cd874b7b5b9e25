/*
 * Reuses the e-mail sign-up page. It changes the title, shows the reset button, and sends the
 * entered fields to the log-in call instead of the sign-up call.
 */
package com.cynerix.goup.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

/**
 * Log-in with an e-mail address and its password; a forgotten password is reset by e-mail.
 */
public class LoginInByEmailFragment extends SignUpByEmailFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent inflates the layout and sets view, which findViewById and the return here
		// both rely on, so it must run first.
		super.onCreateView(inflater, container, savedInstanceState);
		((TextView) findViewById(R.id.pageTitle)).setText(R.string.log_in_by_email);
		View resetButton = findViewById(R.id.resetButton);
		resetButton.setVisibility(View.VISIBLE);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = email();
				// When email() gives null, nothing is sent and no alert is shown.
				if (email != null) {
					manager.resetEmailPassword(email);
					UIUtils.showAlert(R.string.success, R.string.password_sent, context);
				}
			}
		});
		return view;
	}

	@Override
	protected void send(String email, String password) {
		// Overrides the parent's send, so the same fields and checks now lead to log-in.
		manager.loginByEmailForManager(email, password);
	}
}

/*
 * Checks the typed address with RegistrationManager.emailValidation, then sends it with the
 * password through the shared RegistrationManager. Replies come back through the
 * RegistrationManagerListener callbacks. The listener is set just before each send, because the
 * manager is one instance that other fragments also use. A successful sign-up or log-in passes the
 * address to SignUpActivity.onSignUp, and a failure shows an alert chosen by the Result.
 */
package com.cynerix.goup.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.fragment.BaseFragment;
import com.cynerix.goup.signup.RegistrationManager.Result;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

/**
 * Sign-up with an e-mail address and a password.
 */
public class SignUpByEmailFragment extends BaseFragment implements RegistrationManagerListener {
	/**
	 * One shared instance: replies go to whichever listener was set last.
	 */
	protected RegistrationManager manager = RegistrationManager.getInstance();
	private EditText emailEditText;
	private EditText passwordEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sign_up_email, container, false);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		findViewById(R.id.confirmButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = email();
				if (email != null) {
					// Set only after the address passes, just before sending, so that this
					// fragment receives the reply.
					manager.setListener(SignUpByEmailFragment.this);
					send(email, passwordEditText.getText().toString());
				}
			}
		});
		return view;
	}

	/** The e-mail address typed, or null once the user is told that it is not one. */
	protected String email() {
		// Trimmed, so spaces around the address neither fail the check nor reach the request.
		String email = emailEditText.getText().toString().trim();
		if (manager.emailValidation(email))
			return email;
		UIUtils.showAlert(R.string.error, R.string.invalid_email, context);
		return null;
	}

	protected void send(String email, String password) {
		manager.signUpByEmailForManager(email, password);
	}

	@Override
	public void onSignUpByEmail(Result result) {
		// The address is read again from the field through email() rather than kept from the send.
		// The context must be a SignUpActivity for the cast to hold.
		if (result == Result.SUCCESS)
			((SignUpActivity) context).onSignUp(email());
		else
			UIUtils.showAlert(R.string.error, result == Result.EMAIL_HAS_BEEN_USED ? R.string.email_has_been_used
					: R.string.request_failed, context);
	}

	@Override
	public void onLoginByEmail(Result result, int code) {
		// Log-in failures map INVALID_EMAIL to email_not_found and INCORRECT_USERNAME_OR_PASSWORD
		// to incorrect_password. Any other result gives request_failed.
		if (result == Result.SUCCESS)
			((SignUpActivity) context).onSignUp(email());
		else
			UIUtils.showAlert(R.string.error, result == Result.INVALID_EMAIL ? R.string.email_not_found
					: result == Result.INCORRECT_USERNAME_OR_PASSWORD ? R.string.incorrect_password : R.string.request_failed,
					context);
	}

	/**
	 * Phone results are ignored by this fragment.
	 */
	@Override
	public void onSignUpByPhone(Result result) {
	}

	@Override
	public void onLoginByPhone(Result result, int code) {
	}
}

/*
 * Runs the two-step phone sign-up. The send-code button asks RegistrationManager for a code for
 * the typed number and calling code, and the confirm button sends the typed code. Both buttons
 * first make this fragment the shared manager's listener. A SUCCESS from onLoginByPhone can answer
 * either step, so confirming tells them apart. The confirmed step passes "+", the calling code and
 * the parsed national number to SignUpActivity.onSignUp.
 */
package com.cynerix.goup.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.i18n.phonenumbers.LoginUtils;
import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.fragment.BaseFragment;
import com.cynerix.goup.signup.RegistrationManager.Result;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

/**
 * Sign-up with a phone number: the server sends a code to the phone, and the code typed back makes
 * the account.
 */
public class SignUpByPhoneFragment extends BaseFragment implements RegistrationManagerListener {
	protected RegistrationManager manager = RegistrationManager.getInstance();
	private EditText diquEditText;
	private EditText phoneEditText;
	private EditText codeEditText;
	/** Set while the code is checked: onLoginByPhone(SUCCESS) then means done, not "code sent". */
	private boolean confirming;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sign_up_phone, container, false);
		diquEditText = (EditText) findViewById(R.id.diquEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		findViewById(R.id.sendCodeButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so that a SUCCESS for this request reads as "code sent", even after an
				// earlier confirm.
				confirming = false;
				manager.setListener(SignUpByPhoneFragment.this);
				sendCode(phoneEditText.getText().toString(), returndiquNumber());
			}
		});
		findViewById(R.id.confirmButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before confirm, so that its SUCCESS finishes the sign-up instead of
				// reporting a sent code.
				confirming = true;
				manager.setListener(SignUpByPhoneFragment.this);
				confirm(codeEditText.getText().toString());
			}
		});
		return view;
	}

	protected void sendCode(String phone, String diqu) {
		manager.signUpByPhoneForManager(phone, diqu);
	}

	protected void confirm(String code) {
		// Only this listener and the typed code are passed; the phone number is not sent again.
		manager.activationCodeForManager(this, null, code);
	}

	/** The national number, as the code was requested for. */
	public String returnPhoneNumber() {
		// Parsed from the field's current text at each call, so editing the field after the code
		// request changes the result.
		return new LoginUtils().returnParsePhoneNumber(phoneEditText.getText().toString());
	}

	/** The country calling code, without "+". */
	public String returndiquNumber() {
		return diquEditText.getText().toString();
	}

	@Override
	public void onSignUpByPhone(Result result) {
		// SUCCESS here means the code was sent. PHONE_HAS_BEEN_USED gets its own message, and any
		// other result gets request_failed.
		if (result == Result.SUCCESS)
			UIUtils.showAlert(R.string.success, R.string.code_sent, context);
		else
			UIUtils.showAlert(R.string.error, result == Result.PHONE_HAS_BEEN_USED ? R.string.phone_has_been_used
					: R.string.request_failed, context);
	}

	@Override
	public void onLoginByPhone(Result result, int code) {
		// For example, calling code "44" and national number "7700900123" give "+447700900123".
		// The context must be a SignUpActivity.
		if (result == Result.SUCCESS && confirming)
			((SignUpActivity) context).onSignUp("+" + returndiquNumber() + returnPhoneNumber());
		else if (result == Result.SUCCESS)
			UIUtils.showAlert(R.string.success, R.string.code_sent, context);
		else
			UIUtils.showAlert(R.string.error, result == Result.INVALID_ACIVATION_CODE ? R.string.invalid_activation_code
					: R.string.request_failed, context);
	}

	@Override
	public void onSignUpByEmail(Result result) {
	}

	@Override
	public void onLoginByEmail(Result result, int code) {
	}
}

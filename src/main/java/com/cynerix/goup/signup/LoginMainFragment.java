/*
 * Shows four buttons that share one listener. Each click builds a new page for the chosen way in
 * and hands it to the hosting activity, which must be a SignUpActivity because onClick casts
 * context to it.
 */
package com.cynerix.goup.signup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.fragment.BaseFragment;
import com.cynerix.smarttemperature.R;

/**
 * The first sign-up page: sign up or log in, with a phone number or an e-mail address.
 */
public class LoginMainFragment extends BaseFragment {

	private OnClickListener pageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Fragment page;
			switch (v.getId()) {
			case R.id.phoneSignUpButton:
				page = new SignUpByPhoneFragment();
				break;
			case R.id.phoneLogInButton:
				page = new LoginInByPhoneFragment();
				break;
			case R.id.emailSignUpButton:
				page = new SignUpByEmailFragment();
				break;
			// Any other id, which among the four buttons wired below is only emailLogInButton,
			// opens e-mail log-in.
			default:
				page = new LoginInByEmailFragment();
				break;
			}
			((SignUpActivity) context).showPage(page);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sign_up_main, container, false);
		// Every button gets the same listener, which tells them apart by id. A new button also
		// needs its own case, or it falls through to e-mail log-in.
		for (int id : new int[] { R.id.phoneSignUpButton, R.id.phoneLogInButton, R.id.emailSignUpButton, R.id.emailLogInButton })
			findViewById(id).setOnClickListener(pageClickListener);
		return view;
	}
}

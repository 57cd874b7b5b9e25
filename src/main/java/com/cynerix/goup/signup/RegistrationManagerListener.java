/*
 * Callbacks through which RegistrationManager's tasks report each outcome on the main thread; the
 * int argument is always 0 in the calls shown.
 */
package com.cynerix.goup.signup;

public interface RegistrationManagerListener {

	public void onSignUpByPhone(RegistrationManager.Result result);

	public void onLoginByPhone(RegistrationManager.Result result, int code);

	public void onSignUpByEmail(RegistrationManager.Result result);

	public void onLoginByEmail(RegistrationManager.Result result, int code);
}

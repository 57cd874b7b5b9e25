/*
 * Runs phone and email sign-up and login against one account server, and hands each outcome to a
 * registered listener. The blocking request methods build a parameter map and send it two ways.
 * getResult POSTs the map as a form and returns the response body. sendGetRequest puts the map in
 * the URL's query and reports only whether the status was 200. The getResultJson helpers and
 * getSuccessJson read one field from a body. Each *ForManager method starts an AsyncTask that
 * makes these calls off the main thread, reduces the replies to a short string code, and turns
 * that code into a Result for the listener in onPostExecute.
 */
package com.cynerix.goup.signup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.i18n.phonenumbers.LoginUtils;
import com.cynerix.goup.util.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class RegistrationManager {

	public static final String TAG = "RegistrationManager";

	/**
	 * Outcomes passed to the listener. Each onPostExecute below picks one of these from its task's
	 * string code.
	 */
	public static enum Result {
		SUCCESS, UNKNOWN_ERROR, INCORRECT_USERNAME_OR_PASSWORD, PHONE_HAS_BEEN_USED, INVALID_ACIVATION_CODE, EMAIL_HAS_BEEN_USED, INVALID_EMAIL;
	}

	/** The account server's address, which every request's URL starts with. */
	public static String server = "http://203.0.113.10";

	/**
	 * Called from every onPostExecute with no null check, so it must be set before any *ForManager
	 * task finishes.
	 */
	private RegistrationManagerListener registrationManagerListener;
	private Context context;
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static RegistrationManager instance;

	/**
	 * Synchronized so that two threads making the first call still get one shared instance.
	 */
	public static synchronized RegistrationManager getInstance() {
		if (instance == null) {
			instance = new RegistrationManager();
		}
		return instance;
	}

	public void setListener(RegistrationManagerListener listener) {
		this.registrationManagerListener = listener;
	}

	public RegistrationManagerListener getListener() {
		return registrationManagerListener;
	}

	/**
	 * Only the first context passed in is kept; later calls leave it unchanged.
	 */
	public void setUp(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}

	// 1 = request accepted, 0 = server refused, -1 = request failed
	public int requestActivationCode(String phone) {
		// Stays -1 only when sendGetRequest throws. A malformed URL is caught inside it and gives
		// 0 instead.
		int result = -1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		try {
			// sendGetRequest appends "name=value" straight after this path, so the trailing '?' is
			// required. For example, phone "+8613800" becomes "...php?phone=%2B8613800".
			boolean sent = sendGetRequest(server + "/friends/request_activation_code.php?", params);
			if (sent) {
				result = 1;

			} else {

				result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same request and same codes as requestActivationCode. The phone login task calls this one.
	 */
	public int requestActivationCode1(String phone) {
		int result = -1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		try {
			boolean sent = sendGetRequest(server + "/friends/request_activation_code.php?", params);
			if (sent) {
				result = 1;

			} else {

				result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 邮箱登录
	public String loginByEmail(String email, String password) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);

		String json;
		try {
			// Returns the raw body, or "" when the status is not 200 or the connection fails. It
			// returns null only if getResult throws, which only its encoding step can do.
			json = getResult(server + "/friends/get_user_id_by_email.php?", params);
		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		}

		return json;
	}

	// 电话登录
	public String loginByPhone(String phone, String activationCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", activationCode);

		String json;
		try {
			// Hits the same endpoint as panduanPhoneCode, but returns the body for the caller to
			// read "success" itself.
			json = getResult(server + "/friends/validate_activation_code.php?", params);
		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		}

		return json;
	}

	// 电话登录之创建用户
	public String signUpByPhone(String phone, String activationCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", activationCode);

		String json;
		try {
			// The caller treats "result" equal to "1" in this body as a created account.
			json = getResult(server + "/friends/create_user_by_phone.php?", params);
		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		}

		return json;
	}

	public String getPhoneid(String phone, String activationCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", activationCode);

		String json;
		try {
			// The body is returned unparsed; the task calls getResultJson4 on it again to branch.
			json = getResult(server + "/friends/get_user_id_by_phone.php?", params);

			getResultJson4(json);
		} catch (IOException e) {
			json = null;
			e.printStackTrace();
		}
		return json;

	}

	// Asks the server whether the activation code is valid for the phone
	public boolean panduanPhoneCode(String phone, String activationCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", activationCode);

		String json;
		// Ends false on an exception, a body with no "success" field, or any value other than
		// "true".
		boolean valid = false;
		try {
			json = getResult(server + "/friends/validate_activation_code.php?", params);
			if (getSuccessJson(json)) {
				valid = true;
			} else {
				valid = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return valid;

	}

	public boolean panduanPhoneCode1(String phone, String activationCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", activationCode);

		String json;
		boolean valid = false;
		try {
			json = getResult(server + "/friends/validate_activation_code.php?", params);
			Log.e("josn>>>>>>>", json);
			if (getSuccessJson(json)) {
				valid = true;
			} else {
				valid = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return valid;

	}

	// 邮箱注册
	public String signUpByEmail(String email, String password) {
		// Returned as "" when getResult throws.
		String json = "";

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);

		try {
			json = getResult(server + "/friends/create_user_by_email.php?", params);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return json;
	}

	public void resetEmailPassword(String email) {
		// Runs in the background with no listener callback. The server's reply is not examined.
		new ResetEmailTask().execute(email);
	}

	public class ResetEmailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... emails) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("email", emails[0]);

			try {
				sendGetRequest(server + "/friends/reset_email_password.php?", params);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/** Opens a POST to path with form (name=value pairs joined by '&') as its body. */
	public static HttpURLConnection post(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes());
		out.close();
		return conn;
	}

	// The params (a password among them) are sent as a form in the POST body, not in the URL.
	// A failed request or a status other than 200 gives "".
	private String getResult(String path, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "GB2312")).append('&');
		}

		// drop the trailing '&'
		sb.deleteCharAt(sb.length() - 1);
		try {

			HttpURLConnection conn = post(path, sb.toString());

			// Thrown inside the try, so a non-200 status is caught below and yields "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Failed : HTTP error code : " + conn.getResponseCode());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			String output;
			// Lines are joined without separators, so the body arrives as one line of JSON.
			while ((output = br.readLine()) != null) {
				result.append(output);
			}
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return result.toString();
	}

	/**
	 * Returns true only on status 200 and never reads the body. path must end in '?' because the
	 * query is appended directly to it. A malformed URL gives false, while connection IOExceptions
	 * propagate to the caller.
	 */
	public boolean sendGetRequest(String path, Map<String, String> params) throws IOException {

		StringBuilder sb = new StringBuilder(path);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "GB2312")).append('&');
		}
		sb.deleteCharAt(sb.length() - 1);

		boolean success;

		try {
			DLog.e(TAG, "sendGetRequest" + sb.toString());
			URL url = new URL(sb.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Bounds only the wait for response data, at 5000 ms.
			conn.setReadTimeout(5000);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				success = true;
			else
				success = false;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * Returns the "result" field as a string. It returns null when str is not a JSON object or has
	 * no "result". getResultJson2, 3 and 4 do exactly the same.
	 */
	public String getResultJson(String str) {
		String result = null;

		try {
			JSONObject jsonObject = new JSONObject(str);
			result = jsonObject.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getResultJson2(String str) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			result = jsonObject.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public String getResultJson4(String str) {

		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			result = jsonObject.getString("result");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public String getResultJson3(String str) {
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			result = jsonObject.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * True only when "success" reads as the string "true". Invalid JSON or a missing field gives
	 * false.
	 */
	public boolean getSuccessJson(String str) {
		boolean success = false;
		String value;
		try {
			JSONObject jsonObject = new JSONObject(str);
			value = jsonObject.getString("success");
			if (value.equals("true")) {
				success = true;
			} else {
				success = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;

	}

	public boolean emailValidation(String email) {
		// Word characters, optionally joined by '-', '+' or '.', then '@', then a domain that
		// needs at least one dot suffix. "a.b@c-d.com" matches, but "a@b" fails for lack of ".x".
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return email.matches(regex);
	}

	public void signUpByPhoneForManager(String phoneNum, String diquNum) {
		// First step of phone sign-up: asks the server to send an activation code. Arguments must
		// be in the order number, then region code.
		SignUpByPhoneHttpAsyncTask httpAsyncTask = new SignUpByPhoneHttpAsyncTask();
		httpAsyncTask.execute(phoneNum, diquNum);

	}

	public class SignUpByPhoneHttpAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String phoneNum = (String) params[0];
			String diquNum = (String) params[1];
			LoginUtils loginUtils = new LoginUtils();
			String phoneNumber = loginUtils.returnParsePhoneNumber(phoneNum);

			// The parsed number gets '+' and the region code in front. For example, diquNum "86"
			// and "13800" give "+8613800".
			int code = requestActivationCode("+" + diquNum + phoneNumber);
			String results = "";
			// Both -1 (request failed) and 0 (refused) collapse into "0".
			if (code == 1) {
				results = "1";
			} else {
				results = "0";
			}

			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			// doInBackground only returns "1" or "0", so the listener is always called. SUCCESS
			// here means only that the code request was accepted.
			if (result.equals("1")) {
				registrationManagerListener.onSignUpByPhone(Result.SUCCESS);
			} else if (result.equals("0")) {
				registrationManagerListener.onSignUpByPhone(Result.UNKNOWN_ERROR);
			}
		}
	}

	public void loginByPhoneForManager(String phoneNum, String diquNum) {
		LoginByPhoneHttpAsyncTask httpAsyncTask = new LoginByPhoneHttpAsyncTask();
		httpAsyncTask.execute(phoneNum, diquNum);

	}

	public class LoginByPhoneHttpAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String phoneNum = (String) params[0];
			String diquNum = (String) params[1];
			LoginUtils loginUtils = new LoginUtils();
			String phoneNumber = loginUtils.returnParsePhoneNumber(phoneNum);

			int code = requestActivationCode1("+" + diquNum + phoneNumber);

			String results = "";
			if (code == 1) {
				results = "1";
			} else {
				results = "0";
			}

			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				// The int argument is 0 in every call in this class.
				registrationManagerListener.onLoginByPhone(Result.SUCCESS, 0);
			} else if (result.equals("0")) {
				registrationManagerListener.onLoginByPhone(Result.UNKNOWN_ERROR, 0);
			}
		}
	}

	/**
	 * Exactly one fragment is expected. signUp is checked first, and when it is null, logIn must
	 * not be.
	 */
	public void activationCodeForManager(SignUpByPhoneFragment signUp, LoginInByPhoneFragment logIn, String code) {
		ActivationCodeHttpAsyncTask httpAsyncTask = new ActivationCodeHttpAsyncTask();
		httpAsyncTask.execute(signUp, logIn, code);

	}

	public class ActivationCodeHttpAsyncTask extends AsyncTask<Object, Object, String> {
		private SignUpByPhoneFragment signUpByPhoneFragment;
		private LoginInByPhoneFragment loginInByPhoneFragment;

		@Override
		protected String doInBackground(Object... params) {

			String results;
			signUpByPhoneFragment = (SignUpByPhoneFragment) params[0];
			loginInByPhoneFragment = (LoginInByPhoneFragment) params[1];
			String code = (String) params[2];
			// Codes: "0" success, "1" phone already used, "3" or "4" invalid code, "5" unknown
			// error. Each branch makes up to three blocking requests in order: validate the code,
			// look up the id, then create the user or log in.
			if (signUpByPhoneFragment != null) {

				String phone = signUpByPhoneFragment.returnPhoneNumber();
				String diqu = signUpByPhoneFragment.returndiquNumber();
				String phoneNumber = "+" + diqu + phone;

				// 验证验证码
				if (panduanPhoneCode(phoneNumber, code)) {

					// 通过id判断该用户是否存在
					String result = getResultJson4(getPhoneid(phoneNumber, code));
					// In sign-up, a lookup result of "1" is reported as PHONE_HAS_BEEN_USED. Only
					// results other than "1" and "3" go on to create the user.
					if ("1".equals(result)) {
						results = "1";
					} else {

						if ("3".equals(result)) {
							results = "3";
						} else {
							// 存在验证码还未被使用:构建用户
							results = "1".equals(getResultJson(signUpByPhone(phoneNumber, code))) ? "0" : "5";
						}

					}
				} else {
					// 验证码错
					results = "4";

				}
			} else {
				String phone = loginInByPhoneFragment.returnPhoneNumber();
				String diqu = loginInByPhoneFragment.returndiquNumber();
				String phoneNumber = "+" + diqu + phone;
				// 验证验证码
				if (panduanPhoneCode1(phoneNumber, code)) {

					String result = getResultJson4(getPhoneid(phoneNumber, code));
					if ("1".equals(result)) {
						// Only a lookup result of "1" leads to a login request. Any result other
						// than "1" and "3" gives "5" without creating an account.
						boolean result1 = getSuccessJson(loginByPhone(phoneNumber, code));
						if (result1) {
							results = "0";

						} else {
							results = "5";

						}
					} else {
						if ("3".equals(result)) {
							results = "3";
						} else {
							results = "5";
						}
					}

				} else {
					// 验证码错
					results = "4";
				}

			}

			return results;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only "1" goes to onSignUpByPhone. A successful sign-up ("0") is reported through
			// onLoginByPhone(SUCCESS), and "3" and "4" both become INVALID_ACIVATION_CODE.
			if (result.equals("1")) {
				registrationManagerListener.onSignUpByPhone(Result.PHONE_HAS_BEEN_USED);
			} else if (result.equals("0")) {
				registrationManagerListener.onLoginByPhone(Result.SUCCESS, 0);
			} else if (result.equals("3")) {
				registrationManagerListener.onLoginByPhone(Result.INVALID_ACIVATION_CODE, 0);
			} else if (result.equals("4")) {
				registrationManagerListener.onLoginByPhone(Result.INVALID_ACIVATION_CODE, 0);
			} else if (result.equals("5")) {
				registrationManagerListener.onLoginByPhone(Result.UNKNOWN_ERROR, 0);
			}

		}

	}

	public void loginByEmailForManager(String email, String password) {
		LoginByEmailHttpAsyncTask httpAsyncTask = new LoginByEmailHttpAsyncTask();
		httpAsyncTask.execute(email, password);

	}

	public class LoginByEmailHttpAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String email = (String) params[0];
			String password = (String) params[1];

			// Server "result" codes: "1" logged in, "2" email not found, "0" wrong password.
			// Anything else, including a failed parse, leaves "" and ends as UNKNOWN_ERROR.
			String result = getResultJson3(loginByEmail(email, password));

			String results = "";

			if ("1".equals(result)) {
				// 登陆成功
				results = "1";
			} else if ("2".equals(result)) {
				// 该email不存在
				results = "2";
			} else if ("0".equals(result)) {
				// 密码错误
				results = "0";
			}

			return results;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				registrationManagerListener.onLoginByEmail(Result.SUCCESS, 0);
			} else if (result.equals("2")) {
				// An unknown email is reported as INVALID_EMAIL, not
				// INCORRECT_USERNAME_OR_PASSWORD.
				registrationManagerListener.onLoginByEmail(Result.INVALID_EMAIL, 0);
			} else if (result.equals("0")) {
				registrationManagerListener.onLoginByEmail(Result.INCORRECT_USERNAME_OR_PASSWORD, 0);
			} else {
				registrationManagerListener.onLoginByEmail(Result.UNKNOWN_ERROR, 0);
			}

		}
	}

	public void signUpByEmailForManager(String email, String password) {
		SignUpByEmailHttpAsyncTask httpAsyncTask = new SignUpByEmailHttpAsyncTask();
		httpAsyncTask.execute(email, password);

	}

	public class SignUpByEmailHttpAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String email = (String) params[0];
			String password = (String) params[1];
			// Server "result" codes: "1" created, "2" email already used. Any other value, or a
			// failed parse, leaves "" and becomes UNKNOWN_ERROR.
			String result = getResultJson2(signUpByEmail(email, password));
			String results = "";
			if ("1".equals(result)) {
				results = "1";
			} else if ("2".equals(result)) {
				results = "2";
			}
			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				registrationManagerListener.onSignUpByEmail(Result.SUCCESS);
			} else if (result.equals("2")) {
				registrationManagerListener.onSignUpByEmail(Result.EMAIL_HAS_BEEN_USED);
			} else {
				registrationManagerListener.onSignUpByEmail(Result.UNKNOWN_ERROR);
			}

		}
	}

}

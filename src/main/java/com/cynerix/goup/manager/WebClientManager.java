/*
 * Sends account requests to the server in the background and reports each result to the caller's
 * listener. Each public method names a server script and passes its fields as name, value pairs to
 * a new RequestTask. The task posts them through RegistrationManager and then calls the listener
 * on the main thread with a success flag and the response body.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.cynerix.goup.signup.RegistrationManager;
import com.cynerix.goup.util.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class WebClientManager {

    public static final String TAG = "WebClientManager";

    private Context context;

    private static WebClientManager instance;

    public static synchronized WebClientManager getInstance() {
        if (instance == null)
            instance = new WebClientManager();

        return instance;
    }

    /**
     * Keeps the given context for this manager.
     *
     * @param context
     */
    public void setUp(Context context) {
        // Later calls leave the first context unchanged.
        if (this.context == null)
            this.context = context;
    }

    public void requestActivationCode(String phone,
            final WebClientListener listener) {
        new RequestTask("request_activation_code", listener).execute("phone", phone);
    }

    public void validateActivationCode(String phone,
            String activationCode, final WebClientListener listener) {
        new RequestTask("validate_activation_code", listener).execute("phone", phone, "code", activationCode);
    }

    public void createUserByPhone(String phone, String activationCode,
            WebClientListener listener) {
        new RequestTask("create_user_by_phone", listener).execute("phone", phone, "code", activationCode);
    }

    public void createUserByEmail(String email, String password,
            final WebClientListener listener) {
        new RequestTask("create_user_by_email", listener).execute("email", email, "password", password);
    }

    public void getUserIDByEmail(String email, String password,
            final WebClientListener listener) {
        new RequestTask("get_user_id_by_email", listener).execute("email", email, "password", password);
    }

    public void getUser(int userID, final WebClientListener listener) {
        // The numeric id is sent as text because every parameter goes through the same string
        // encoding.
        new RequestTask("get_user", listener).execute("user_id", String.valueOf(userID));
    }

    public void updateUser(int userID, String jsonString,
            final WebClientListener listener) {
        new RequestTask("update_user", listener).execute("user_id", String.valueOf(userID), "json", jsonString);
    }

    public void resetEmailPassword(String email,
            final WebClientListener listener) {
        new RequestTask("reset_email_password", listener).execute("email", email);
    }

    /**
     * Sends one POST request to the account server and hands its outcome to the listener on the
     * main thread. The parameters come as name, value pairs, values encoded in GB2312; they are
     * sent as a form in the request body, so a password is not in the URL.
     */
    private static class RequestTask extends AsyncTask<String, Void, String> {
        /**
         * Script name placed into the URL; for example, get_user gives the server address followed
         * by /friends/get_user.php.
         */
        private final String endpoint;
        private final WebClientListener listener;
        /**
         * Set in doInBackground and read in onPostExecute; it stays false when an IOException ends
         * the request before the response code is read.
         */
        private boolean success;

        RequestTask(String endpoint, WebClientListener listener) {
            this.endpoint = endpoint;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {
                // Names are added as given and only values are encoded; phone and 123 followed by
                // code and 9 give phone=123&code=9& before the last character is removed.
                for (int i = 0; i < params.length; i += 2) {
                    sb.append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "GB2312"))
                            .append('&');
                }
                sb.deleteCharAt(sb.length() - 1);
                HttpURLConnection conn = RegistrationManager.post(RegistrationManager.server
                        + "/friends/" + endpoint + ".php", sb.toString());
                // Only a 200 response counts as success; any other code gives the listener a null
                // body.
                success = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                if (!success)
                    return null;

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String output;
                // Lines are joined without separators, so a reply of several lines reaches the
                // listener as one.
                while ((output = br.readLine()) != null)
                    result.append(output);
                conn.disconnect();
                return result.toString();
            } catch (IOException e) {
                DLog.e(TAG, endpoint + " failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // With a null listener the result is dropped.
            if (listener != null)
                listener.onResponse(success, result);
        }
    }
}

package com.cynerix.goup.manager;

import android.content.Context;

/**
 * Singleton for web user requests; every request method takes a WebClientListener.
 */
public class WebClientManager {

    public static final String TAG = "WebClientManager";

    private Context context;

    private static WebClientManager instance;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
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
        // Later calls never replace the first context kept.
        if (this.context == null)
            this.context = context;
    }

    public void requestActivationCode(String phone,
            final WebClientListener listener) {
    }

    public void validateActivationCode(String phone,
            String activationCode, final WebClientListener listener) {

    }

    public void createUserByPhone(String phone, String activationCode,
            WebClientListener listener) {

    }

    public void createUserByEmail(String email, String password,
            final WebClientListener listener) {
    }

    public void getUserIDByEmail(String email, String password,
            final WebClientListener listener) {
    }

    public void getUser(int userID, final WebClientListener listener) {

    }

    public void updateUser(int userID, String jsonString,
            final WebClientListener listener) {
    }

    public void resetEmailPassword(String email,
            final WebClientListener listener) {
    }
}

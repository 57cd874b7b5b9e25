/*
 * Keeps, in the user_web_user table, the link between a local user id and the id of the same user
 * on the web server. load and getUserIDByWebUserID each read the first matching row and give -1
 * when there is none, and save writes the pair with INSERT OR REPLACE.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.User;
import com.cynerix.goup.model.WebUser;
import com.cynerix.goup.util.DLog;

import java.util.Locale;

public class WebUserManager {
    public final static String TAG = WebUserManager.class.getSimpleName();
    private Context context;
    private static WebUserManager instance;

    public static synchronized WebUserManager getInstance() {
        if (instance == null)
            instance = new WebUserManager();

        return instance;
    }

    /**
     * Unlike the other managers' setUp, each call replaces the stored context.
     */
    public void setUp(Context context) {
        this.context = context;
    }

    public WebUser load(User user) {
        int userID = -1;

        SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

        // The ids are formatted with %d under Locale.US, so digits stay ASCII whatever the device
        // locale.
        String sql = String.format(Locale.US,
                "SELECT web_user_id FROM user_web_user WHERE user_id = %d",
                user.userID);

        Cursor c = db.rawQuery(sql, null);

        if (c.moveToNext()) {
            userID = c.getInt(0);
        }
        c.close();

        // The WebUser carries -1 when this user has no link.
        return new WebUser(userID);
    }

    public void save(WebUser webUser, User user) {
        SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

        // OR REPLACE makes a pair that conflicts with a unique key of the table replace the old
        // row instead of failing.
        String sql = String.format(Locale.US,
                "INSERT OR REPLACE INTO user_web_user (user_id, web_user_id) values (%d, %d)",
                user.userID, webUser.userID);

        try {
            db.execSQL(sql);
            DLog.e("", "UPDATE success");
        } catch (Exception e) {
            // A failed write is only logged; the caller is not told.
            DLog.e("", "UPDATE failed");
        }

    }

    public int getUserIDByWebUserID(int webUserID) {
        SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

        String sql = String.format(Locale.US,
                "SELECT user_id FROM user_web_user WHERE web_user_id = %d",
                webUserID);

        Cursor c = db.rawQuery(sql, null);

        int userID = -1;

        if (c.moveToNext()) {
            userID = c.getInt(0);
        }
        c.close();

        return userID;
    }
}

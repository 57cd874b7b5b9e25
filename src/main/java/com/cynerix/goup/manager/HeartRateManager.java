/*
 * Keeps single heart-rate readings per user in the heart_rate table and reads them back in pages.
 * setUp must give a Context before any other call, since db() reaches GoUpDB through it each time.
 * getDateList and getHrList share one paged query, so for the same offset, count and user their
 * lists line up index by index: element i of each is the same reading.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton that stores the heart rates taken one at a time (table heart_rate, bpm). The lists
 * are newest first: offset readings are skipped and at most count given.
 */
public class HeartRateManager {
    public static final String TAG = "HeartRateManager";
    /**
     * Created lazily by getInstance and shared by all callers; it keeps no database handle of its
     * own.
     */
    private static HeartRateManager instance;
    private Context context;

    public static synchronized HeartRateManager getInstance() {
        if (instance == null) {
            instance = new HeartRateManager();
        }
        return instance;
    }

    public void setUp(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return GoUpDB.getInstance(context).getWritableDatabase();
    }

    public int getTotalCount(int userID) {
        // Counts every reading of the user, not a page; a user with none gives 0.
        return (int) DatabaseUtils.queryNumEntries(db(), "heart_rate", "user_id = ?", new String[] { String.valueOf(userID) });
    }

    public void addHrRecord(Date date, int heartRate, int userID) {
        ContentValues values = new ContentValues();
        values.put("user_id", userID);
        values.put("date", AndUtils.stringFromDate(date));
        values.put("heart_rate", heartRate);
        db().insert("heart_rate", null, values);
    }

    private Cursor page(String column, int offset, int count, int userID) {
        // id breaks ties between equal dates, so the order is fixed: offset 0 count 10 and then
        // offset 10 count 10 give readings 1-10 and 11-20 with none repeated.
        return db().rawQuery("SELECT " + column + " FROM heart_rate WHERE user_id = ? ORDER BY date DESC, id DESC LIMIT ? OFFSET ?",
                new String[] { String.valueOf(userID), String.valueOf(count), String.valueOf(offset) });
    }

    public List<Date> getDateList(int offset, int count, int userID) {
        List<Date> dates = new ArrayList<Date>();
        Cursor c = page("date", offset, count, userID);
        while (c.moveToNext()) {
            dates.add(AndUtils.dateFromString(c.getString(0)));
        }
        c.close();
        return dates;
    }

    public List<Integer> getHrList(int offset, int count, int userID) {
        List<Integer> heartRates = new ArrayList<Integer>();
        Cursor c = page("heart_rate", offset, count, userID);
        while (c.moveToNext()) {
            heartRates.add(c.getInt(0));
        }
        c.close();
        return heartRates;
    }
}

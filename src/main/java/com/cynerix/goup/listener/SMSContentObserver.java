package com.cynerix.goup.listener;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

import no.nordicsemi.android.nrftoolbox.proximity.ProximityService;

/**
 * Watches the SMS provider and forwards the newest inbox message to the device when it was
 * received after the last one seen (or after the observer was made).
 */
public class SMSContentObserver extends ContentObserver {
    private static String TAG = "SMSContentObserver";
    public ProximityService.ProximityBinder binder;
    private Context mContext;
    private Handler mHandler;
    private int MSG_OUTBOXCONTENT = 2;
    private long lastDate = System.currentTimeMillis();

    public SMSContentObserver(Context c, Handler handler) {
        super(handler);
        this.mContext = c;
        this.mHandler = handler;
    }

    /**
     * Changes flagged as selfChange are ignored.
     */
    public void onChange(boolean selfChange) {
        DLog.e(TAG, new StringBuilder("the sms table has changed  ").append(selfChange).toString());
        if (!selfChange) {
            Uri inboxUri = Uri.parse("content://sms/inbox");
            // Sorting by date descending makes the first row the newest message. An empty inbox
            // leaves sendto and body as empty strings and date 0, so nothing is sent.
            Cursor cursor = this.mContext.getContentResolver().query(inboxUri, null, null, null, "date desc");
            if (cursor != null) {
                DLog.e(TAG, new StringBuilder("the number of send is").append(cursor.getCount()).toString());
                StringBuilder stringBuilder = new StringBuilder();
                String sendto = "";
                String body = "";
                long date = 0;
                if (cursor.moveToFirst()) {
                    sendto = AndUtils.getNameFormContactNumber(this.mContext, cursor.getString(cursor.getColumnIndex("address")));
                    body = cursor.getString(cursor.getColumnIndex("body"));
                    date = cursor.getLong(cursor.getColumnIndex("date"));
                }
                // A change that brings no newer message (one sent, read or deleted) sends nothing.
                boolean received = date > lastDate;
                lastDate = Math.max(lastDate, date);
                // The cursor is closed before any device call, on every path that opened it.
                cursor.close();
                Settings settings = new Settings();
                Date normalizedDate = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);
                Date nowDate = new Date();
                long secondsPerDay = 86400;
                long timeNow = (nowDate.getTime() - normalizedDate.getTime()) / 1000;
                NotificationInfo notificationInfo = new NotificationInfo();
                if (Session.getInstance().notificationInfo != null) {
                    notificationInfo = new NotificationInfo(Session.getInstance().notificationInfo);
                }
                if (Session.getInstance().settings != null) {
                    settings = new Settings(Session.getInstance().settings);
                }

                long phoneAlertStartTime = settings.phoneAlertStartTime;
                long phoneAlertEndTime = settings.phoneAlertEndTime;
                // A start after the end means the window crosses midnight, so end, and now when it
                // is before the start, are moved one day (86400 s) forward.
                if (phoneAlertStartTime > phoneAlertEndTime) {
                    phoneAlertEndTime += secondsPerDay;
                    if (timeNow < phoneAlertStartTime)
                        timeNow += secondsPerDay;
                }
                // Bodies over 32 characters are cut to 29 plus "...", exactly 32; a 40-character
                // body becomes 32.
                if (body.length() > 32) {
                    body = new StringBuilder(body.substring(0, 29)).append("...").toString();
                }
                DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                // Nothing is sent when no new message came, SMS mode is OFF, no DeviceInfo is loaded
                // or now is outside the window. The order is UTF-8 (sender only), then GB2312, then
                // analog (no text), and otherwise the plain command.
                if (received && notificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS) != NotificationInfo.NotificationMode.OFF && deviceInfo != null
                        && timeNow >= phoneAlertStartTime && timeNow <= phoneAlertEndTime) {
                    if (deviceInfo.supportUTF8()) {
                        DeviceManager.getInstance().sendMessageUTF8(sendto);
                    } else if (deviceInfo.supportGB2312()) {
                        DeviceManager.getInstance().sendMessageGB2312(sendto, body);
                    } else if (deviceInfo.isAnalog()) {
                        DeviceManager.getInstance().sendAnalogSms();
                    } else {
                        DeviceManager.getInstance().sendMessage(sendto, body);
                    }
                }
                DLog.e(TAG, stringBuilder.toString());
            }
        }
    }
}

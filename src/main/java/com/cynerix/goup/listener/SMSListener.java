/*
 * Forwards each incoming SMS to the device when SMS alerts are not OFF and the current time lies
 * in the alert window from Settings. onReceive decodes every PDU in an SMS_RECEIVED broadcast
 * separately and resolves the sender through AndUtils. It then shortens long bodies and picks a
 * send command from the DeviceInfo capabilities. The settings, notification modes and device info
 * are all read from the shared Session.
 */
package com.cynerix.goup.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

import no.nordicsemi.android.nrftoolbox.proximity.ProximityService;

public class SMSListener extends BroadcastReceiver {

    public ProximityService.ProximityBinder binder;

    public static final String TAG = "PhoneStateListener";
    public void setUp(Context context){
        // Readies the shared Session with the context so that onReceive can read its settings and
        // device info.
        Session.getInstance().setUp(context);
    }

    public void onReceive(Context context, Intent intent) {

        DLog.e(TAG, new StringBuilder("intent.getAction():")
                .append(intent.getAction().toString()).toString());

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // Each PDU is treated as its own message, so a message delivered in several
                    // PDUs is checked and forwarded part by part.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String msgFrom = messages[i].getOriginatingAddress();
                        String msgBody = messages[i].getMessageBody();
                        String sendto = AndUtils.getNameFormContactNumber(context, msgFrom);
                        DLog.e(TAG, new StringBuilder("ab : ")
                                .append(sendto).toString());

                        DLog.e(TAG, new StringBuilder("message from:")
                                .append(msgFrom)
                                .append("\nmessage body:")
                                .append(msgBody)
                                .toString());
                        // Settings, modes and the time are read again for every PDU. Defaults are
                        // used when the Session has none.
                        Settings settings = new Settings();
                        Date normalizedDate = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);
                        Date nowDate = new Date();
                        long secondsPerDay = 86400;
                        // Seconds from normalizedDate to now, truncated by integer division, which
                        // are compared with the window bounds below.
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
                        // A window whose start is after its end crosses midnight, so end, and now
                        // when it is before the start, are shifted by 86400 seconds.
                        if (phoneAlertStartTime > phoneAlertEndTime) {
                            phoneAlertEndTime += secondsPerDay;
                            // Example: start 79200 and end 21600 become 79200–108000. A now of
                            // 3600 becomes 90000 and passes, while 43200 becomes 129600 and fails.
                            if (timeNow < phoneAlertStartTime)
                                timeNow += secondsPerDay;
                        }
                        // Bodies over 32 characters become their first 29 characters plus "...",
                        // exactly 32 in all. For example, a 40-character body keeps characters
                        // 0–28. A body of 32 characters is sent unchanged.
                        if (msgBody.length() > 32) {
                            msgBody = new StringBuilder(msgBody.substring(0, 29)).append("...").toString();
                        }
                        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                        // Requires SMS mode not OFF, a loaded DeviceInfo and now in the window. The
                        // UTF-8 path passes only the sender, analog passes no text, and GB2312 and
                        // plain both include the body.
                        if (notificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS) != NotificationInfo.NotificationMode.OFF && deviceInfo != null
                                && timeNow >= phoneAlertStartTime && timeNow <= phoneAlertEndTime) {
                            if (deviceInfo.supportUTF8()) {
                                DeviceManager.getInstance().sendMessageUTF8(sendto);
                            } else if (deviceInfo.supportGB2312()) {
                                DeviceManager.getInstance().sendMessageGB2312(sendto, msgBody);
                            } else if (deviceInfo.isAnalog()) {
                                DeviceManager.getInstance().sendAnalogSms();
                            } else {
                                DeviceManager.getInstance().sendMessage(sendto, msgBody);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any failure, such as a missing pdus extra, is logged here and stops
                    // processing of the remaining PDUs in this broadcast.
                    DLog.e(TAG, new StringBuilder("err : ")
                            .append(e.toString()).toString());
                }
            }
        }
    }
}

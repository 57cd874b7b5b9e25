/*
 * Forwards incoming calls to the device and tells it when a forwarded call ends. On ringing, the
 * caller's number is looked up through AndUtils. The result is sent only if caller ID alerts are
 * not OFF and the current time falls in the phone alert window from Settings. sendTelephone picks
 * the send command from DeviceInfo. isPhoneCalling records that a call was forwarded, so the later
 * idle state sends the end-call command. setUp readies Session and stores the context used for
 * contact lookups.
 */
package com.cynerix.goup.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

import no.nordicsemi.android.nrftoolbox.proximity.ProximityService;

public class PhoneListener extends PhoneStateListener {

    public static final String TAG = "PhoneStateListener";

    /**
     * True only between a forwarded ring and the next idle state. A ring that was not forwarded
     * leaves it false, so its idle sends nothing.
     */
    private boolean isPhoneCalling = false;


    public ProximityService.ProximityBinder binder;
    private Context context;


    public void setUp(Context context) {
        Session.getInstance().setUp(context);
        Session.getInstance().loadUser();
        this.context = context;
    }

    public void sendTelephone(String incomingNumber) {
        DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
        // UTF-8 support takes precedence over GB2312. With neither, or with no DeviceInfo in the
        // Session, the plain command is used.
        if (deviceInfo != null && deviceInfo.supportUTF8()) {
            DeviceManager.getInstance().sendTelephoneUTF8(incomingNumber);
            return;
        } else if (deviceInfo != null && deviceInfo.supportGB2312()) {
            DeviceManager.getInstance().sendTelephoneGB2312(incomingNumber);
            return;
        }
        DeviceManager.getInstance().sendTelephone(incomingNumber);
    }


    public void onCallStateChanged(int state, String incomingNumber) {
        if (TelephonyManager.CALL_STATE_RINGING == state) {
            DLog.e(TAG, new StringBuilder("incomingNumber 0 :")
                    .append(incomingNumber).toString());
            // The value AndUtils returns for the number is what gets forwarded to the device.
            String recipientName = AndUtils.getNameFormContactNumber(this.context, incomingNumber);

            NotificationInfo notificationInfo = new NotificationInfo();
            Settings settings = new Settings();
            Date normalizedDate = AndUtils.getNormalizedDate(new Date(), Session.getInstance().appTimeZone);
            Date nowDate = new Date();
            long secondsPerDay = 86400;
            // Seconds from normalizedDate to now, truncated by integer division, which are
            // compared with the window bounds below.
            long timeNow = (nowDate.getTime() - normalizedDate.getTime()) / 1000;
            // When the Session has no values, default-constructed NotificationInfo and Settings
            // are used instead.
            if (Session.getInstance().notificationInfo != null) {
                notificationInfo = new NotificationInfo(Session.getInstance().notificationInfo);
            }
            if (Session.getInstance().settings != null) {
                settings = new Settings(Session.getInstance().settings);
            }

            long phoneAlertStartTime = settings.phoneAlertStartTime;
            long phoneAlertEndTime = settings.phoneAlertEndTime;

            DLog.e(TAG, new StringBuilder("start time:")
                    .append(settings.phoneAlertStartTime)
                    .append(", this moment:")
                    .append(timeNow)
                    .append(", end time:")
                    .append(settings.phoneAlertEndTime)
                    .toString());
            // A window whose start is after its end crosses midnight. End, and now when it is before
            // the start, are shifted by a day onto one scale; for example, 22:00–06:00 becomes
            // 79200–108000.
            if (phoneAlertStartTime > phoneAlertEndTime) {
                phoneAlertEndTime += secondsPerDay;
                // Example: with the window 79200–108000, a now of 3600 becomes 90000 and is
                // inside, while 43200 becomes 129600 and is outside. Both bounds are inclusive.
                if (timeNow < phoneAlertStartTime)
                    timeNow += secondsPerDay;
            }
            // The call is forwarded when the CALLER_ID mode is not OFF and now is in the window.
            if (notificationInfo.getDBWithType(NotificationInfo.NotificationType.CALLER_ID) != NotificationInfo.NotificationMode.OFF
                    && timeNow >= phoneAlertStartTime && timeNow <= phoneAlertEndTime) {
                sendTelephone(recipientName);
                isPhoneCalling = true;
                DLog.e(TAG, "phone call sent");
            }

        } else if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneCalling) {

            // Returning to idle tells the device that the forwarded call has ended.
            isPhoneCalling = false;
            DLog.e(TAG, new StringBuilder("state:")
                    .append(state).toString());
            DeviceManager.getInstance().sendEndCall();
        }
    }
}

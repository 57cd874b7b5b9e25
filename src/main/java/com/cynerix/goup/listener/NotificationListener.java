/*
 * Forwards app notification broadcasts to the device. onReceive maps the broadcast's application
 * extra to a NotificationType through NotificationInfoManager and looks up that type's mode in the
 * session's NotificationInfo. Unless the mode is OFF, it sends an email alert for EMAIL or a
 * social alert carrying the type for any other type.
 */
package com.cynerix.goup.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.NotificationInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.util.DLog;

public class NotificationListener extends BroadcastReceiver {
    private Context context;

    public static final String TAG = "NotificationListener";


    public void onReceive(Context context, Intent intent) {
        DLog.e(TAG, "intent.getStringExtra(application)");
        String application = intent.getStringExtra("application");
        // The broadcast is ignored when it has no application extra, when the package maps to no
        // type, or when the Session holds no NotificationInfo.
        if (application != null) {
            DLog.e(TAG, "applicationString");
            NotificationInfo.NotificationType notificationType = NotificationInfoManager.getInstance().getNotificationByPackage(application);
            DLog.e(TAG, new StringBuilder("onReceive:")
                    .append(notificationType).toString());

            if (notificationType != null) {
                NotificationInfo notificationInfo = Session.getInstance().notificationInfo;
                if (notificationInfo == null) {
                    return;
                }
                NotificationInfo.NotificationMode modeWithType = notificationInfo.getDBWithType(notificationType);
                if (modeWithType != NotificationInfo.NotificationMode.OFF) {
                    if (notificationType == NotificationInfo.NotificationType.EMAIL) {
                        DeviceManager.getInstance().sendEmail();
                        // Returning here keeps EMAIL from also reaching sendSocial.
                        return;
                    }
                    DeviceManager.getInstance().sendSocial(notificationType);
                }
            }
        }
    }

    public void setUp(Context context) {
        this.context = context;
    }

}

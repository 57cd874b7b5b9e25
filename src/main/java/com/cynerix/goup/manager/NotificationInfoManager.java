/*
 * Looks up which NotificationType a notification is forwarded as, keyed by the posting app's
 * package name. The table is filled once in the private constructor and only read afterwards, so
 * unlike the other managers this one needs no setUp.
 */
package com.cynerix.goup.manager;

import com.cynerix.goup.model.NotificationInfo.NotificationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that tells which kind of alert an app's notification is passed on to the watch as,
 * by the posting app's package.
 */
public class NotificationInfoManager {
    public static final String TAG = "NotificationInfoManager";
    private static NotificationInfoManager instance;
    /**
     * Keys are exact package names, so lookup is case-sensitive. A name that differs in any
     * character is not found and gives null.
     */
    private final Map<String, NotificationType> types = new HashMap<String, NotificationType>();

    public static synchronized NotificationInfoManager getInstance() {
        if (instance == null) {
            instance = new NotificationInfoManager();
        }
        return instance;
    }

    /**
     * Several packages can share one type; for example, three of the packages here all map to
     * EMAIL.
     */
    private NotificationInfoManager() {
        types.put("com.google.android.gm", NotificationType.EMAIL);
        types.put("com.android.email", NotificationType.EMAIL);
        types.put("com.microsoft.office.outlook", NotificationType.EMAIL);
        types.put("com.facebook.katana", NotificationType.FACEBOOK);
        types.put("com.facebook.orca", NotificationType.FACEBOOK);
        types.put("com.twitter.android", NotificationType.TWITTER);
        types.put("com.whatsapp", NotificationType.WHATSAPP);
        types.put("com.tencent.mm", NotificationType.WECHAT);
        types.put("com.tencent.mobileqq", NotificationType.QQ);
        types.put("jp.naver.line.android", NotificationType.LINE);
        types.put("com.skype.raider", NotificationType.SKYPE);
    }

    /** The alert type for that app, or null for an app whose notifications are not passed on. */
    public NotificationType getNotificationByPackage(String packageName) {
        return types.get(packageName);
    }
}

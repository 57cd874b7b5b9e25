/*
 * Maps every notification type to OFF or ON in an EnumMap. UserManager stores one row per type as
 * ordinals and reads them back over a fresh instance's all-ON defaults.
 */
package com.cynerix.goup.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * How each kind of phone notification is passed on to the watch. Every kind is on until set.
 */
public class NotificationInfo {
    public enum NotificationType { CALLER_ID, SMS, EMAIL, FACEBOOK, TWITTER, WHATSAPP, WECHAT, QQ, LINE, SKYPE }
    public enum NotificationMode { OFF, ON }

    public Map<NotificationType, NotificationMode> modes = new EnumMap<NotificationType, NotificationMode>(NotificationType.class);

    public NotificationInfo() {
        for (NotificationType type : NotificationType.values()) {
            modes.put(type, NotificationMode.ON);
        }
    }

    /**
     * Copies the map's entries, so later changes to this copy's modes leave info's map unchanged.
     */
    public NotificationInfo(NotificationInfo info) {
        modes.putAll(info.modes);
    }

    public NotificationMode getDBWithType(NotificationType type) {
        return modes.get(type);
    }
}

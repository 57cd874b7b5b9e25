/*
 * Checks the mapping from an Android package name to a NotificationType: a mail package maps to
 * EMAIL and the WhatsApp package to WHATSAPP, while an unknown package gives null.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynerix.goup.model.NotificationInfo.NotificationType;

import org.junit.Test;

public class NotificationInfoManagerTest {
    @Test
    public void mailAndMessagingAppsAreForwardedOthersAreNot() {
        NotificationInfoManager manager = NotificationInfoManager.getInstance();
        assertEquals(NotificationType.EMAIL, manager.getNotificationByPackage("com.google.android.gm"));
        assertEquals(NotificationType.WHATSAPP, manager.getNotificationByPackage("com.whatsapp"));
        assertNull(manager.getNotificationByPackage("com.example.game"));
    }
}

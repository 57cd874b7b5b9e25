/*
 * Relays every notification posted on the phone as an in-app broadcast carrying only the posting
 * app's package name. Receivers then decide from that name which kind of notification arrived.
 */
package com.cynerix.goup.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cynerix.goup.util.DLog;

/**
 * Passes each notification posted on the phone on as the "com.cynerix.notification" broadcast,
 * with the posting app's package in "application", for CallMonitorService's NotificationListener.
 */
public class NotificationMonitorService extends NotificationListenerService {

	public static final String TAG = "NotificationMonitorService";

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		DLog.e(TAG, "onNotificationPosted " + sbn.getPackageName());
		// setPackage limits delivery to receivers in this app, so other apps never see the package
		// names.
		sendBroadcast(new Intent("com.cynerix.notification").putExtra("application", sbn.getPackageName())
				.setPackage(getPackageName()));
	}
}

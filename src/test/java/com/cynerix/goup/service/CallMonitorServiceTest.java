/*
 * Drives CallMonitorService end to end under Robolectric against WatchStandIn. Each test stores
 * Ann as the user and the watch as her device, and starts the service at noon in the session's
 * zone. It then feeds in phone events and checks the notices the watch receives. Calls come in
 * through the shadow TelephonyManager. SMS come through an SMS_RECEIVED broadcast or the inbox
 * content observer, and app notifications through NotificationMonitorService. Phone answers both
 * the contacts lookup that turns NUMBER into NAME and the inbox query. The zone helpers move the
 * clock so that the alert hours and the hourly sync can be reached.
 */
package com.cynerix.goup.service;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.listener.SMSContentObserver;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallMonitorServiceTest
{
    private static final String NUMBER = "+8613800138000", NAME = "李雷";
    private static final String TEXT = "今晚七点在操场见，记得带上水和毛巾，别迟到了，我们一起跑五公里然后去吃饭";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both zones are captured before any test changes them, so restoreZone can put them back.
     */
    private final TimeZone zone = TimeZone.getDefault(), appZone = Session.getInstance().appTimeZone;
    private WatchStandIn watch;
    private User ann;

    /** The phone's contacts (one person) and its SMS inbox (one message from them, received then). */
    public static class Phone extends ContentProvider
    {
        /**
         * This field is static and so shared by both registered Phone instances. Each test sets it
         * just before it notifies the inbox, and it fills the date column of the inbox row.
         */
        static long received;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order)
        {
            // When no projection is given, the row's values follow the default address, body and
            // date columns.
            MatrixCursor c = new MatrixCursor(columns != null ? columns : new String[] { "address", "body", "date" });
            // The inbox authority always returns its one message. Any other URI, such as the
            // contacts lookup, returns NAME only when its last segment is NUMBER, and an empty
            // cursor otherwise.
            if (uri.getAuthority().equals("sms"))
                c.addRow(new Object[] { NUMBER, TEXT, received });
            else if (uri.getLastPathSegment().equals(NUMBER))
                c.addRow(new Object[] { NAME });
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void addUser()
    {
        // Each test starts from an empty database, with Ann as the only user and the preferred
        // one.
        GoUpDB.getInstance(app).clearDatabase();
        ann = new User(0, "Ann", 62);
        UserManager.getInstance().addUser(ann);
        Session.getInstance().setPreferenceUserID(ann.userID);
        Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Phone());
        ShadowContentResolver.registerProviderInternal("sms", new Phone());
        watch = new WatchStandIn();
        idle(); // the application binds BLEService
    }

    @After
    public void restoreZone()
    {
        // Tests move both the default zone and the session zone. Putting both back keeps the next
        // test's clock and day boundaries normal.
        TimeZone.setDefault(zone);
        Session.getInstance().appTimeZone = appZone;
    }

    /** The session's zone becomes one where the clock now reads that hour. */
    private static void at(int hour)
    {
        // The offset is the wanted hour minus the current time of day in UTC, so now plus the
        // offset reads exactly hour:00. For example, at 10:15 UTC, at(12) gives an offset of +1:45
        // and at(3) gives −7:15.
        long now = System.currentTimeMillis();
        Session.getInstance().appTimeZone = new SimpleTimeZone((int) (hour * 3600000L - now % 86400000), "at " + hour);
    }

    /** The watch, of that model and encoding, is the user's device; the service starts and reconnects it, at noon. */
    private ServiceController<CallMonitorService> start(String model, int version, Charset charset)
    {
        // Noon lies inside the user's alert hours, so the clock does not block forwarding in the
        // other tests.
        at(12);
        watch.model = model;
        watch.version = version;
        watch.charset = charset;
        // The device is recorded for Ann before the service is created, so that the service has a
        // device of the user's to start and reconnect.
        DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(watch.device.getAddress(), WatchStandIn.NAME, model, version, new Date(), "", null), ann);
        ServiceController<CallMonitorService> service = Robolectric.buildService(CallMonitorService.class).create();
        idle();
        return service;
    }

    /** A call from NUMBER rings, then ends. */
    private void ringAndHangUp()
    {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The tests expect ringing with the number and then going idle to produce CALLER_ID with
        // the contact's name, followed by END_CALL.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private void post(String application)
    {
        // Only create() is called, so the listener is never bound by the system, and the
        // notification is handed to it directly.
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // The package name also serves as the op package, and the id, uid and post time are fixed,
        // so the package is the only thing that differs between posts.
        listener.onNotificationPosted(new StatusBarNotification(application, application, 1, null, 1000, 1, new Notification(),
                Process.myUserHandle(), null, 0));
        idle();
    }

    @Test
    public void theLoopReconnectsTheUsersDeviceAndSyncsOnTheHour()
    {
        start("M14-380D", 150, StandardCharsets.US_ASCII);
        assertTrue(ConnectionManager.getInstance().isCurrentDeviceConnected());

        long now = System.currentTimeMillis(); // a zone where the clock now reads minute 0
        // This moves the default zone, not the session zone. Its raw offset is minus the
        // milliseconds past the hour, so at 10:17:30 UTC the offset is −17:30 and the local clock
        // reads 10:00.
        TimeZone.setDefault(new SimpleTimeZone((int) -(now % 3600000), "minute 0"));
        // While a workout is running, 30 seconds of loop time must send the watch nothing.
        WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_START; // not during a workout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, watch.requests.size());
        WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
        // Once idle, the next minute of loop time must start the sync, with
        // Get_All_Daily_Data_Write as the first request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertArrayEquals(BLECommand.Get_All_Daily_Data_Write, watch.requests.get(0));
    }

    @Test
    public void aCallReachesTheWatchInUtf8()
    {
        // The watch is set to UTF-8 here, and the notice must carry the full name looked up from
        // contacts.
        start("M14-690D", 210, StandardCharsets.UTF_8);
        ringAndHangUp();
        idle();

        assertEquals(Arrays.asList("CALLER_ID " + NAME, "END_CALL"), watch.notices);
    }

    @Test
    public void aLongSmsReachesTheWatchShortenedInGb2312()
    {
        start("M14-690D", 150, Charset.forName("GB2312"));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(NUMBER, TEXT) });
        app.sendOrderedBroadcast(sms, null);
        idle();
        // the inbox's newest message, when the provider tells of a change
        Uri inbox = Uri.parse("content://sms");
        app.getContentResolver().registerContentObserver(inbox, true, new SMSContentObserver(app, new Handler(Looper.getMainLooper())));
        // Setting the date one millisecond after now makes the inbox message newer than anything
        // seen before.
        Phone.received = System.currentTimeMillis() + 1;
        app.getContentResolver().notifyChange(inbox, null);
        idle();

        // The GB2312 notice keeps the first 29 characters of TEXT plus "...". Both the broadcast
        // and the inbox observer must produce it, so it appears twice.
        String notice = "SMS " + NAME + "\n" + TEXT.substring(0, 29) + "...";
        assertEquals(Arrays.asList(notice, notice), watch.notices);
    }

    @Test
    public void notificationsOfMailAndMessagingAppsReachTheWatchUnlessOff()
    {
        start("M14-380D", 150, StandardCharsets.US_ASCII);
        post("com.google.android.gm");
        post("com.whatsapp");
        // Turning the WhatsApp mode OFF must stop the third post, which leaves two notices.
        Session.getInstance().notificationInfo.modes.put(NotificationInfo.NotificationType.WHATSAPP, NotificationInfo.NotificationMode.OFF);
        post("com.whatsapp");

        assertEquals(Arrays.asList("EMAIL", "WHATSAPP"), watch.notices);
    }

    @Test
    public void aCallOutsideThePhoneAlertHoursIsNotForwarded()
    {
        start("M14-690D", 210, StandardCharsets.UTF_8);
        for (int hour : new int[] { 3, 12 }) // the user's hours are 06:30 to 23:00
        {
            // At 03:00, outside the hours, ringing must send nothing; at 12:00 it must send the
            // one pair.
            at(hour);
            ringAndHangUp();
            idle();
        }
        assertEquals(Arrays.asList("CALLER_ID " + NAME, "END_CALL"), watch.notices);
    }

    @Test
    public void aServiceMadeAgainForwardsACallOnceAndTheStoppedOneNoLongerReconnects()
    {
        // The service is destroyed right after start. After 30 seconds of loop time the watch must
        // still be disconnected, so the destroyed service no longer reconnects.
        start("M14-690D", 210, StandardCharsets.UTF_8).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ConnectionManager.getInstance().isCurrentDeviceConnected());

        // A fresh service must forward the call and the short SMS once each. The expected list
        // leaves no room for a second copy from the destroyed service.
        Robolectric.buildService(CallMonitorService.class).create();
        idle();
        ringAndHangUp();
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(NUMBER, "Hi") }), null);
        idle();
        assertEquals(Arrays.asList("CALLER_ID " + NAME, "END_CALL", "SMS " + NAME), watch.notices);
    }

    @Test
    public void theInboxObserverForwardsOnlyAMessageReceivedSinceTheLastItSaw()
    {
        start("M14-690D", 150, Charset.forName("GB2312"));
        Uri inbox = Uri.parse("content://sms");
        // The first change happens while the newest inbox message is a minute old, and it must
        // forward nothing.
        Phone.received = System.currentTimeMillis() - 60000;
        app.getContentResolver().registerContentObserver(inbox, true, new SMSContentObserver(app, new Handler(Looper.getMainLooper())));
        app.getContentResolver().notifyChange(inbox, null); // an SMS sent: the newest in the inbox is older
        idle();
        Phone.received = System.currentTimeMillis() + 1;
        app.getContentResolver().notifyChange(inbox, null); // one received
        idle();
        app.getContentResolver().notifyChange(inbox, null); // and marked read
        idle();

        // Of the three changes, only the one carrying a new date may be forwarded, so exactly one
        // notice is expected.
        assertEquals(Arrays.asList("SMS " + NAME + "\n" + TEXT.substring(0, 29) + "..."), watch.notices);
    }

    /** An SMS-DELIVER PDU from that international number, with the text in UCS-2. */
    private static byte[] pdu(String number, String text)
    {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        // The address digits drop the plus sign and take a trailing F when their count is odd,
        // because they are packed two to a byte. For NUMBER, the 13 digits become 14 with the F.
        String digits = number.substring(1) + (number.length() % 2 == 0 ? "F" : "");
        p.write(0); // no service centre
        p.write(4); // SMS-DELIVER
        // The address length counts only the real digits, 13 for NUMBER, and 0x91 marks an
        // international number.
        p.write(digits.replace("F", "").length());
        p.write(0x91);
        // Each byte holds its pair of digits swapped, so 86 is written as 0x68 and the final 0F as
        // 0xF0.
        for (int i = 0; i < digits.length(); i += 2)
            p.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        p.write(0);
        p.write(8); // UCS-2
        p.writeBytes(new byte[] { 0x42, 0x30, 0x51, 0x21, 0, 0, 0 }); // 2024-03-15 12:00:00
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user data length counts bytes: TEXT's 36 characters give 72, written as a
        // single byte.
        p.write(body.length);
        p.writeBytes(body);
        return p.toByteArray();
    }
}

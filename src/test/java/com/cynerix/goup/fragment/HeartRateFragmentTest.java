/*
 * Robolectric tests of the heart-rate screen with a WatchStandIn linked as the watch. open()
 * connects the watch's device before starting the activity on the heart-rate tab. The tests then
 * press the detect button and let the main looper run. They check the stored record count, the
 * pager pages of five rates, the watch's monitorOn flag and the keep-screen-on window flag.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.HeartRateManager;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.smarttemperature.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {
    /**
     * Each pager page shows up to five rates in these five text views.
     */
    private static final int[] TOP = { R.id.topTextView0, R.id.topTextView1, R.id.topTextView2, R.id.topTextView3, R.id.topTextView4 };

    /** The rates a pager page shows, oldest first; "-" for an empty slot. */
    private static String page(ViewPager pager, int position) {
        // instantiateItem returns the adapter's fragment for that position; its view must already
        // exist to be read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        StringBuilder rates = new StringBuilder();
        for (int id : TOP) {
            CharSequence rate = ((TextView) page.getView().findViewById(id)).getText();
            // An empty slot is written as "-", so the output always has five entries.
            rates.append(rate.length() == 0 ? "-" : rate).append(' ');
        }
        return rates.toString().trim();
    }

    /** Links the watch and opens the Heart rate screen. */
    private TabActivity open(WatchStandIn watch) {
        idle(); // the application binds BLEService
        DeviceManager.getInstance().setListener(null);
        // The watch is linked before the activity starts, so the screen opens already connected.
        DeviceManager.getInstance().connectDevice(watch.device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class)
                .putExtra("startFragment", TabActivity.StartFragment.HEART_RATE.ordinal());
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void aReadingFromTheWatchIsStoredAndShownOnPagesOfFiveNewestLast() {
        User ann = TestSupport.signIn("Ann", 62);
        for (int i = 0; i < 5; i++) {
            // Five records, 5 to 1 hours ago, with rates 60 to 64, oldest first.
            HeartRateManager.getInstance().addHrRecord(new Date(System.currentTimeMillis() - (5 - i) * 3600000L), 60 + i, ann.userID);
        }
        WatchStandIn watch = new WatchStandIn();
        TabActivity activity = open(watch);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Exactly five records fit on one page.
        assertEquals("60 61 62 63 64", page(pager, 0));

        activity.findViewById(R.id.heartRateButton).performClick();
        idle();

        // The WatchStandIn's reading shows as 72, is stored as the sixth record, and detection
        // then turns the watch's monitor off.
        assertEquals("72", ((TextView) activity.findViewById(R.id.heartRateTextView)).getText().toString());
        assertEquals(6, HeartRateManager.getInstance().getTotalCount(ann.userID));
        assertFalse(watch.monitorOn);
        // Six records need two pages; the last, newest page is selected.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("61 62 63 64 72", page(pager, 1));
        // Pages are filled from the newest end. The first page keeps the one oldest record in its
        // last slot, with four empty slots before it.
        assertEquals("- - - - 60", page(pager, 0));
    }

    @Test
    public void aDetectionWithNoReadingEndsAfterItsCountdownOrWhenTheScreenGoes() {
        User ann = TestSupport.signIn("Ann", 62);
        WatchStandIn watch = new WatchStandIn() {
            @Override
            protected List<byte[]> answer(byte[] request) {
                List<byte[]> reply = super.answer(request);
                // While the monitor is on, this watch sends no reply, so no heart rate ever
                // arrives.
                return monitorOn ? new ArrayList<byte[]>() : reply; // it finds no pulse
            }
        };
        TabActivity activity = open(watch);

        activity.findViewById(R.id.heartRateButton).performClick();
        // 35 seconds of looper time run past the detection countdown. The status then returns to
        // the tap-to-detect text, and the monitor and keep-screen-on flags are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(activity.getString(R.string.n1_tap_to_detect), ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString());
        assertFalse(watch.monitorOn);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.findViewById(R.id.heartRateButton).performClick();
        idle();
        activity.findViewById(R.id.selectButton).performClick(); // to Home
        // Leaving for the Home tab mid-detection must also stop it.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(TabActivity.StartFragment.HOME.ordinal());
        // Eleven more seconds let any pending start request time out before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the unanswered start times out first
        assertFalse(watch.monitorOn);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A reading sent after the screen is gone is not stored.
        watch.pushHeartRate(80);
        idle();
        assertEquals(0, HeartRateManager.getInstance().getTotalCount(ann.userID));
    }
}

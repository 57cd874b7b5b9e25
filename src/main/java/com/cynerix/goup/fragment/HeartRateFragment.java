/*
 * Runs a heart-rate measurement screen. A tap while the device is connected starts the monitor,
 * and a one-second ticker shows a 30-step countdown until the first reading arrives or the
 * countdown runs out. A reading is stored for the current user, the monitor and listener are
 * released, and the pager of graph pages is rebuilt so the new record can appear. The state field
 * gates this flow: only DETECT_STATE accepts a reading, and each way back to IDLE_STATE lets the
 * screen sleep again.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerix.goup.drawrect.RoundProgressBarHeartRate;
import com.cynerix.goup.fragment.graph.HeartRateGraphFragment;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.HeartRateManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.util.Date;

public class HeartRateFragment extends ConnectionFragment {
	
	/**
	 * Pages graph fragments over the current user's heart-rate records, five records to a page.
	 */
	public static class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager drop and recreate every page on
			// notifyDataSetChanged, so the pages are rebuilt after a new reading.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			HeartRateGraphFragment f = new HeartRateGraphFragment();
			Bundle b = new Bundle();
			// Positions are reversed into page indexes: with 3 pages, position 0 gets pageIndex 2
			// and position 2 gets pageIndex 0, so the last position, which updatePager selects,
			// holds page 0.
			int pageIndex = (getCount() - position) - 1;
			DLog.e(HeartRateFragment.TAG, "getItem" + pageIndex);
			b.putInt("pageIndex", pageIndex);
			b.putInt("noOfItems", HeartRateFragment.NO_OF_ITEMS_PER_PAGE);
			f.setArguments(b);
			return f;
		}

		@Override
		public int getCount() {
			User user = Session.getInstance().user;
			int count = 0;
			if (user != null) {
				int totalCount = HeartRateManager.getInstance().getTotalCount(user.userID);
				// Rounds up to whole pages: 12 records give 12 / 5 = 2 plus one partial page, so
				// 3. Exactly 10 records give 2, and no user or no records give 0.
				if ((totalCount % NO_OF_ITEMS_PER_PAGE) == 0)
					count = totalCount / NO_OF_ITEMS_PER_PAGE;
				else
					count = (totalCount / NO_OF_ITEMS_PER_PAGE) + 1;
			}
			// Caps the pager at 10 pages, so at most 50 records can be paged through.
			return Math.min(count, 10);
		}
	}
	
	private static final int NO_OF_ITEMS_PER_PAGE = 5;
	
	/**
	 * IDLE_STATE ignores readings, and DETECT_STATE accepts only the first one.
	 */
	private enum State {
		IDLE_STATE, // idle
		DETECT_STATE, // is detecting
		;
	}
	
	private Typeface font;
	private TextView heartRateTextView;
	private TextView bpmTextView;
	private TextView statusTextView;
	private PagerAdapter pagerAdapter;
	private ViewPager pager;
	/**
	 * Seconds left in a detection. It is set to 30 on each start and decremented by the screen
	 * ticker even while idle.
	 */
	private int countDown;
	private State state;
	
	/**
	 * Message 123 is sent after a reading is stored. Handling it here clears the keep-screen-on
	 * flags through the handler's queue rather than inside the device callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 123:
				letScreenSleep();
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 500);
		}
	};
	
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
		@Override
		public void onDeviceTimeout() {
			UIUtils.hideDialog();
			UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
			stopDetection();
		}
		
		@Override
		public void onUpdateHRM(boolean result, BluetoothDevice device, byte[] data) {
			// Byte 1 carries the rate. A packet shorter than two bytes shows the error text and
			// leaves the detection running.
			if (data.length >= 2) {
				DLog.e(TAG, "rate:" + data[1]);
				// Masking turns the signed byte into 0 to 255, so a byte of -56 is stored as 200
				// rather than as a negative rate.
				int rate = data[1] & 0xff;
				User user = Session.getInstance().user;
				// Switching to IDLE_STATE first means a second packet in the same detection is
				// ignored. With no user the reading is dropped, and the countdown still ends that
				// detection.
				if (user != null && state == State.DETECT_STATE) {
					state = State.IDLE_STATE;
					HeartRateManager.getInstance().addHrRecord(new Date(), rate, user.userID);
					heartRateTextView.setText(rate + "");
					// The monitor is stopped before the pages are rebuilt. The listener is
					// detached afterwards, and the screen flags are cleared by message 123 rather
					// than by stopDetection.
					DeviceManager.getInstance().stopHeartRateMonitor();
					updatePager();
					DeviceManager.getInstance().setListener(null);
					handler.obtainMessage(123).sendToTarget();
				}
			} else {
				// error
				heartRateTextView.setText(context.getString(R.string.error));
			}
		}
	};
	private OnClickListener selectButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onShowMenu();
		}
	};
	
	private OnClickListener heartRateButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DeviceManager.getInstance().isConnected()) {
				// The countdown and DETECT_STATE are set before the monitor starts, so a reading
				// that arrives at once is already accepted.
				countDown = 30;
				state = State.DETECT_STATE;
				DeviceManager.getInstance().setListener(deviceManagerListener);
				DeviceManager.getInstance().startHeartRateMonitor();
				// The screen is kept on until a reading arrives and sends message 123, or the
				// detection ends without one.
				keepScreenOn();
			} else {
				UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
			}
		}
	};
	
	/**
	 * Reposts itself every second until onPause removes it. During detection it shows the
	 * countdown value, and it ends a detection whose countdown has run out.
	 */
	private Runnable updateScreenRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace: after a tap the ticks show 30 down to 0. The next tick finds -1, ends the
			// detection, and shows the tap-to-detect text in that same tick.
			if (state == State.DETECT_STATE && countDown < 0)
				stopDetection();
			updateTextViews();
			updateTitle();
			countDown--;
			handler.postDelayed(this, 1000);
		}
	};
	
	private void setUpVariables() {
		countDown = 30;
		state = State.IDLE_STATE;
	}

	private void setUpTextViews() {
		heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
		bpmTextView = (TextView) findViewById(R.id.bpmTextView);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		// The font is loaded from the app assets on each view creation and applied to all three
		// text views.
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.otf");
		heartRateTextView.setTypeface(font);
		bpmTextView.setTypeface(font);
		statusTextView.setTypeface(font);
	}
	
	private void setUpButtons() {
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		ImageView heartRateButton = (ImageView) findViewById(R.id.heartRateButton);
		heartRateButton.setOnClickListener(heartRateButtonClickListener);
	}
	
	private void setUpRoundProgressBar() {
		RoundProgressBarHeartRate roundProgressBar = (RoundProgressBarHeartRate) findViewById(R.id.roundProgressBar1);
		// The ring is set to 100 once, and the countdown does not change it.
		roundProgressBar.setProgress(100);
	}
	
	private void setUpPager() {
		FragmentActivity activity = (FragmentActivity) getActivity();
		pagerAdapter = new PagerAdapter(activity.getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
	}
	
	private void updatePager() {
		DLog.e(TAG, "updatePager(A) count:" + pagerAdapter.getCount());
		pagerAdapter.notifyDataSetChanged();
		DLog.e(TAG, "updatePager(B) count:" + pagerAdapter.getCount());
		// Selects the last position, which the reversed mapping in getItem makes page index 0.
		pager.setCurrentItem(pagerAdapter.getCount() - 1);
	}
	
	private void updateTextViews() {
		User user = Session.getInstance().user;
		Settings settings = Session.getInstance().settings;
		// When idle only the status text changes, so the last reading stays on screen. While
		// detecting, the number is overwritten with the countdown.
		if (state == State.IDLE_STATE) {
			// tap to detect
			statusTextView.setText(getResources().getString(R.string.n1_tap_to_detect));
		} else {
			// detecting
			statusTextView.setText(getResources().getString(R.string.n1_detecting));
			heartRateTextView.setText(countDown + "");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sc_heart_rate, container, false);
		context = getActivity();
		setUpVariables();
		setUpTitle();
		setUpTextViews();
		setUpButtons();
		setUpRoundProgressBar();
		// setUpPager has to run before updatePager, which reads pagerAdapter and pager.
		setUpPager();
		updatePager();
		if (listener != null)
			listener.setTabBarVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both posted runnables run only between onResume and onPause, which removes them. The
		// number resets to 0 on every resume.
		handler.post(updateRunnable);
		handler.post(updateScreenRunnable);
		heartRateTextView.setText("0");
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(updateRunnable);
		handler.removeCallbacks(updateScreenRunnable);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A detection still running when the screen goes is ended, so no reading reaches it later.
		if (state == State.DETECT_STATE)
			stopDetection();
		super.onDestroyView();
	}

	/** Ends a detection that got no reading: the device stops measuring and the screen may sleep. */
	private void stopDetection() {
		// The state goes idle first, so a packet still in flight is ignored by onUpdateHRM.
		state = State.IDLE_STATE;
		DeviceManager.getInstance().stopHeartRateMonitor();
		DeviceManager.getInstance().setListener(null);
		letScreenSleep();
	}
	
	private void keepScreenOn() {
		// Both the window flag and the content view's keep-screen-on are set, and letScreenSleep
		// clears the same pair. A layout without contentLayout uses only the window flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View rootView = findViewById(R.id.contentLayout);
		if (rootView != null) {
			rootView.setKeepScreenOn(true);
		}
	}
	
	private void letScreenSleep() {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View rootView = findViewById(R.id.contentLayout);
		if (rootView != null) {
			rootView.setKeepScreenOn(false);
		}
	}
}

/*
 * Runs a screen that drives a Bluetooth temperature and humidity logger through the DeviceManager
 * singleton and plots its stored records on an AChartEngine line chart. Buttons start discovery,
 * connection, settings sync, start and stop, delete, real-time reads and unlinking; every device
 * result comes back through the single deviceManagerListener, whose branches depend on
 * Session.connectionHost as set by performActionBeforeSync. After a successful sync the callbacks
 * chain on: onSettingsSync asks for the file count, onDataSync asks for the battery level, and
 * onBatteryLevelUpdate reloads records in LoadRecordsTask. The loaded list and the 1-based id
 * choose the record that updateView and initSeries draw, while a one-second poll flips the screen
 * to disconnected whenever the manager reports no connection.
 */
package com.cynerix.goup.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.goup.activity.TabActivity.StartFragment;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment.DeviceListDialogFragmentListener;
import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.ListDataFragment;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.TempHumRealTimeData;
import com.cynerix.goup.model.TempHumRecord;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Implements BaseFragmentListener with empty bodies, so the list fragment can call back without
 * effect; all device work goes through the DeviceManager, Session and TempHumManager singletons.
 */
public class test extends FragmentActivity implements BaseFragmentListener{
	private static final String TAG = "test";
	protected Context context;
	private Button sync;
	private Button connect;
	private Button settings;
	private Button start;
	private Button stop;
	private Button disconnect;
	private Button delete;
	private Button right;
	private Button left;
	private Button clear;
	private Button listButton;
	private Button realTime;
	private TextView connectionTextView;
	private TextView tagTextView;
	private TextView versionTextView;
	private TextView statusTextView;
	private TextView realTimeDataTextView;
	private TextView indicatorTextView;
	private ImageView back;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private TextView recordNumberTextView;
	private TextView unitTextView;
	private TextView realTimeData;
	private TextView appVersionTextView;
	private RelativeLayout layout;
	private GraphicalView view;
	private TextView textView;
	private TextView batteryLevelTextView;
	/**
	 * Holds the ListDataFragment while it is shown; onBackPressed and backOnClickListener check it
	 * for null to decide whether back closes the list or leaves the screen.
	 */
	Fragment fragment;
	private FrameLayout frameLayout;
	private LinearLayout baseLayout;
	private LinearLayout realTimeLayout;
	/**
	 * Set by onDevicePairError and onLinklossOccur and cleared by the sync and connect buttons;
	 * while true, discovery no longer connects on its own, service discovery opens no data link,
	 * and onDeviceDisconnected keeps the dialog shown.
	 */
	private boolean hasPairError = false;
	private int retry = 0;
	/**
	 * Set when the connect button first has to drop another connection; onDeviceDisconnected reads
	 * it to start discovery and then clears it on every call.
	 */
	private boolean needConnect = false;
	private boolean performSync = false;
	/**
	 * Read once when the activity object is built, so later changes to Session.appTimeZone are not
	 * seen; only the chart's time labels use it.
	 */
	protected TimeZone timeZone = Session.getInstance().appTimeZone;
	private XYMultipleSeriesRenderer renderer;
	private XYSeries temperatureSeries;
	private XYSeries humiditySeries;
	private XYMultipleSeriesDataset dataset;
	private XYSeriesRenderer temperatureRenderer;
	private XYSeriesRenderer humidityRenderer;
	private double xTemp;
	private double yTemp;
	private Handler handler = new Handler();
	private String date;
	/**
	 * Records in the order TempHumManager returns them; null until LoadRecordsTask finishes and
	 * again after the clear button empties the database.
	 */
	private List<TempHumRecord> list;
	/** The records the reload task read, taken into list on the UI thread. */
	private List<TempHumRecord> loaded;
	private TempHumSettings tempHumSettings;
	int i = 0; 
	double k = 0.0; 
	private int count;
	/**
	 * 1-based index into list of the record on screen, so list.get(id - 1) is that record; it
	 * starts at -1, showNewestRecord sets it to list.size(), and updateView treats 0 as no record.
	 */
	private int id = -1;
	/**
	 * Set to UNLINK_DEVICE_TO_ACCOUNT by the disconnect dialog so onDeviceUnlink can pick its
	 * success message; both onDeviceUnlink and onDataDelete put it back to UNDEFINED.
	 */
	private Action action = Action.UNDEFINED;
	/**
	 * Static, so it is shared by every instance. 0 selects Celsius, 1 Kelvin, anything else
	 * Fahrenheit; onCreate takes it from the saved "unit" preference, and initSeries and the touch
	 * listener read it on every call.
	 */
	public static int unit = 0;
	/**
	 * Overlay inflated once with no parent; the chart touch listener adds it to layout on a press
	 * and removes it on release or cancel.
	 */
	private View indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		layout = findViewById(R.id.view);
		context = this;

		setUpTextviews();
		setUpButtons();
		DeviceManager.getInstance().syncSettings();
		unit = SetSettings.savedUnit(context);
		initChart();
		
		DeviceManager.getInstance().setListener(deviceManagerListener);
		connectionHandler.post(connectionCheckRunnable);
	}
	/**
	 * Message 1 comes from connectionCheckRunnable when no device is connected; it blanks the
	 * device labels and greys the buttons through updateButtons(false).
	 */
	Handler connectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				connectionTextView.setText("Disconnected");
				tagTextView.setText("");
				versionTextView.setText("");
				updateButtons(false);
			}
		};
	};
	
	
	/**
	 * Reposts itself every 1000 ms until onDestroy removes the callbacks, so while disconnected
	 * the reset message is sent again every second.
	 */
	Runnable connectionCheckRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!DeviceManager.getInstance().isConnected()) {
				connectionHandler.sendEmptyMessage(1);
				
			}
			connectionHandler.postDelayed(this, 1000);
			
		}
	};
	
	/**
	 * Beyond the lookups it shows the installed app's versionName, which stays empty when the
	 * package lookup throws NameNotFoundException.
	 */
	private void setUpTextviews() {
		connectionTextView = findViewById(R.id.connection_text);
		tagTextView = findViewById(R.id.tag_text);
		statusTextView = findViewById(R.id.status_text);
		startTimeTextView = findViewById(R.id.start_time_text);
		endTimeTextView = findViewById(R.id.end_time_text);
		unitTextView = findViewById(com.cynerix.newco.core.R.id.unit);
		realTimeDataTextView = findViewById(R.id.real_time_data_text);
		realTimeData = findViewById(R.id.real_time_data);
		versionTextView = findViewById(R.id.version_text);
		recordNumberTextView = findViewById(R.id.record_number_text);
		appVersionTextView = findViewById(R.id.appVersion);
		batteryLevelTextView = findViewById(R.id.battert_level_text);
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		String myVersionName = "";

		try {
			myVersionName = manager.getPackageInfo(packageName, 0).versionName;
		} catch (NameNotFoundException e) {
			
			e.printStackTrace();
		}
		appVersionTextView.setText("App Version: " + myVersionName);
		frameLayout = findViewById(R.id.contentFragment);
		baseLayout = findViewById(R.id.baseLayout);
		realTimeLayout = findViewById(R.id.real_time_layout);
		
		// Inflated with a null parent so it stays detached until the touch listener adds it over
		// the chart.
		indicator = View.inflate(context, R.layout.graph_indicator_a, null);
		indicatorTextView = indicator.findViewById(R.id.indicatorTextView);
	}
	/**
	 * Each button's listener is set up here; most device actions first call
	 * performActionBeforeSync so the manager's replies reach deviceManagerListener with the HOME
	 * host.
	 */
	private void setUpButtons() {
		sync = findViewById(R.id.sync);
		sync.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With Bluetooth on but nothing connected, only the flags are reset: no sync
				// starts and no dialog opens.
				if (DeviceManager.getInstance().isBluetoothEnabled()) {
					DLog.e(TAG, "syncButtonClickListener(A) ");
					boolean immediate = false;
					hasPairError = false;
					performSync = true;
					retry = 0;
					if (DeviceManager.getInstance().isConnected()) {
						DLog.e(TAG, "syncButtonClickListener(B)");
						// The listener and HOME host must be in place before syncSettings, so
						// onSettingsSync carries on with the data step instead of the reply going
						// elsewhere.
						performActionBeforeSync(ConnectionHost.HOME,deviceManagerListener);
						DeviceManager.getInstance().syncSettings();
						immediate = true;
					}

					if (immediate) {
						UIUtils.showDialog(context, R.string.connecting);
					}
				} else {
					UIUtils.showAlert(R.string.error,
							R.string.turn_on_bluetooth_alert, context);
				}

			}
		});
		
		connect = findViewById(R.id.connect);
		connect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceManager.getInstance().isBluetoothEnabled()) {
					retry = 0;
					// FIRST_TIME makes onServiceDiscover open the data link and onDeviceLink run
					// first-time setup.
					Session.getInstance().connectionHost = ConnectionHost.FIRST_TIME;
					DeviceManager.getInstance().setListener(deviceManagerListener);
					boolean isConnected = ConnectionManager.getInstance()
							.isCurrentDeviceConnected();
					hasPairError = false;
					DLog.e(TAG, "isConnected:" + DeviceManager.getInstance().isConnected());
					DLog.e(TAG, "isCurrentDeviceConnected:" + ConnectionManager.getInstance().isCurrentDeviceConnected());
					// Three cases: the manager holds a different connection (drop it, then
					// rediscover from onDeviceDisconnected), nothing is connected (discover now),
					// or the chosen device is already connected (only open the data link).
					if (!isConnected) {
						if (DeviceManager.getInstance().isConnected()) {
							DeviceManager.getInstance().disconnectCurrentDevice();
							// Read and reset in onDeviceDisconnected, which starts discovery once
							// the old link is gone.
							needConnect = true;
						} else {
							// deviceDetectRunnable checks every 3 seconds whether discovery has
							// found devices and then offers a picker.
							handler.postDelayed(deviceDetectRunnable, 3000); 
							DeviceManager.getInstance().discoverAll();
							UIUtils.showDialog(context, R.string.discovering);
						}
					} else {
						// The chosen device already has a connection, so only the data link is
						// opened and onDeviceLink follows.
						DeviceManager.getInstance().makeDataLink();
						UIUtils.showDialog(context, R.string.connecting);
					}
				} else {
					UIUtils.showAlert(R.string.error,
							R.string.turn_on_bluetooth_alert, context);
				}
			}
		});
		
		settings = findViewById(R.id.set_settings);
		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SetSettings.class));
			}
		});
		
		start = findViewById(R.id.start);
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set and startTempHum is sent even when nothing is connected; the
				// button states and status text change only when connected.
				performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
				DeviceManager.getInstance().startTempHum();
				if (DeviceManager.getInstance().isConnected()) {
					start.setClickable(false);
					start.setTextColor(Color.GRAY);
					stop.setClickable(true);
					stop.setTextColor(Color.WHITE);
					settings.setClickable(false);
					settings.setTextColor(Color.GRAY);
					realTime.setClickable(true);
					realTime.setTextColor(Color.WHITE);
					statusTextView.setText("Started");
				}
			}
		});
		
		stop = findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the start button: the command always goes out, and the stopped state
				// shows only when connected.
				performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
				DeviceManager.getInstance().stopTempHum();
				if (DeviceManager.getInstance().isConnected()) {
					stop.setClickable(false);
					stop.setTextColor(Color.GRAY);
					start.setClickable(true);
					start.setTextColor(Color.WHITE);
					settings.setClickable(true);
					settings.setTextColor(Color.WHITE);
					realTime.setClickable(false);
					realTime.setTextColor(Color.GRAY);
					statusTextView.setText("Stopped");
				}
			}
		});
		
		delete = findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle(R.string.confirm);
				builder.setMessage("Delete all data in device ?");
				builder.setPositiveButton(R.string.popup_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// The result comes to onDataDelete, which shows the message and
								// then clears the listener and host.
								performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
								DeviceManager.getInstance()
										.deleteTempHumData();
							}
						});
				builder.setNegativeButton(R.string.popup_no, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		disconnect = findViewById(R.id.disconnect);
		 disconnect.setOnClickListener(new View.OnClickListener() {
									
					public void onClick(View v) {
							
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(R.string.confirm);
						builder.setMessage("Disconnect the device ?");
						builder.setPositiveButton(R.string.popup_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// When connected, the data link is closed with the
										// UNLINK_DEVICE_TO_ACCOUNT action and RECORD host so
										// onDeviceUnlink can report it; separately, any stored
										// device info is unlinked locally and the user reloaded,
										// even with no connection.
										DeviceInfo info = Session
												.getInstance().deviceInfo;

										boolean connected = DeviceManager
												.getInstance().isConnected();
										if (connected) {
											action = Action.UNLINK_DEVICE_TO_ACCOUNT;
											Session.getInstance().connectionHost = ConnectionHost.RECORD;
											DeviceManager
													.getInstance()
													.setListener(
															deviceManagerListener);
											DeviceManager.getInstance()
													.closeDataLink();
										}
										if (info != null) {
											DeviceInfoManager
													.getInstance()
													.unlinkDevice(info);
											Session.getInstance().deviceInfo = null;
											Session.getInstance().loadUser();
										}
									}
								});
						builder.setNegativeButton(R.string.popup_no, null);
						AlertDialog dialog = builder.create();
						dialog.show();
						
						
						
					}
		  });

		 
		 // Steps back one record while id > 1 and hides itself on reaching the first; e.g. with 3
		 // records id goes 3, 2, 1 and left disappears at 1.
		 left = findViewById(R.id.left);
		 left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (id > 1) {
					id --;
					updateView(id);
					right.setVisibility(View.VISIBLE);
					if (id == 1) {
						left.setVisibility(View.GONE);
					}
				}
				
			}
		});
		 
		 right = findViewById(R.id.right);
		 // Steps forward while id is below list.size(); at the last record right hides and left is
		 // shown.
		 right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (id < list.size()) {
						id ++;
						updateView(id);
						if (id == list.size()) {
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.GONE);
						}

					}
					
				}
			});
		 
		 clear = findViewById(R.id.clear);
		 clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only local data after confirmation: the database, both chart series and
				// the record labels; list becomes null, while id keeps its value.
				new AlertDialog.Builder(test.this)
				.setTitle(R.string.confirm)
				.setMessage(R.string.r1_do_you_confirm_to_clear_all_app_data)
				.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoUpDB.getInstance(test.this).clearDatabase();
						temperatureSeries.clear();
						humiditySeries.clear();
						view.invalidate();
						left.setVisibility(View.GONE);
						right.setVisibility(View.GONE);
						startTimeTextView.setText("");
						endTimeTextView.setText("");
						unitTextView.setText("");
						realTimeDataTextView.setText("");
						recordNumberTextView.setText("");
						list = null;
						
						UIUtils.showAlert(R.string.success, R.string.r1_data_was_cleared_successfully, context);
						
					}
				})
				.setNegativeButton(R.string.popup_no, null)
				.create()
				.show();
			}
		});
		 
		 back = findViewById(R.id.back);

		 listButton = findViewById(R.id.list);
		 // Swaps the chart area for ListDataFragment in contentFragment; any exception during the
		 // swap is caught and ignored.
		 listButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					frameLayout.setVisibility(View.VISIBLE);
					baseLayout.setVisibility(View.GONE);
					fragment = new ListDataFragment();
					back.setVisibility(View.VISIBLE);
					back.setOnClickListener(backOnClickListener);
					Bundle bundle = new Bundle();
					// Without a loaded list or a selected record the fragment gets an empty
					// bundle; otherwise it gets the arrays, interval, start and sample size of
					// record id - 1.
					if (list != null && id > 0) {
						bundle.putIntegerArrayList("temperature" ,list.get(id - 1).temp);
						bundle.putIntegerArrayList("humidity", list.get(id - 1).hum);
						bundle.putInt("interval", list.get(id - 1).interval);
						bundle.putSerializable("start time", list.get(id - 1).start);
						bundle.putInt("sampleSize", list.get(id - 1).sampleSize);
					}
					fragment.setArguments(bundle);
					getFragmentManager().beginTransaction().replace(R.id.contentFragment, fragment, "TAG").commit();
				} catch (Exception e) {
				}
			}
		});
		 
		 realTime = findViewById(R.id.real_time);
		 realTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reply comes to onRealTimeDataGot, which shows the reading and hides it again
				// after 3 seconds.
				performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
				DeviceManager.getInstance().getTempHumRealTimeData();
				
			}
		});
	}
	
	/**
	 * Decides where the manager's callbacks go and which branch they take, so every device action
	 * on this screen calls it before the DeviceManager request.
	 */
	public void performActionBeforeSync(ConnectionHost source, DeviceManagerListener listener) {
		Session.getInstance().connectionHost = source;
		DeviceManager.getInstance().setListener(listener);
	}
	
	/**
	 * Called when a sync step fails; it clears the listener, so later results are dropped until a
	 * button registers the listener again.
	 */
	public void performActionAfterSync() {
		DeviceManager.getInstance().setListener(null);
		Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
	}

	/**
	 * Temperature is series 0 on the left scale and humidity series 1 on the right scale, each
	 * with its own renderer at the same index; the chart view is created once and redrawn through
	 * invalidate.
	 */
	private void initChart() {
		temperatureSeries = new XYSeries("Temperature", 0);
		humiditySeries = new XYSeries("Humidity", 1);
		temperatureRenderer = new XYSeriesRenderer();
		humidityRenderer = new XYSeriesRenderer();
		dataset = new XYMultipleSeriesDataset();
		renderer = new XYMultipleSeriesRenderer(2);
		initRenderer(temperatureRenderer, Color.YELLOW, PointStyle.POINT, true);
		initRenderer(humidityRenderer, Color.RED, PointStyle.POINT, true);
		
		dataset.addSeries(0, temperatureSeries);
		dataset.addSeries(1, humiditySeries);
		renderer.addSeriesRenderer(0, temperatureRenderer);
		renderer.addSeriesRenderer(1, humidityRenderer);
		
		// The three ranges cover the same span in each unit: -20 to 80 °C is 253 to 353 in Kelvin
		// (+273) and -4 to 176 in Fahrenheit (×9/5 + 32).
		if (unit == 0) {
			setChartSettings(renderer, 0, 20, -20, 80,
					Color.RED, 0);
		} else if(unit == 1) {
			setChartSettings(renderer, 0, 20, 253, 353,
					Color.RED, 0);
		} else {
			setChartSettings(renderer, 0, 20, -4, 176,
					Color.RED, 0);
		}
		
		
		view = ChartFactory.getLineChartView(context, dataset, renderer);
		view.setOnTouchListener(onTouchListener);
		layout.addView(view, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
	}

	private void initRenderer(XYSeriesRenderer r, int color, PointStyle pointStyle, boolean fillPoints) {
		r.setColor(color);
		r.setPointStyle(pointStyle);
		r.setFillPoints(fillPoints);
		r.setLineWidth(3);
	}
	
	/**
	 * Both x axes start at 0 to 0 until initSeries sets their maximum from the record; only yMin
	 * and yMax come from the arguments, and the humidity scale is fixed at 0 to 100.
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer,double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		renderer.setXAxisMin(0, 0);
		renderer.setXAxisMax(0, 0);
		renderer.setXAxisMin(0, 1);
		renderer.setXAxisMax(0, 1);

		renderer.setXLabels(5);
		renderer.setYAxisMin(yMin, 0);
		renderer.setYAxisMax(yMax, 0);
		
		renderer.setYAxisMin(0, 1);
		renderer.setYAxisMax(100, 1);
	
		renderer.setShowGrid(false);
		renderer.setShowLegend(true);
		renderer.setAxesColor(Color.WHITE);
		renderer.setLegendTextSize(30);
		renderer.setYLabels(5);
		renderer.setXLabelsColor(Color.WHITE);
		// Left-scale labels sit right-aligned beside the temperature axis, and the humidity
		// scale's axis and labels are moved to the right edge.
		renderer.setYLabelsAlign(Align.RIGHT, 0);
		renderer.setYLabelsAlign(Align.LEFT, 1);
		renderer.setYAxisAlign(Align.RIGHT, 1);
		renderer.setBackgroundColor(Color.parseColor("#B3FFFFFF"));

		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setAxisTitleTextSize(30);
		renderer.setYLabelsColor(1, Color.WHITE);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setLabelsTextSize(20);
		// The chart cannot pan, zoom or be clicked, so touches only drive the indicator in
		// onTouchListener.
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setClickEnabled(false);
	}
	
	/**
	 * Rebuilds both series from record id - 1, using point index as x; the values are stored in
	 * tenths and divided with integer arithmetic, e.g. 235 becomes 23 °C, 296 in Kelvin, or 23 × 9
	 * = 207, / 5 = 41, + 32 = 73 in Fahrenheit.
	 */
	private void initSeries(int id) {
		temperatureSeries.clear();
		humiditySeries.clear();
		// Reset on every draw because unit is static and may have changed in settings since
		// initChart ran.
		renderer.setYAxisMin(unit == 0 ? -20 : unit == 1 ? 253 : -4, 0);
		renderer.setYAxisMax(unit == 0 ? 80 : unit == 1 ? 353 : 176, 0);
		
		// The unit label is set inside the loop, so a record with no temperature samples leaves
		// unitTextView as it was.
		for (int i = 0; i < list.get(id - 1).temp.size(); i++) {
			if (unit == 0) {
				temperatureSeries.add(i, list.get(id - 1).temp.get(i) / 10);
				unitTextView.setText("°C");

			} else if (unit == 1) {
				temperatureSeries.add(i, list.get(id - 1).temp.get(i) / 10 + 273);
				unitTextView.setText("°K");

			} else {
				temperatureSeries.add(i, list.get(id - 1).temp.get(i) / 10 * 9 / 5 + 32);
				unitTextView.setText("°F");

			}
		}
		DLog.e(TAG, "temp data :" + list.get(id - 1).temp);
		for (int i = 0; i < list.get(id - 1).hum.size(); i++) {
			humiditySeries.add(i, list.get(id - 1).hum.get(i) / 10);
		}
		DLog.e(TAG, "hum data :" + list.get(id - 1).hum);
		
		// With x from 0 to sampleSize - 1 the samples span the whole width; e.g. 101 samples give
		// a maximum of 100.
		renderer.setXAxisMax(list.get(id - 1).sampleSize - 1, 0);
		renderer.setXAxisMax(list.get(id - 1).sampleSize - 1, 1);
		DLog.e(TAG, "simple size: " + list.get(id - 1).sampleSize);
		
		// Numeric x labels are replaced by six time labels at 0, 1/5, ..., 5/5 of the axis; for an
		// axis maximum of 100 the step is 20, and label i shows start moved by interval × 20 × i,
		// cut to an int, as time and then date.
		renderer.clearXTextLabels();
		renderer.setXLabels(0);
		double labelStep = renderer.getXAxisMax() / 5;
		for (int i = 0; i <= 5; i++) {
			renderer.addXTextLabel(labelStep * i, new SimpleDateFormat("HH:mm:ss").format(AndUtils.getDateOffsetSecond(list.get(id - 1).start, (int)(list.get(id - 1).interval * labelStep * i), timeZone))
					+ "\n" + new SimpleDateFormat("MMM dd").format(AndUtils.getDateOffsetSecond(list.get(id - 1).start, (int)(list.get(id - 1).interval * labelStep * i), timeZone)));
		}
		
		view.invalidate();
	}
	
	/**
	 * The empty string argument is not read by the task.
	 */
	protected void display() {
		new LoadRecordsTask().execute("");
	}
	
	/**
	 * doInBackground reads records and settings away from the UI thread; onPostExecute hands the
	 * records to list and shows the newest, so the views are only touched on the UI thread.
	 */
	class LoadRecordsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the records are taken into list in onPostExecute.
			loaded = TempHumManager.getInstance().getTempHumRecord();
			tempHumSettings = TempHumManager.getInstance().getSettings();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			list = loaded;
			// The newest record is last, so there is nothing to step forward to.
			right.setVisibility(View.GONE);
			showNewestRecord();

		}
	}

	/**
	 * Refreshes buttons, record and status on return, for example from SetSettings; exceptions
	 * from updateView and updateStatus are caught and ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateButtons(DeviceManager.getInstance().isConnected());
		try {
			updateView(id);
			updateStatus();
		} catch (Exception e) {
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		// The polls stop and the device callbacks no longer reach this screen once it is gone.
		connectionHandler.removeCallbacksAndMessages(null);
		// Stops the discovery poll and any pending real-time hide.
		handler.removeCallbacksAndMessages(null);
		DeviceManager.getInstance().setListener(null);
		super.onDestroy();
	}
	
	/**
	 * With the list fragment shown, back closes it instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (fragment != null) {
			backOnClickListener.onClick(null);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Selects the last record and draws it; an empty list gives id 0, so updateView only blanks
	 * the times, and a null list leaves id unchanged. Returns the resulting id.
	 */
	public int showNewestRecord() {	
		if (list != null) {
			id = list.size();
			updateView(id);
			updateStatus();
		}
		DLog.e(TAG, "id =" + id);
		return id;

	}

	/**
	 * Updates the connection labels from DeviceManager and, for id other than 0, the times, record
	 * number and chart of record id - 1; left is only ever shown here, never hidden.
	 */
	private void updateView(int id) {
		DLog.e(TAG, "update view");
		DLog.e(TAG, "id(A) =" + id);
		if (id > 1) {
			left.setVisibility(View.VISIBLE);
		}

		if (DeviceManager.getInstance().isConnected()) {
			connectionTextView.setText("Connected");
			tagTextView.setText(DeviceManager.getInstance().deviceInfo.name);
			versionTextView.setText(DeviceManager.getInstance().deviceInfo.version + "");
			DLog.e(TAG, "update connect");
			DLog.e(TAG, "version: " + DeviceManager.getInstance().deviceInfo.version);
		} else {
			connectionTextView.setText("Disconnected");
			DLog.e(TAG, "update disconnect");
		}
		if (id != 0) {
			// The stored zone value is turned into a millisecond offset in steps of 15 minutes;
			// e.g. 56 gives 4 × 900000 = 3600000 ms for the suffix text.
			int startOffsetMillis = (list.get(id - 1).startTimeZone - 52) * 1000 * 60 * 15;
			int endOffsetMillis = (list.get(id - 1).endTimeZone - 52) * 1000 * 60 * 15;
			startTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(list.get(id - 1).start)
					+ " " + SetSettings.calculateTimeFormatByMillis(startOffsetMillis));
			endTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(list.get(id - 1).end)
					+ " " + SetSettings.calculateTimeFormatByMillis(endOffsetMillis));
			recordNumberTextView.setText(id + "");
			initSeries(id);
			DLog.e(TAG, "id(B) =" + id);
		} else {
			startTimeTextView.setText("");
			endTimeTextView.setText("");
			DLog.e(TAG, "startlist number is empty");
		}
	}

	
	/**
	 * Reads status from the stored settings: 0 shows Stopped, anything else Started; button states
	 * follow only while connected.
	 */
	private void updateStatus() {
		
		if (TempHumManager.getInstance().getSettings().status == 0) {
			statusTextView.setText("Stopped");
			if (DeviceManager.getInstance().isConnected()) {
				stop.setClickable(false);
				stop.setTextColor(Color.GRAY);
				start.setClickable(true);
				start.setTextColor(Color.WHITE);
				settings.setClickable(true);
				settings.setTextColor(Color.WHITE);
				realTime.setClickable(false);
				realTime.setTextColor(Color.GRAY);
			}
			DLog.e(TAG, "status: stop");
		} else {
			statusTextView.setText("Started");
			if (DeviceManager.getInstance().isConnected()) {
				start.setClickable(false);
				start.setTextColor(Color.GRAY);
				stop.setClickable(true);
				stop.setTextColor(Color.WHITE);
				settings.setClickable(false);
				settings.setTextColor(Color.GRAY);
				realTime.setClickable(true);
				realTime.setTextColor(Color.WHITE);
			}
			DLog.e(TAG, "status: start");
		}
	}
	
	/**
	 * Connected enables every button but connect; disconnected does the reverse and also blanks
	 * status and real-time text, leaving listButton and the record arrows as they are.
	 */
	private void updateButtons(boolean connected) {
		if (connected) {

			this.connect.setClickable(false);
			this.connect.setTextColor(Color.GRAY);
			disconnect.setClickable(true);
			disconnect.setTextColor(Color.WHITE);
			start.setClickable(true);
			start.setTextColor(Color.WHITE);
			stop.setClickable(true);
			stop.setTextColor(Color.WHITE);
			sync.setClickable(true);
			sync.setTextColor(Color.WHITE);
			delete.setClickable(true);
			delete.setTextColor(Color.WHITE);
			settings.setClickable(true);
			settings.setTextColor(Color.WHITE);
			clear.setClickable(true);
			clear.setTextColor(Color.WHITE);
			realTime.setClickable(true);
			realTime.setTextColor(Color.WHITE);
			listButton.setClickable(true);
			listButton.setTextColor(Color.WHITE);
			DLog.e(TAG, "connect");
		} else {
			disconnect.setClickable(false);
			disconnect.setTextColor(Color.GRAY);
			start.setClickable(false);
			start.setTextColor(Color.GRAY);
			stop.setClickable(false);
			stop.setTextColor(Color.GRAY);
			sync.setClickable(false);
			sync.setTextColor(Color.GRAY);
			delete.setClickable(false);
			delete.setTextColor(Color.GRAY);
			settings.setClickable(false);
			settings.setTextColor(Color.GRAY);
			clear.setClickable(false);
			clear.setTextColor(Color.GRAY);
			realTime.setClickable(false);
			realTime.setTextColor(Color.GRAY);
			this.connect.setClickable(true);
			this.connect.setTextColor(Color.WHITE);
			view.invalidate();
			statusTextView.setText("");
			realTimeDataTextView.setText("");
			DLog.e(TAG, "disconnect");
		}
	}
	
	
	
	/**
	 * Reached after a first-time link: looks up stored device info by the connected device's
	 * address, loads its user, flags the session to sync and opens TabActivity at HOME; a missing
	 * device, info or user stops it silently.
	 */
	public void performNext() {

		DLog.e(TAG, "performNext(A)");

		BluetoothDevice device = DeviceManager.getInstance().connectedDevice;
		if (device != null) {
			DLog.e(TAG, "performNext(B)" + device.getAddress());

			String deviceID = device.getAddress();
			DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(deviceID);
			if (deviceInfo != null) {
				DLog.e(TAG, "performNext(C)" + deviceInfo.userID);

				User user = UserManager.getInstance().loadUser(deviceInfo.userID);
				if (user != null) {
					DLog.e(TAG, "performNext(D)");

					Session.getInstance().setPreferenceUserID(user.userID);
					Session.getInstance().loadUser();
					Session.getInstance().shouldSync = true;
					Intent intent = new Intent(context, TabActivity.class);
					intent.putExtra("startFragment", StartFragment.HOME.ordinal());
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Posted 3 seconds after discovery starts and reposts itself every 3 seconds until some device
	 * is listed; it is also removed by the discovery, connect and service callbacks and by
	 * onDestroy.
	 */
	public Runnable deviceDetectRunnable = new Runnable() {

		@Override
		public void run() {
			if (DeviceManager.getInstance().getDeviceList().size() > 0) {
				UIUtils.hideDialog();
				DeviceManager.getInstance().stopDiscover();
				DeviceListDialogFragment dialogFragment = new DeviceListDialogFragment();
				dialogFragment.addListener(deviceListDialogFragmentListener);
				dialogFragment.show(getFragmentManager(), "");
			} else {	
				DLog.e(TAG, "device not found, postDelay 3000");
				handler.postDelayed(this,3000);
			}

		}
	};
	
	/**
	 * which is an index into the manager's device list at selection time; an index past its end is
	 * ignored. The user session is cleared before the new device connects.
	 */
	private DeviceListDialogFragmentListener deviceListDialogFragmentListener = new DeviceListDialogFragmentListener() {

		@Override
		public void onDeviceSelected(int which) {
			List<BluetoothDevice> deviceList = DeviceManager.getInstance().getDeviceList();

			if (which < deviceList.size()) {
				Session.getInstance().clearUserSession();
				BluetoothDevice device = deviceList.get(which);
				DeviceManager.getInstance().connectDevice(device);
				UIUtils.showDialog(context, R.string.connecting);
			}
		}
	};
	
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
		
		@Override
		public void onDeviceDiscover(boolean success, BluetoothDevice device) {
			
			DLog.e(TAG, "onDeviceDiscover" + success);
			connectionTextView.setText("Disconnected");
			if (success) {
				if (!hasPairError) {
					boolean didConnect = ConnectionManager.getInstance().connectIfMatchCurrentUser();
					if (didConnect) {
						handler.removeCallbacks(deviceDetectRunnable);
					}
				}
			} else {
				handler.removeCallbacks(deviceDetectRunnable);
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.device_not_found,
						context);
			}

		}
		
		@Override
		public void onDeviceConnect(boolean success,BluetoothDevice device) {

			if (!success) {
				handler.removeCallbacks(deviceDetectRunnable);
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.connect_failed,
						context);
			} else {
				UIUtils.showDialog(context, R.string.s4_sync_settings);
				DeviceManager.getInstance().syncSettings();
			}

		}

		@Override
		public void onServiceDiscover(boolean success) {
			handler.removeCallbacks(deviceDetectRunnable);
			UIUtils.hideDialog();
			if (success) {
				if (!hasPairError
						&& Session.getInstance().connectionHost == ConnectionHost.FIRST_TIME) {
					UIUtils.showDialog(context, R.string.s4_linking);
					DeviceManager.getInstance().makeDataLink();
				}
			} else {
				UIUtils.showAlert(R.string.error, R.string.connect_failed,
						context);
			}
			DLog.e(TAG, "onDeviceConnect" + success);

		}
		
		
		@Override
		public void onDeviceLink(boolean success, BluetoothDevice device) {

			UIUtils.hideDialog();
			if (success) {
				boolean shouldLoadReport = false;

				if (Session.getInstance().connectionHost == ConnectionHost.FIRST_TIME) {
					performNext();
					connectionTextView.setText("Connected");
					tagTextView.setText(DeviceManager.getInstance().deviceInfo.name);
					versionTextView.setText(DeviceManager.getInstance().deviceInfo.version + "");
					performActionBeforeSync(ConnectionHost.HOME,deviceManagerListener);
					DeviceManager.getInstance().syncSettings();
					
					shouldLoadReport = true;
					updateButtons(true);
					if (TempHumManager.getInstance().getSettings().status != 0) {
						stop.setClickable(true);
						stop.setTextColor(Color.WHITE);
						start.setClickable(false);
						start.setTextColor(Color.GRAY);
						settings.setClickable(false);
						settings.setTextColor(Color.GRAY);
						realTime.setClickable(true);
						realTime.setTextColor(Color.WHITE);
					} else {
						start.setClickable(true);
						start.setTextColor(Color.WHITE);
						stop.setClickable(false);
						stop.setTextColor(Color.GRAY);
						
						settings.setClickable(true);
						settings.setTextColor(Color.WHITE);
						realTime.setClickable(false);
						realTime.setTextColor(Color.GRAY);
					}
				}
			} else {
				UIUtils.showAlert(R.string.error, R.string.link_failed, context);
			}
			
			DLog.e(TAG, "onDeviceLink" + success);
			// Runs after the branch, so the host ends as UNKNOWN even when the first-time path has
			// just set HOME.
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
		}
		
		@Override
		public void onAllSettingsGet(boolean success) {
			DLog.e(TAG, "onAllSettingsGet" + success);

		}

		@Override
		public void onSettingsSync(boolean success) {
			DLog.e(TAG, "onSettingsSync(A)");

			if (success) {
				UIUtils.showDialog(context, R.string.s4_sync_data);
				DeviceManager.getInstance().getTempHumFileNum();
			} else {
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.sync_settings_failed,
						context);
				performActionAfterSync();
			}
			DLog.e(TAG, "onSettingsSync" + success);

		}

		@Override
		public void onProgressDataGot(int num, int total) {
			String numbers=String.format("%d/%d", num,total);
			UIUtils.updateDialog(numbers);
			
		}
		
		@Override
		public void onDataSync(boolean success) {
			DLog.e(TAG, "onDataSync(A)");

			if (success) {				
				DeviceManager.getInstance().getBatteryLevel();
			} else {
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
				performActionAfterSync();
			}
			DLog.e(TAG, "onSettingsData" + success);
		}
		
		@Override
		public void onBatteryLevelUpdate(int level) {
			UIUtils.hideDialog();
			batteryLevelTextView.setText(level +" %");	
			display();
		}

		@Override
		public void onDeviceDisconnected() {
			connectionTextView.setText("Disconnected");
			tagTextView.setText("");
			versionTextView.setText("");
			realTimeDataTextView.setText("");
			updateButtons(false);
			if (needConnect) {
				handler.postDelayed(deviceDetectRunnable, 3000);
				DeviceManager.getInstance().discoverAll();
				UIUtils.showDialog(context, R.string.discovering);
			} else {
				if (!hasPairError) {
					UIUtils.hideDialog();
				}
			}
			needConnect = false;

		}

		@Override
		public void onDevicePairError() {
			if (!hasPairError) {
				UIUtils.showAlert(R.string.error, R.string.pair_error,
						context);
				UIUtils.hideDialog();
				hasPairError = true;
			}

		}

		@Override
		public void onLinklossOccur() {
			hasPairError = true;

		}
		
		@Override
		public void onDataDelete(boolean success) {
			
			if (success) {
				
				UIUtils.showAlert(R.string.success, R.string.r1_data_was_cleared_successfully, context);
			}
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
			DeviceManager.getInstance().setListener(null);
			action = Action.UNDEFINED;

		}

		@Override
		public void onDeviceUnlink(boolean success) {
			connectionTextView.setText("Disconnected");
			tagTextView.setText("");
			versionTextView.setText("");
			updateButtons(false);
			DLog.e(TAG, "onDeviceUnlink:" + success);
			if (success) {
				if (action == Action.UNLINK_DEVICE_TO_ACCOUNT) {
					UIUtils.showAlert(R.string.success, R.string.device_unlinked_to_account_successfully, context);
					connectionTextView.setText("Disconnected");
					
				} else if (action == Action.UNLINK_DEVICE) {
					UIUtils.showAlert(R.string.success, R.string.device_unlinked_successfully, context);
					connectionTextView.setText("Disconnected");
				}
			}
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
			DeviceManager.getInstance().setListener(null);
			action = Action.UNDEFINED;
			
		}

		@Override
		public void onRealTimeDataGot(boolean success) {
			if(success) {
			TempHumRealTimeData data = 	TempHumManager.getInstance().getRealTimeData();		
			realTimeDataTextView.setText("Temp: " + data.realTimeTemp/10 + "°C" + "   RH: " + data.realTimeHum/10 + "%");
			realTimeLayout.setVisibility(View.VISIBLE);
			handler.postDelayed(realTimeRunnable, 3000);
			}

		}

	};
	
	/**
	 * Each event looks up the chart point under the finger, fills the indicator with that point's
	 * series values cut to int, and moves the overlay by event type.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {


		@Override
		public boolean onTouch(View v, MotionEvent event) {

			
			float x = event.getX();
			float y = event.getY();
			Point point = new Point(x, y);

			SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint(point);
			double indexOfTemp = -1;
			int temp;
			int hum;
			if (seriesSelection != null) {
				indexOfTemp = seriesSelection.getPointIndex();
				DLog.e(TAG, "index: " + indexOfTemp);
	
				// temperatureSeries already holds the temperature in the selected unit
				temp = (int)temperatureSeries.getY((int)indexOfTemp);
				hum = (int)humiditySeries.getY((int)indexOfTemp);
				// Only units 0, 1 and 2 set a label; any other value leaves the previous text.
				if (unit == 0) {
					indicatorTextView.setText("Temp: " + temp + "°C" + " RH: " + hum + "%");
				} else if (unit == 1) {
					indicatorTextView.setText("Temp: " + temp + "°K" + " RH: " + hum + "%");
				} else if (unit == 2) {
					indicatorTextView.setText("Temp: " + temp + "°F" + " RH: " + hum + "%");
				}
			}
			DLog.e(TAG, "index of x value: " + indexOfTemp);
			

			// Cancel and up remove the overlay, down adds it and move shifts it, both only over a
			// point, centred on the touch x by its current width.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				layout.removeView(indicator);
				DLog.e(TAG, "on touch listener (AAAAA)");
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				DLog.e(TAG, "on touch listener (BBBBB)");
				if (seriesSelection != null) {
					layout.addView(indicator);
					float width = indicator.getWidth();
					indicator.setX(x - width / 2);
					DLog.e(TAG, "on touch listener (CCCCC)");

				} 

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				DLog.e(TAG, "on touch listener (DDDD)");
				if (seriesSelection != null) {
					float width = indicator.getWidth();
					indicator.setX(x - width / 2);
					DLog.e(TAG, "on touch listener (EEEEE)");

				} 
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				layout.removeView(indicator);
				DLog.e(TAG, "on touch listener (FFFF)");
			}
	
			// Every event is consumed, so the chart view itself receives none.
			return true;
			}
		};
		
		/**
		 * Tells onDeviceUnlink which success message to show and is reset after each unlink or
		 * delete result.
		 */
		public enum Action {
			UNDEFINED, CLEAR_DEVICE_DATA, UNLINK_DEVICE, UNLINK_DEVICE_TO_ACCOUNT
		}
		
		/**
		 * Posted by onRealTimeDataGot; it hides the reading but keeps its space in the layout.
		 */
		Runnable realTimeRunnable = new Runnable() {
			
			@Override
			public void run() {
				realTimeLayout.setVisibility(View.INVISIBLE);
				
				
			}
		};
		
		/**
		 * Removes the list fragment and shows the chart layout again; frameLayout stays visible
		 * and fragment is cleared so back leaves the screen next time.
		 */
		OnClickListener backOnClickListener =  new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fragment != null) {
		    		getFragmentManager().beginTransaction().remove(fragment).commit();
		    		baseLayout.setVisibility(View.VISIBLE);
		    		back.setVisibility(View.GONE);
		    		fragment = null;
		    	}			
			}
		};
			

		/**
		 * Nothing happens when the fragment asks for the menu.
		 */
		@Override
		public void onShowMenu() {
			
		}

		/**
		 * The visibility passed in is ignored, since this screen has no tab bar to change.
		 */
		@Override
		public void setTabBarVisibility(int visibility) {
			
		}
		
	}

/*
 * Edits a device's sampling interval, timezone and temperature unit, and pushes them on sync. On
 * create, the fields are filled from the stored TempHumSettings when present, otherwise from the
 * phone's default zone. The unit comes from the "temphum" preferences. Tapping the timezone or
 * unit field opens a picker dialog whose listener updates the field together with offsetMillis or
 * which. The sync button later reads those values, encodes the offset in quarter hours plus 52,
 * and saves the unit text back to preferences, so offsetMillis is kept in step with what the
 * timezone field shows.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerix.goup.dialogfragment.TempUnitDialogFragment;
import com.cynerix.goup.dialogfragment.TimezoneIDsListDialogFragment;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.util.TimeZone;

public class SetSettings extends Activity {

	public static final String TAG = "SetSettings";
	private TextView timezoneid;
	private TextView timezoneButton;
	
	public EditText intervalEditText;
	public EditText timezoneEditText;
	public EditText unitEditText;
	Context context;

	/**
	 * Offset sent on sync: the zone the timezone field shows.
	 */
	private int offsetMillis = 28800000;
	
	private Button syncButton;
	/**
	 * Each name ends in a space, so saved values are matched by prefix in savedUnit; the array
	 * order fixes the indexes 0, 1 and 2 that which holds.
	 */
	String[] units = {"Celsius ","Kelvin ","Fahrenheit "};
	/**
	 * Index into units of the unit last picked or loaded; it is copied out on sync.
	 */
	private int which =0;
	/**
	 * Receives the unit picker's choice, shows that name and remembers its index for the sync
	 * step.
	 */
	private TempUnitDialogFragment.TempUnitListDialogFragmentListener tempUnitListDialogFragmentListener = new TempUnitDialogFragment.TempUnitListDialogFragmentListener() {
		

		@Override
		public void onUnitSelected(int which) {
			unitEditText.setText(units[which]);
			SetSettings.this.which = which;
			
		}
	};
	

	/**
	 * The index is read against TimeZone.getAvailableIDs(), so it names the chosen zone only when
	 * the picker lists ids in that same order.
	 */
	private TimezoneIDsListDialogFragment.TimezoneIDsListDialogFragmentListener timezoneIDsListDialogFragmentListener = new TimezoneIDsListDialogFragment.TimezoneIDsListDialogFragmentListener() {
		@Override
		public void onTimezoneSelected(int which) {
			
			// Only the raw offset is kept, so daylight saving is ignored; for example, a zone five
			// hours behind gives -18000000.
			offsetMillis = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[which]).getRawOffset();
			calculateTimeFormatByMillis(offsetMillis);
			
			// A zone whose display name already reads "GMT..." is shown as is, with the name line
			// cleared; any other zone shows the computed "GMT±hh:mm" text with its display name
			// beside it.
			if (TimeZone.getTimeZone(TimeZone.getAvailableIDs()[which])
					.getDisplayName().matches("GMT.*")) {
				timezoneEditText.setText(TimeZone.getTimeZone(
						TimeZone.getAvailableIDs()[which]).getDisplayName());
				timezone_name.setText("");

			}

			else {
				timezoneEditText.setText(calculateTimeFormatByMillis(offsetMillis));
				timezone_name.setText(TimeZone.getTimeZone(
						TimeZone.getAvailableIDs()[which]).getDisplayName());

			}
		}
	};

	private  TextView timezone_name;
	LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_settings);

		// Kept so the anonymous listeners below can pass this activity as a Context.
		context = this;
		 linearLayout = findViewById(R.id.linearLayout);
		 // Tapping the background closes the soft keyboard opened by the interval field.
		 linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				 InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

				
			}
		});

		timezone_name = findViewById(R.id.timezone_name);
		intervalEditText = findViewById(R.id.interval);
		timezoneEditText = findViewById(R.id.timezone);
		
		
		
		unitEditText = findViewById(com.cynerix.newco.core.R.id.unit);
		
		// Null when no settings are stored, which selects the default-zone branch below.
		TempHumSettings settings = TempHumManager.getInstance().getSettings();
		SharedPreferences sharedPreferences = getSharedPreferences("temphum",
				Context.MODE_PRIVATE);

		// Shows the saved unit text as saved, trailing space included; which is derived from the
		// same preference, so the two agree.
		unitEditText.setText(sharedPreferences
				.getString("unit", "Celsius"));
		which = savedUnit(this);

		
		
		if (settings != null) {
			DLog.e(TAG, "timezone :" + settings.timezone);
			// The stored timezone is quarter hours offset by 52: for example, 60 gives 8 quarters,
			// and 8 × 900000 = 7200000 ms, shown as GMT+02:00, while 52 gives GMT+00:00.
			int quarter = settings.timezone;
			int offset = (quarter - 52);
			int timezoneMillis = offset * 1000 *60 * 15;
			timezone_name.setText("");
			timezoneEditText.setText(calculateTimeFormatByMillis(timezoneMillis));
			offsetMillis = timezoneMillis;
			intervalEditText.setText(settings.interval + "");
		} else {
			// With nothing stored, the phone's zone and its raw offset seed the field and
			// offsetMillis, and the interval starts empty.
			timezone_name.setText(TimeZone.getDefault().getDisplayName());
			timezoneEditText.setText(calculateTimeFormatByMillis(TimeZone.getDefault().getRawOffset()));
			offsetMillis = TimeZone.getDefault().getRawOffset();
			intervalEditText.setText("");
	
		}
		
		// Returning true consumes every touch, so the field's own touch handling never runs and it
		// acts as a button that opens the zone picker on each press.
		timezoneEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TimezoneIDsListDialogFragment dialogFragment = new TimezoneIDsListDialogFragment();
					dialogFragment.addListener(timezoneIDsListDialogFragmentListener);
					dialogFragment.show(getFragmentManager(), "");
	
				}
				return true;
			}
		});

		
		
		// Same pattern as the timezone field, opening the unit picker instead.
		unitEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TempUnitDialogFragment dialogFragment = new TempUnitDialogFragment();
					dialogFragment.addListener(tempUnitListDialogFragmentListener);
					dialogFragment.show(getFragmentManager(), "");

				}
				return true;
			}
		});
		
		syncButton = findViewById(R.id.sync); 
		syncButton.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				// Checked first, so nothing is stored or saved while no device is connected.
				if (!DeviceManager.getInstance().isConnected()) {
					new AlertDialog.Builder(SetSettings.this).setTitle("Error")
					.setMessage("Fail to synchronize settings, please reconnect your device.")
					.setPositiveButton(R.string.popup_yes, null).create()
					.show();
				}else {
					// empty or non-numeric input counts as an invalid interval
					int interval;
					try {
						interval = Integer.parseInt(intervalEditText.getText().toString());
					} catch (NumberFormatException e) {
						interval = 0;
					}
					// Covers zero, negatives and unparsable text alike, since a parse failure was
					// mapped to 0.
					if(interval <=0){
						UIUtils.showAlert(R.string.error,
								R.string.invalid_time_interval, context);
					}else {
						TempHumSettings settings = TempHumSettings.getInstance();
						// Integer division truncates toward zero, so -19800000 ms gives -22
						// quarters and a stored value of 30; an offset that is not a multiple of
						// fifteen minutes loses its remainder.
						int quarters = offsetMillis/(1000 * 60 * 15);
				
						DLog.e(TAG, "offsetmillis :" + offsetMillis);
						// The interval and encoded zone are written into the shared settings
						// instance before the manager calls that follow.
						settings.interval = interval;
						settings.timezone = quarters +52;
						
				
						
						TempHumManager.getInstance().addSettings();
						DeviceManager.getInstance().setSettings(4);

						SharedPreferences preferences = getSharedPreferences("temphum", Context.MODE_PRIVATE);

						// commit writes synchronously, so savedUnit reads the new text right
						// after.
						preferences.edit().putString("unit", unitEditText.getText().toString()).commit();
						test.unit = which;
						new AlertDialog.Builder(SetSettings.this).setTitle("Success").setMessage("Synchronize settings successfully.").setPositiveButton(R.string.popup_yes, null).create().show();
					

				}
				}
			}
		});
		
		
		// back
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SetSettings.this.finish();
					}
				});
	}

	

	
	/**
	 * The index into units of the saved "unit" preference; Celsius when none is saved.
	 */
	public static int savedUnit(Context context) {
		// Prefix matching tolerates the trailing space in units entries; anything not starting
		// with Kelvin or Fahrenheit, including the default, maps to 0.
		String unit = context.getSharedPreferences("temphum", Context.MODE_PRIVATE).getString("unit", "Celsius");
		return unit.startsWith("Kelvin") ? 1 : unit.startsWith("Fahrenheit") ? 2 : 0;
	}

	/**
	 * Formats a millisecond offset as "GMT±hh:mm": -19800000 gives -330 minutes, sign '-', then 5
	 * hours and 30 minutes, so "GMT-05:30". Any part below a full minute is dropped by the
	 * division.
	 */
	public static String calculateTimeFormatByMillis(int offsetMillis) {
	    int offsetMinutes = offsetMillis / 60000;
	    char sign = '+';
	    if (offsetMinutes < 0) {
	        sign = '-';
	        offsetMinutes = -offsetMinutes;
	    }
	    StringBuilder builder = new StringBuilder(9);
	    builder.append("GMT");
	    builder.append(sign);
	    appendNumber(builder, 2, offsetMinutes / 60);
	    builder.append(':');
	    appendNumber(builder, 2, offsetMinutes % 60);
	    return builder.toString();
	}

	/**
	 * Left-pads value with zeros to count digits, so 5 with count 2 gives "05"; a value already
	 * that long or longer is appended unchanged.
	 */
	private static void appendNumber(StringBuilder builder, int count, int value) {
	    String string = Integer.toString(value);
	    for (int i = 0; i < count - string.length(); i++) {
	        builder.append('0');
	    }
	    builder.append(string);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	

	
}

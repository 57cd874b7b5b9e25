/*
 * Builds the tab bar from StartFragment and swaps screens in one container. The tabs, the menu
 * dialog and the start extra all lead to show, which opens SettingsActivity for SETTINGS and
 * otherwise replaces the current fragment with a new instance of the screen's class.
 */
package com.cynerix.goup.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.DashboardFragment;
import com.cynerix.goup.fragment.ExerciseFragment;
import com.cynerix.goup.fragment.ExerciseHistoryFragment;
import com.cynerix.goup.fragment.HeartRateFragment;
import com.cynerix.goup.fragment.RecordFragment;
import com.cynerix.goup.fragment.RedFragment;
import com.cynerix.goup.fragment.WorkoutFragment;
import com.cynerix.smarttemperature.R;

/**
 * Hosts the app's screens in one container: it opens on the screen whose StartFragment ordinal the
 * "startFragment" extra holds, and the tab bar and the menu switch between them.
 */
public class TabActivity extends FragmentActivity implements BaseFragmentListener {
	public static final String TAG = "TabActivity";

	/**
	 * The screens, in tab and menu order, each with its title and fragment; callers pass an
	 * ordinal, so a new screen goes at the end.
	 */
	public enum StartFragment {
		HOME(R.string.tab_home, DashboardFragment.class),
		HEART_RATE(R.string.tab_heart_rate, HeartRateFragment.class),
		RECORD(R.string.tab_record, RecordFragment.class),
		RED(R.string.tab_red, RedFragment.class),
		/**
		 * SETTINGS has no fragment, because show opens SettingsActivity for it instead.
		 */
		SETTINGS(R.string.settings, null),
		EXERCISE(R.string.tab_exercise, ExerciseFragment.class),
		EXERCISE_HISTORY(R.string.tab_exercise_history, ExerciseHistoryFragment.class),
		WORKOUT(R.string.tab_workout, WorkoutFragment.class);

		public final int title;
		public final Class<? extends Fragment> fragment;

		StartFragment(int title, Class<? extends Fragment> fragment) {
			this.title = title;
			this.fragment = fragment;
		}
	}

	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		tabBar = findViewById(R.id.tabBar);
		// Adds one button per screen, in enum order. Width 0 with weight 1 splits the bar evenly,
		// so the eight screens each get an eighth of it.
		for (final StartFragment screen : StartFragment.values()) {
			Button tab = new Button(this);
			tab.setText(screen.title);
			tab.setSingleLine(true);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop variable is final, so each listener keeps the screen it was made
					// for.
					show(screen);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		if (savedInstanceState == null)
			show(StartFragment.values()[getIntent().getIntExtra("startFragment", StartFragment.HOME.ordinal())]);
	}

	private void show(StartFragment screen) {
		if (screen == StartFragment.SETTINGS) {
			startActivity(new Intent(this, SettingsActivity.class));
			return;
		}
		Fragment fragment;
		try {
			// newInstance needs a public no-argument constructor on every screen's fragment; if it
			// fails, the error is rethrown as an unchecked exception.
			fragment = screen.fragment.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// replace drops the current screen with no back-stack entry, so Back leaves the activity.
		// The enum name tags the fragment, so it can be found with findFragmentByTag.
		getFragmentManager().beginTransaction().replace(R.id.tabContent, fragment, screen.name()).commit();
	}

	@Override
	public void onShowMenu() {
		// The dialog lists the same screens, Settings included, and which is the index into this
		// array.
		final StartFragment[] screens = StartFragment.values();
		String[] titles = new String[screens.length];
		for (int i = 0; i < screens.length; i++)
			titles[i] = getString(screens[i].title);
		new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				show(screens[which]);
			}
		}).show();
	}

	@Override
	public void setTabBarVisibility(int visibility) {
		tabBar.setVisibility(visibility);
	}
}

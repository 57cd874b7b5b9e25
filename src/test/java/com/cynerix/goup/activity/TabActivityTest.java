/*
 * Checks that TabActivity opens the fragment its "startFragment" extra names, with the tab bar and
 * a menu listing every StartFragment. It also checks that on a narrow screen the tab labels stay
 * on one line while the bar's parent scrolls sideways.
 */
package com.cynerix.goup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.goup.fragment.DashboardFragment;
import com.cynerix.smarttemperature.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
	@Test
	public void opensTheScreenItsExtraNamesWithTabBarAndMenu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
		// The extra carries the enum's ordinal, not its name.
		intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
		TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		// Idling lets the fragment transaction commit before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getFragmentManager().findFragmentById(R.id.tabContent) instanceof DashboardFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBar).getVisibility());
		activity.findViewById(R.id.selectButton).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		// The menu has one item per StartFragment value, in enum order, starting with Home.
		assertEquals(TabActivity.StartFragment.values().length, items.length);
		assertEquals("Home", items[0]);
	}

	@Test
	@Config(qualifiers = "w400dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTabLabelsKeepToOneLineAndTheBarScrollsSideways() {
		TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.tabBar);
		for (int i = 0; i < tabBar.getChildCount(); i++)
			assertEquals(1, ((TextView) tabBar.getChildAt(i)).getLineCount());
		// canScrollHorizontally(1) is true only when the content extends past the right edge.
		assertTrue(((View) tabBar.getParent()).canScrollHorizontally(1));
	}
}

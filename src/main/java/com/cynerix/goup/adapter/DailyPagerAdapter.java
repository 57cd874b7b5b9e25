/*
 * Pages backwards through the days: page i gets noOfItems - 1 - i. noOfItems is set directly,
 * before notifyDataSetChanged is called.
 */
package com.cynerix.goup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynerix.goup.fragment.graph.DailyFragment;

/**
 * One DailyFragment a day, the last page being today. notifyDataSetChanged() rebuilds every
 * page, so they show the data as it is then.
 */
public class DailyPagerAdapter extends FragmentStatePagerAdapter {
	public int noOfItems;

	public DailyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// With noOfItems 7, page 0 gets 6 and page 6 gets 0.
		return DailyFragment.newInstance(noOfItems - 1 - position);
	}

	@Override
	public int getCount() {
		return noOfItems;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Callbacks that a hosting activity gives its screens: opening the menu and showing or hiding the
 * tab bar.
 */
package com.cynerix.goup.fragment;

/**
 * Implemented by the activities that host the app's screens (BaseFragment subclasses).
 */
public interface BaseFragmentListener {
	public void onShowMenu();

	/** View.VISIBLE, INVISIBLE or GONE. */
	public void setTabBarVisibility(int visibility);
}

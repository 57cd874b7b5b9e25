/*
 * Host-side half of the Back routing that BackHandledFragment.onStart drives.
 */
package com.cynerix.goup.login;

/**
 * An activity that offers Back to the fragment that is showing before handling it itself.
 */
public interface BackHandledInterface {
	public void setSelectedFragment(BackHandledFragment selectedFragment);
}

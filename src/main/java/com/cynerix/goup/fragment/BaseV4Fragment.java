/*
 * Support-library counterpart of BaseFragment, without the listener or title handling. context is
 * not set here, so each subclass fills it before use.
 */
package com.cynerix.goup.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cynerix.goup.manager.Session;

import java.util.TimeZone;

/**
 * The base of the support-library fragments (the graph pages): as BaseFragment, subclasses keep
 * the activity as context, inflate view and look their views up in it.
 */
public abstract class BaseV4Fragment extends Fragment {
	/**
	 * Holds the runtime class's simple name per instance, so subclasses log under their own name.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected View view;
	protected TimeZone timeZone = Session.getInstance().appTimeZone;

	protected View findViewById(int id) {
		return view.findViewById(id);
	}
}

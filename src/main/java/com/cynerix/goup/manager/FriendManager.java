/*
 * Keeps one lazily created shared instance that stores a listener and an Android Context for later
 * callers to read back.
 */
package com.cynerix.goup.manager;

import android.content.Context;

public class FriendManager {

	private static FriendManager instance;
	public static final String TAG = "FriendManager";
	private FriendManagerListener listener;
	private Context context;
	
	public synchronized static FriendManager getInstance()
	{
		// Because getInstance is synchronized, two threads cannot each create an instance.
		if(instance == null)
		{
			instance = new FriendManager();
		}
		return instance;
	}
	
	public void setListener(FriendManagerListener listener)
	{
		this.listener = listener;
	}
	
	public FriendManagerListener getListener()
	{
		return listener;
	}

	public Context getContext()
	{
		return context;
	}

	public void setUp(Context context)
	{
		// Once a non-null context is stored, later setUp calls are ignored, and getContext returns
		// null until then.
		if(this.context == null)
		{
			this.context = context;
		}	
	}
	
}

/*
 * Memory layer of picture caching: an LRU map that evicts the least recently used pictures once
 * their total byte size passes the limit.
 */
package com.cynerix.goup.friend;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Friends' pictures by URL in memory, up to an eighth of the app's memory class.
 */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so a 64 MB class gives a limit of 8 MB, that is 8388608
		// bytes.
		cache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				// Counting in bytes matches the byte limit above.
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}

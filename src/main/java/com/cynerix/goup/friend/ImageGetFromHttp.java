/*
 * Network layer of picture loading: one HTTP request per call, with no caching.
 */
package com.cynerix.goup.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynerix.goup.util.DLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a friend's picture.
 */
public class ImageGetFromHttp {
	public static final String TAG = "ImageGetFromHttp";

	/** The picture at the URL, or null when it cannot be fetched or decoded. */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status but 200 gives null; the finally block still disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			DLog.e(TAG, "downloadBitmap failed: " + e);
			return null;
		}
	}
}

/*
 * Disk layer of picture caching. Each URL maps to exactly one file in a single folder, named by
 * the URL's encoded form. The file is written as PNG and read back with BitmapFactory.
 */
package com.cynerix.goup.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynerix.goup.manager.FriendManager;
import com.cynerix.goup.util.DLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Friends' pictures by URL as PNG files in the folder "friend" of the app's cache folder.
 */
public class ImageFileCache {
	public static final String TAG = "ImageFileCache";
	private final File folder;

	public ImageFileCache() {
		// The folder is made on construction, so FriendManager must already hold a context.
		folder = new File(FriendManager.getInstance().getContext().getCacheDir(), "friend");
		folder.mkdirs();
	}

	private File file(String url) {
		try {
			// URL-encoding turns the whole URL into one valid file name, so distinct URLs never
			// share a file; UTF-8 is always supported, so the catch never runs.
			return new File(folder, URLEncoder.encode(url, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored picture, or null when there is none. */
	public Bitmap getImage(String url) {
		File file = file(url);
		// A file that exists but fails to decode also gives null.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		try {
			OutputStream out = new FileOutputStream(file(url));
			// PNG is lossless, so the quality value has no effect; a failed write is only logged.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			DLog.e(TAG, "saveBitmap failed: " + e);
		}
	}
}

/*
 * Shows and updates the app's single progress dialog and its alerts, and builds styled text and a
 * progress ring. Every dialog call goes through runOnMainThread. That method runs the work at once
 * when already on the main thread and otherwise posts it to a main-looper Handler, so calls from
 * other threads arrive in order. progressDialog is static state shared by showDialog, updateDialog
 * and hideDialog.
 */
package com.cynerix.goup.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import com.cynerix.smarttemperature.R;

/**
 * Dialogs and styled text. Device callbacks call these from any thread, so the dialogs are
 * handled on the main thread.
 */
public class UIUtils {
	/**
	 * Bound to the main looper when the class loads, so a post from any thread runs on the main
	 * thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The one progress dialog the app shows at a time. */
	private static ProgressDialog progressDialog;

	private static void runOnMainThread(Runnable runnable) {
		// Running inline on the main thread means the dialog is showing by the time the call
		// returns; posted work waits for the looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	/** Shows the progress dialog with that message, in place of the one showing. */
	public static void showDialog(final Context context, final int messageRes) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Dismissing first means a second showDialog replaces the first, instead of
				// leaving it on screen with no reference to it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getString(messageRes));
				progressDialog.show();
			}
		});
	}

	public static void updateDialog(final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		});
	}

	public static void hideDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Cleared so that later updateDialog and hideDialog calls do nothing until
					// showDialog runs again.
					progressDialog = null;
				}
			}
		});
	}

	public static void showAlert(final int titleRes, final int messageRes, final Context context) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Alerts are not tracked, so each call opens another on top; OK only closes it.
				new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** value followed by its unit at half the size, e.g. "5.20km". */
	public static Spannable makeAttributedString(String value, String unit) {
		SpannableString result = new SpannableString(value + unit);
		// Only the unit is spanned: for "5.20" and "km" the span covers indices 4 to 6.
		result.setSpan(new RelativeSizeSpan(0.5f), value.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	/** A time in seconds as hours and minutes with small units, e.g. "7h 30min". */
	public static Spannable makeAttributedString(long seconds, Context context) {
		int[] times = AndUtils.timesFromTimeInterval(seconds);
		SpannableStringBuilder result = new SpannableStringBuilder();
		// For example, 27000 s gives 7 and 30, each followed by its unit string at half size.
		result.append(makeAttributedString(String.valueOf(times[0]), context.getString(R.string.d1_hour)));
		result.append(" ");
		result.append(makeAttributedString(String.valueOf(times[1]), context.getString(R.string.d1_min)));
		return result;
	}

	/** Draws a ring filled to percent (at most a full ring) into the view and returns it. */
	public static ImageView updateCircle(Context context, ImageView imageView, int percent) {
		// At least 60 dp, so a view that is not yet laid out (size 0) still gets a ring.
		int size = Math.max(Math.max(imageView.getWidth(), imageView.getHeight()),
				(int) AndUtils.convertDpToPixels(60, context));
		float stroke = size / 10f;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		// The oval is inset by the stroke width so the thick stroke isn't clipped. Size 120 gives
		// stroke 12 and an oval from 12 to 108.
		RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0, 160, 230));
		// The arc starts at 12 o'clock (-90°) and sweeps clockwise. 25 gives 90°, 150 is clamped
		// to a full ring, and -5 draws nothing.
		canvas.drawArc(oval, -90, 360f * Math.min(Math.max(percent, 0), 100) / 100, false, paint);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}

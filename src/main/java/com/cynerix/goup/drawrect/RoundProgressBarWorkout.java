/*
 * A RoundProgressBar over a dark grey track whose arc colour depends on where progress sits
 * against the quarter and three-quarter marks of max.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The workout screen's heart-rate zone ring over a grey track. The zone is the middle half of the
 * scale: the arc is blue below it, green in it and red over it.
 */
public class RoundProgressBarWorkout extends RoundProgressBar {

	public RoundProgressBarWorkout(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackColor = Color.DKGRAY;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected int arcColor() {
		// Compares without division, the middle band inclusive: with max 200, 49 is blue, 50 to
		// 150 green, 151 red. Progress is used unclamped here.
		if (progress * 4 < max) {
			return Color.rgb(0x1E, 0x88, 0xE5);
		} else if (progress * 4 > max * 3) {
			return Color.rgb(0xE5, 0x39, 0x35);
		}
		return Color.rgb(0x43, 0xA0, 0x47);
	}
}

/*
 * A RoundProgressBar with a dark grey track and a red arc that stays the same whatever the
 * progress.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The heart-rate screen's ring: a red arc of progress percent (100 is the full ring) over a grey
 * track.
 */
public class RoundProgressBarHeartRate extends RoundProgressBar {

	public RoundProgressBarHeartRate(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Overwrites the track colour that the parent constructor read from resources.
		trackColor = Color.DKGRAY;
	}

	@Override
	protected int arcColor() {
		return Color.rgb(0xE5, 0x39, 0x35);
	}
}

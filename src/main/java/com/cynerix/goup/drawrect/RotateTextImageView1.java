/*
 * Behaves exactly as RotateTextImageView, adding only its own type name for use in layouts.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same turned word as RotateTextImageView, for the other side of the ring.
 */
public class RotateTextImageView1 extends RotateTextImageView {
	public RotateTextImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

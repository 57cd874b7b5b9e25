// Stands in for achartengine (not served from Maven Central): how a series line is stroked
// (cap, join, miter limit and an on/off dash pattern starting at phase).
package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * This stub has none of achartengine's SOLID, DASHED and DOTTED constants.
 */
public class BasicStroke {
	private final Paint.Cap cap;
	private final Paint.Join join;
	private final float miter;
	private final float[] intervals;
	private final float phase;

	public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
		this.cap = cap;
		this.join = join;
		this.miter = miter;
		this.intervals = intervals;
		this.phase = phase;
	}

	public Paint.Cap getCap() {
		return cap;
	}

	public Paint.Join getJoin() {
		return join;
	}

	public float getMiter() {
		return miter;
	}

	public float[] getIntervals() {
		return intervals;
	}

	public float getPhase() {
		return phase;
	}
}

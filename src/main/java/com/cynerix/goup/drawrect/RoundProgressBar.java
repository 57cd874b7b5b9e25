/*
 * Draws a circular track with a clockwise arc over it, starting at twelve o'clock, whose sweep is
 * progress as a share of max. Subclasses change the track colour in their constructors and the arc
 * colour through arcColor, which is asked again on every draw.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cynerix.smarttemperature.R;

/**
 * A ring filled clockwise from the top to progress / max; full from max on. The heart-rate rings
 * extend it with their own colours.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Set from resources in the constructor; subclass constructors overwrite it after super
	 * returns.
	 */
	protected int trackColor;
	protected int max = 100;
	protected int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		trackColor = getResources().getColor(R.color.ring_track);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	/** The arc's colour at the current progress. */
	protected int arcColor() {
		return getResources().getColor(R.color.ring_progress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is inset one stroke width from the largest circle that fits. With a 120 px side
		// the radius is 60, the stroke 10, and the path circle has radius 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float stroke = radius / 6;
		paint.setStrokeWidth(stroke);
		oval.set(getWidth() / 2f - radius + stroke, getHeight() / 2f - radius + stroke,
				getWidth() / 2f + radius - stroke, getHeight() / 2f + radius - stroke);
		paint.setColor(trackColor);
		canvas.drawOval(oval, paint);
		paint.setColor(arcColor());
		// Progress is clamped to 0..max before scaling. With max 100, progress 25 sweeps 90° and
		// progress 150 sweeps 360°. A max of 0 or less draws no arc.
		canvas.drawArc(oval, -90, max > 0 ? 360f * Math.min(Math.max(progress, 0), max) / max : 0, false, paint);
	}
}

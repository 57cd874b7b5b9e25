package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The workout screen's heart-rate zone ring: a grey track with an arc of progress / max from the
 * top, clockwise. The zone is the middle half of the scale: the arc is blue below it, green in it
 * and red over it.
 */
public class RoundProgressBarWorkout extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBarWorkout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawOval(oval, paint);
		if (progress * 4 < max) {
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		} else if (progress * 4 > max * 3) {
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		} else {
			paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		}
		canvas.drawArc(oval, -90, max > 0 ? Math.min(progress, max) * 360f / max : 0, false, paint);
	}
}

package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cynerix.smarttemperature.R;

/**
 * A ring filled clockwise from the top to progress / max; full from max on.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float stroke = radius / 5;
		paint.setStrokeWidth(stroke);
		oval.set(getWidth() / 2f - radius + stroke, getHeight() / 2f - radius + stroke,
				getWidth() / 2f + radius - stroke, getHeight() / 2f + radius - stroke);
		paint.setColor(getResources().getColor(R.color.ring_track));
		canvas.drawOval(oval, paint);
		paint.setColor(getResources().getColor(R.color.ring_progress));
		canvas.drawArc(oval, -90, max > 0 ? 360f * Math.min(Math.max(progress, 0), max) / max : 0, false, paint);
	}
}

package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The heart-rate screen's ring: a grey track with an arc over it of progress percent (100 is the
 * full ring), starting at the top.
 */
public class RoundProgressBarHeartRate extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBarHeartRate(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 14f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}

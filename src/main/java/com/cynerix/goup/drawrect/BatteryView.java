/*
 * Draws a horizontal battery outline with a terminal nub on the right, and a level bar inside
 * whose length follows the stored power.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynerix.smarttemperature.R;

/**
 * A battery lying on its side, its body filled from the left to the power (0-100).
 */
public class BatteryView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float power;

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPower(float power) {
		// Clamped to 0-100, so 150 draws full and -5 draws empty; postInvalidate lets this be
		// called off the UI thread.
		this.power = Math.min(Math.max(power, 0), 100);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All sizes follow the height. For height 40 and width 200, the stroke is 4, the outline
		// spans 0-192 and the nub 192-200. A full bar spans 6-186, leaving a half-stroke gap
		// inside the outline on each side.
		float stroke = getHeight() / 10f;
		float body = getWidth() - 2 * stroke;
		paint.setColor(getResources().getColor(R.color.battery_outline));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, getHeight() - stroke / 2, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(body, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
		paint.setColor(getResources().getColor(R.color.battery_level));
		canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (body - 3 * stroke) * power / 100, getHeight() - stroke * 1.5f, paint);
	}
}

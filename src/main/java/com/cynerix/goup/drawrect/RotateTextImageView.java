/*
 * Draws one line of text centred in the view on a translucent black band, and turns both about the
 * view centre; each setter redraws at once and must run on the UI thread.
 */
package com.cynerix.goup.drawrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A word drawn turned by an angle (degrees, clockwise) about the view's centre, on a dark band
 * (its "shadow") of the given height; the text colour is a colour resource.
 */
public class RotateTextImageView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Black at alpha 0x66, so the band darkens what lies under it without hiding it.
	 */
	private final Paint band = new Paint();
	private String text = "";
	private int angle;
	private int shadowHeight;

	public RotateTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		band.setColor(Color.argb(0x66, 0, 0, 0));
	}

	public void setTextColor(int colorResId) {
		paint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	public void setShadowHeight(int px) {
		shadowHeight = px;
		// Text is sized to 60% of the band height, so setShadowHeight(50) gives 30 px text on a 50
		// px band.
		paint.setTextSize(px * 0.6f);
		invalidate();
	}

	public void setAngle(int degrees) {
		angle = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f, y = getHeight() / 2f;
		// The band reaches a quarter of its height past each end of the text, e.g. 12.5 px per
		// side for a 50 px band.
		float half = paint.measureText(text) / 2 + shadowHeight / 4f;
		canvas.rotate(angle, x, y);
		canvas.drawRect(x - half, y - shadowHeight / 2f, x + half, y + shadowHeight / 2f, band);
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and puts the glyphs' middle on the centre line.
		canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}
}

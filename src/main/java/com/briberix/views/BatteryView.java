/*
 * Draws a battery gauge: first the icon bitmap at (1,1), then a filled bar whose right edge grows
 * with a charge level from 0 to 100. The bar is red below 30 and white otherwise. setPower clamps
 * the level and requests a redraw. Each onDraw then starts a repeating one-second fade-out when
 * the level is below 15, or clears it otherwise, so the blink state always follows the last drawn
 * level.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.briberix.R;

public class BatteryView extends View {
	/**
	 * -1 means no level yet, and onDraw draws nothing while it holds. After any setPower call the
	 * value is at least 0, so the gauge is drawn from then on.
	 */
	private int mPower = -1;
	public static int NO_POWER = 5;
	protected final int batteryLeft = 1;
	protected final int batteryTop = 1;
	protected final int frameWidth = 4;
	protected final int headtWidth = 4;
	protected final int LOW_POWER = 30;
	protected final int DOWN_POWER = 15;
	protected final int ANIMATION_TIME = 1000;
	private boolean isAnimationStarted;

	public BatteryView(final Context context) {
		super(context);
	}

	public BatteryView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BatteryView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (mPower < 0)
			return;

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);

		final Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_battery);
		final int bmpHeight = bmp.getHeight();
		final int bmpWidth = bmp.getWidth();
		canvas.drawBitmap(bmp, batteryLeft, batteryTop, paint);

		final Paint fillPaint = new Paint(paint);
		if (mPower < LOW_POWER) {
			fillPaint.setColor(Color.RED);
		} else {
			fillPaint.setColor(Color.WHITE);
		}
		fillPaint.setStyle(Style.FILL);
		if (mPower != 0) {
			paint.setColor(Color.WHITE);
			// For a 40-pixel-wide icon at 50%: (40 + 1 - 8 - 4) * 0.5 = 14.5, truncated to 14,
			// plus 4 gives endX 18, so the fill spans x 5 to 18. At level 0 no fill is drawn, but
			// the blink still runs.
			final int endX = (int) ((bmpWidth + 1 - frameWidth * 2 - headtWidth) * (mPower / 100f)) + headtWidth;
			canvas.drawRect(new Rect(5, 5, endX, bmpHeight + 1 - headtWidth), fillPaint);
		}
		// isAnimationStarted stops each redraw from restarting the fade. stopAnimation resets the
		// flag, so a later drop below 15 can start it again.
		if (mPower < 15) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	/**
	 * Clamps to 0..100, so 120 is stored as 100 and -5 as 0.
	 */
	public void setPower(final int mPower) {
		this.mPower = mPower;
		if (this.mPower < 0) this.mPower = 0;
		if (this.mPower > 100) this.mPower = 100;
		invalidate();
	}

	public void startAnimation() {
		if (!isAnimationStarted) {
			isAnimationStarted = true;
			final AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
			mAlphaAnimation.setDuration(ANIMATION_TIME);
			mAlphaAnimation.setRepeatMode(Animation.RESTART);
			mAlphaAnimation.setRepeatCount(Animation.INFINITE);
			this.startAnimation(mAlphaAnimation);
		}
	}

	public void stopAnimation() {
		isAnimationStarted = false;
		this.clearAnimation();
	}
}

/*
 * onDraw recomputes the ring from the view's current size on every pass, and each setter stores
 * its value and calls invalidate so the next pass shows it.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey track with a white arc from the top, clockwise, covering progress/max of
 * the circle. The maximum starts at 100, so progress is a percentage unless setMaxProgress says
 * otherwise.
 */
public class CircleProgressBar extends View {
    private int maxProgress = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a tenth of the smaller side wide and sits inside the view.
        float size = Math.min(getWidth(), getHeight());
        // Half the stroke lies outside the path, so the oval is inset by half a stroke; a 200 x
        // 100 view gives size 100, stroke 10 and an oval from 55,5 to 145,95.
        float stroke = Math.max(size / 10f, 1f);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // A maximum of zero or less, or no progress, draws only the track and never divides by
        // zero.
        if (maxProgress > 0 && progress > 0) {
            paint.setColor(Color.WHITE);
            // Angle -90 is the top; 25 of 100 sweeps 90 degrees, and progress above the maximum is
            // clamped to a full circle.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }
}

/*
 * setProgress stores a percentage and invalidates; onDraw fills from the left edge across that
 * share of the current width.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress stripe for the old download dialog (util/ImageTools): a white bar across
 * progress percent of the width.
 */
public class ProgressStripe extends View {
    private int progress;
    private final Paint paint = new Paint();

    public ProgressStripe(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress is clamped to 0..100 and divided by 100f so fractions survive: 40 on a 300 px
        // view draws 120 px, and a negative value draws nothing.
        canvas.drawRect(0, 0, getWidth() * Math.min(Math.max(progress, 0), 100) / 100f, getHeight(), paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}

/*
 * Draws a rule-of-thirds grid: two horizontal and two vertical dark grey lines that divide the
 * view into nine equal cells. Its visibility is saved with the view state and restored, defaulting
 * to invisible when the key is absent.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class ReferenceLineView
        extends View {
    static final float STROKE_LINE_WIDTH = 4;
    static final int STROKE_LINE_COLOR = Color.rgb(36, 36, 36);
    static final String SAVED_SUPER_STATE = "saved_super_state";
    static final String SAVED_VISIBILITY_STATE = "saved_visibility_state";

    public ReferenceLineView(Context context) {
        super(context);
    }

    public ReferenceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReferenceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(STROKE_LINE_COLOR);
        paint.setStrokeWidth(STROKE_LINE_WIDTH);
        // Color 0 clears to fully transparent before the lines are drawn.
        canvas.drawColor(0);
        // Integer division places the lines at thirds; on a view 1080 pixels high they fall at y =
        // 360 and 720.
        canvas.drawLine(0, 1 * getHeight() / 3, getWidth(), 1 * getHeight() / 3, paint);
        canvas.drawLine(0, 2 * getHeight() / 3, getWidth(), 2 * getHeight() / 3, paint);

        canvas.drawLine(1 * getWidth() / 3, 0, 1 * getWidth() / 3, getHeight(), paint);
        canvas.drawLine(2 * getWidth() / 3, 0, 2 * getWidth() / 3, getHeight(), paint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(SAVED_VISIBILITY_STATE, getVisibility());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // Defaults to INVISIBLE if the saved bundle lacks the key.
        int visibility = bundle.getInt(SAVED_VISIBILITY_STATE, View.INVISIBLE);
        invalidate();
        setVisibility(visibility);
        Parcelable superState = bundle.getParcelable(SAVED_SUPER_STATE);
        super.onRestoreInstanceState(superState);
    }
}

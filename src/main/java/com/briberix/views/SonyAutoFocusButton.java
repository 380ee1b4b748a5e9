/*
 * Turns a press on the button into camera config calls. A finger down sends autofocus as "1". A
 * lift or a cancelled gesture sends 0, so focusing stops even when a parent takes over the touch.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.briberix.R;
import com.briberix.manager.BriberixServerUtils;

/**
 * AF button of the main screen for Sony cameras in live view: while it is held the camera
 * autofocuses ("autofocus" 1), and lifting the finger releases it ("autofocus" 0), as FocusView
 * does for a tapped focus point.
 */
public class SonyAutoFocusButton extends ImageButton {

    public SonyAutoFocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.tool_af_mf);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                BriberixServerUtils.setConfig("autofocus", "1", null);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                BriberixServerUtils.setConfig("autofocus", 0, null);
            }
        }
        // The event still goes to ImageButton, so the pressed state and click handling keep
        // working. While the button is disabled, no config is sent.
        return super.onTouchEvent(event);
    }
}

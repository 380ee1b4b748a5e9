/*
 * A zoom control for a live view: a seek bar with a level label, inflated from seek_bar_zoom. Seek
 * bar progress and stop-tracking events are forwarded to one optional listener, and the start of a
 * touch is ignored. Callers set the range, value and label text from outside, and show() and
 * hide() fade the whole control in or out over 200 ms.
 */
package com.briberix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briberix.R;

public class LiveViewZoomView extends LinearLayout {

    /**
     * Receives the inner seek bar's events; the fromUser flag separates drags from changes made
     * through setZoomValue.
     */
    public interface OnZoomBarValueChangeListener {
        public void onStopTrackingTouch(final SeekBar seekBar);

        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser);
    }

    private SeekBar zoomSeekBar;
    private TextView zoomLevelTextView;
    private LiveViewZoomView.OnZoomBarValueChangeListener onZoomBarValueChangeListener;


    public LiveViewZoomView(Context context) {
        super(context);
        init();
    }

    public LiveViewZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveViewZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.seek_bar_zoom, this);
        zoomLevelTextView = (TextView) v.findViewById(R.id.tv_zoom);
        zoomSeekBar = (SeekBar) v.findViewById(R.id.sb_zoom);

        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no listener set, events are dropped, so changes made before
                // setOnZoomBarValueChangeListener are never reported.
                if (onZoomBarValueChangeListener != null) {
                    onZoomBarValueChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onZoomBarValueChangeListener != null) {
                    onZoomBarValueChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setZoomMaxValue(int max) {
        zoomSeekBar.setMax(max);
    }

    public void setZoomText(String text) {
        zoomLevelTextView.setText(text);
    }

    /**
     * SeekBar clamps the value to its range and reports a change to the listener with fromUser
     * false.
     */
    public void setZoomValue(int value) {
        zoomSeekBar.setProgress(value);
    }

    public void setOnZoomBarValueChangeListener(OnZoomBarValueChangeListener onZoomBarValueChangeListener) {
        this.onZoomBarValueChangeListener = onZoomBarValueChangeListener;
    }

    /**
     * Does nothing unless the view is VISIBLE, so repeated calls do not replay the fade-out.
     */
    public void hide() {
        if (isShowed()) {
            this.setVisibility(View.GONE);
            AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            localAlphaAnimation.setDuration(200);
            startAnimation(localAlphaAnimation);
        }
    }

    /**
     * Unlike hide(), this always replays the fade-in, even when the view is already visible.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(200);
        startAnimation(localAlphaAnimation);
    }

    private boolean isShowed() {
        return this.getVisibility() == View.VISIBLE;
    }
}

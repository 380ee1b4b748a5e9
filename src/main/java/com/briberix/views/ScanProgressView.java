/*
 * Builds a centred vertical panel in code that shows a Wi-Fi scan indicator and two status texts,
 * and switches between a scanning state and a ready state. Three images are stacked in one
 * FrameLayout. startScanAnimation shows the rotating overlay and the current network name, while
 * stopScanAnimation replaces them with a clickable refresh image and a diagnosis text. Callers
 * attach click listeners to those two through the setter methods and read currentStatus to learn
 * which state is showing. Scanning begins as soon as the view is constructed.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.util.BaseUtils;

public class ScanProgressView
        extends LinearLayout {
    /**
     * Context stored at construction, used to create the image views and load the rotation
     * animation.
     */
    private Context mCtx;
    private ImageView centerView, flashView, circleView;
    private TextView textView, textView2;
    /**
     * Last state entered; set only by startScanAnimation and stopScanAnimation.
     */
    private ScanStatus currentStatus;

    public ScanProgressView(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public ScanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // One wrap-content params object is shared by the frame and all three images.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = new FrameLayout(getContext());
        centerView = new ImageView(mCtx);
        centerView.setLayoutParams(params);
        centerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        centerView.setImageResource(R.drawable.wifi_search);
        // Children added later draw on top in a FrameLayout, so circleView ends up above
        // flashView, which is above centerView.
        frameLayout.addView(centerView);

        flashView = new ImageView(mCtx);
        flashView.setLayoutParams(params);
        flashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        flashView.setImageResource(R.drawable.wifi_search_rotate);
        frameLayout.addView(flashView);

        circleView = new ImageView(mCtx);
        circleView.setLayoutParams(params);
        circleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circleView.setImageResource(R.drawable.wifi_refresh);
        frameLayout.addView(circleView);

        addView(frameLayout);
        frameLayout.setLayoutParams(params);

        // Both text views share textParams, so the second setMargins call rewrites the same
        // 50-pixel top margin.
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = new TextView(getContext());
        textView.setText("example text");
        textView.setTextColor(getResources().getColor(R.color.grey));
        textParams.setMargins(0, 50, 0, 0);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        // Adds 1 pixel of extra spacing and triples the line height.
        textView.setLineSpacing(1, 3);
        addView(textView);

        textView2 = new TextView(getContext());
        textView2.setText("example text");
        textView2.setTextColor(getResources().getColor(R.color.text_color));
        textParams.setMargins(0, 50, 0, 0);
        textView2.setLayoutParams(textParams);
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextSize(18);
        textView2.setLineSpacing(1, 3);
        addView(textView2);

        // Constructing the view starts scanning, so the status is SCAN_STATUS_SCANNING from the
        // outset.
        startScanAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void startScanAnimation() {
        circleView.setVisibility(View.GONE);
        flashView.setVisibility(View.VISIBLE);
        centerView.setVisibility(View.VISIBLE);
        textView2.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(mCtx, R.anim.anim_rotate);
        // A repeat count of Integer.MAX_VALUE keeps the rotation running until stopScanAnimation
        // clears it.
        animation.setRepeatCount(Integer.MAX_VALUE);
        flashView.startAnimation(animation);
        String stringStatus = generateLoadingStatusStr();
        textView.setText(stringStatus);
        currentStatus = ScanStatus.SCAN_STATUS_SCANNING;
    }

    public void stopScanAnimation() {
        flashView.clearAnimation();
        circleView.setVisibility(View.VISIBLE);
        flashView.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        textView2.setVisibility(View.VISIBLE);
        String stringStatus = generateFailStatusStr();
        textView.setText(stringStatus);
        textView2.setText(R.string.Briberix_diagnosis);
        currentStatus = ScanStatus.SCAN_STATUS_READY;
    }

    public ScanStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * The refresh image is visible only in the ready state, so clicks arrive only after
     * stopScanAnimation.
     */
    public void setOnRefreshClickListener(OnClickListener listener) {
        circleView.setOnClickListener(listener);
    }

    /**
     * The diagnosis text is also shown only in the ready state.
     */
    public void setOnDiagnosisClickListener(OnClickListener listener) {
        textView2.setOnClickListener(listener);
    }

    private String generateLoadingStatusStr() {
        try {
            // Any exception while reading the network name or formatting the string yields an
            // empty status text rather than propagating.
            return String.format(getContext().getString(R.string.connection_scan_detail), BaseUtils.getCurrentWifiSSID());
        }
        catch (Exception e) {
            return "";
        }
    }

    private String generateFailStatusStr() {
        return getContext().getString(R.string.connection_disconnect_detail);
    }

    public enum ScanStatus{
        SCAN_STATUS_READY,
        SCAN_STATUS_SCANNING;
    }
}

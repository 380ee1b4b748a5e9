/*
 * Shows a colored strip with white, centered text either over an anchor view or just below it,
 * sized to the anchor. The constructor builds an error or a warning layout and makes a tap on the
 * content call hide. show places the strip at the anchor's screen position. showBelow places it
 * one anchor height lower and schedules hide after 5000 ms. hide plays an exit animation and
 * dismisses only when that animation ends. update recolors and re-texts a window that has already
 * been built.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;

/**
 * 灰单提示（悬浮提示）
 *
 */

public class PromptPopupWindow extends PopupWindow {
    private View mAnchorView;
    private View mContentView;
    private Context mContext;
    private String mPromptString;
    private TextView mTextView;

    private static PromptPopupWindow mInstance;

    public PromptPopupWindow(Context context, View anchor, String str, boolean isErrorPrompt) {
        super(context);
        mContext = context;
        mAnchorView = anchor;
        mPromptString = str;
        // Size is copied from the anchor at construction, so an anchor that has not been laid out
        // yet gives a 0 by 0 window.
        this.setWidth(anchor.getWidth());
        this.setHeight(anchor.getHeight());
        View contentView;
        if (isErrorPrompt) {
            contentView = this.initErrorViews();
        } else {
            contentView = this.initWarnViews();
        }
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable());
        // A tap runs the exit animation through hide rather than dismissing at once.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * The error style differs from initWarnViews only in its color and 5-pixel padding. Both store
     * the root and the text view so that update can change them later.
     */
    private View initErrorViews() {
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(mAnchorView.getWidth(), mAnchorView.getHeight()));
        rl.setGravity(Gravity.CENTER);
        rl.setPadding(5,5,5,5);
        rl.setBackgroundColor(mContext.getResources().getColor(R.color.top_tip_bar_error));
        TextView tv = new TextView(mContext);
        tv.setText(mPromptString);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        rl.addView(tv);
        mContentView = rl;
        mTextView = tv;

        return rl;
    }

    private View initWarnViews() {
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(mAnchorView.getWidth(), mAnchorView.getHeight()));
        rl.setGravity(Gravity.CENTER);
        rl.setBackgroundColor(mContext.getResources().getColor(R.color.clicked_color));
        TextView tv = new TextView(mContext);
        tv.setText(mPromptString);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        rl.addView(tv);
        mContentView = rl;
        mTextView = tv;

        return rl;
    }

    /**
     * Builds and shows in one step and returns the window so the caller can update or hide it
     * later.
     */
    public static PromptPopupWindow showWarnPrompt(Context context, View anchor, String str) {
        PromptPopupWindow popupWindow = new PromptPopupWindow(context, anchor, str, false);
        popupWindow.show();

        return popupWindow;
    }

    public static PromptPopupWindow showErrorPrompt(Context context, View anchor, String str) {
        PromptPopupWindow popupWindow = new PromptPopupWindow(context, anchor, str, true);
        popupWindow.show();

        return popupWindow;
    }

    /* 在锚点视图下方显示提示条，5秒后自动隐藏 */
    public static void showWarnPromptBelowView(Context context, View anchor, String str) {
        // No window is returned because the timer in showBelow hides it.
        PromptPopupWindow popupWindow = new PromptPopupWindow(context, anchor, str, false);
        popupWindow.showBelow();
    }

    // 修改提示框（提示语，是否是错误样式）
    public void update(boolean isErrorPrompt, String str) {
        // Only the color, the width and the text change; the height stays as it was at
        // construction.
        if (isErrorPrompt) {
            this.mContentView.setBackgroundColor(mContext.getResources().getColor(R.color.top_tip_bar_error));
        } else {
            this.mContentView.setBackgroundColor(mContext.getResources().getColor(R.color.clicked_color));
        }
        this.setWidth(mAnchorView.getWidth());
        mTextView.setText(str);
    }

    private void showBelow() {
        try {
            // Screen coordinates of the anchor. Adding the anchor height puts the strip's top edge
            // at the anchor's bottom: an anchor at y 200 that is 48 tall places the strip at y
            // 248.
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
            this.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,location[0], location[1] + mAnchorView.getHeight());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation starts after showAtLocation, so the content view is already in the
            // shown window.
            this.getContentView().startAnimation(animation);

            // Posted on the anchor view with a delay in milliseconds, so hide runs 5 seconds after
            // showing.
            mAnchorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 5000);
        } catch (Exception e) {
            Log.e("prompt window", "show prompt exception!");
        }
    }

    public void show() {
        try {
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
            this.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,location[0], location[1]);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.getContentView().startAnimation(animation);
            // Re-enables the content because hide disables it. show sets no timer, so the strip
            // stays until the caller or a tap hides it.
            this.getContentView().setEnabled(true);
        } catch (Exception e) {
            Log.e("prompt window", "show prompt exception!");
        }
    }

    public void hide() {
        // Disabling the content first stops further taps from firing the click listener while the
        // exit animation plays.
        this.getContentView().setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss waits for the animation to end so the strip slides out before the window
                // closes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.getContentView().startAnimation(animation);
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public String getPromptString() {
        return mPromptString;
    }

}

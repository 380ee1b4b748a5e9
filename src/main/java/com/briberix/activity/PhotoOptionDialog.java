/*
 * Bottom action-sheet dialog: callers add ActionItems before it is shown, and onCreateView builds
 * a vertical list of tappable rows from them, followed by a separate cancel row that dismisses the
 * dialog. onResume makes the window full width with a transparent background and attaches it to
 * the bottom of the screen. Slide animations run when the view is created and when it is
 * destroyed.
 */
package com.briberix.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.views.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoOptionDialog extends DialogFragment {

    /**
     * Created lazily by addActionItem. If no item is ever added it stays null, and only the cancel
     * row is shown.
     */
    private List<ActionItem> mItems;

    /**
     * Items have to be added before onCreateView runs, because the rows are built once from this
     * list when the view is created.
     */
    public void addActionItem(ActionItem actionItem) {
        if (mItems == null)
            mItems = new ArrayList<ActionItem>();
        mItems.add(actionItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createViewsWithItem();
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_action_sheet_bottom_in));
        // Removes the dialog title so that only the built rows appear.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full width and content height; together with the transparent background and bottom
        // gravity below, this makes the dialog look like a sheet.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onDestroyView() {
        getView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_out));
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private View createViewsWithItem() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The light grey background shows through the 2 px gaps between rows and the 10 px gap
        // above cancel, which makes those gaps look like separators.
        layout.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

        int itemPadding = dp2px(13);
        // If mItems is null, an empty list is used, so the loop simply adds no rows.
        for (ActionItem actionItem : mItems != null ? mItems : new ArrayList<ActionItem>()) {
            TextView textView = new TextView(getContext(), null, R.style.common_item_text_view_style);
            textView.setText(actionItem.getTitle());
            textView.setTextColor(Color.BLACK);
            textView.setOnClickListener(actionItem.getClickListener());
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // This background resource replaces the plain white background set a few lines
            // earlier.
            textView.setBackgroundResource(R.drawable.commond_hight_light);
            // Disabled items do not respond to clicks and are drawn with grey text.
            textView.setEnabled(actionItem.isEnable());

            if(!actionItem.isEnable())
                textView.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin is set in raw pixels, unlike the padding, which is converted from dp.
            lp.topMargin = 2;

            layout.addView(textView, lp);
        }

        TextView textView = new TextView(getContext(), null, R.style.common_item_text_view_style);
        textView.setBackgroundColor(Color.WHITE);
        textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        textView.setText(R.string.global_cancel);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.commond_hight_light);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 10;
        layout.addView(textView, lp);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }

    /**
     * Converts dp to pixels using the display density and drops any fraction; for example, 13 dp
     * at a density of 2.0 gives 26 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public static final int CANCEL_INDEX = 999;
}

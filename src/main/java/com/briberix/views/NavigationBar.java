/*
 * Title bar built from the layout_title layout, with a back text on the left, a title in the
 * center and an optional right-hand text. All three constructors go through init, which inflates
 * the layout into this LinearLayout, finds the three text views and fills them from the
 * NavigationBar styleable attributes. The public setters then change text, visibility, enabled
 * state and click listeners after construction.
 */
package com.briberix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;

/**
 * 导航条
 */
public class NavigationBar extends LinearLayout {

    private TextView titleView;
    private TextView backView;
    private TextView rightView;


    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationBar(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_title, this);

        titleView = (TextView) view.findViewById(R.id.txt_title);
        backView = (TextView) view.findViewById(R.id.txt_left);
        rightView = (TextView) view.findViewById(R.id.txt_right);

        // Indexes 0, 1 and 2 are read as back, right and center text, so they depend on the order
        // of the attributes in the NavigationBar styleable.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.NavigationBar);
        String backStr = array.getString(0);
        String rightStr = array.getString(1);
        String centerStr = array.getString(2);
        titleView.setText(centerStr);
        rightView.setText(rightStr);
        // The right view is shown only when it has text. The back view keeps the layout's own text
        // unless a non-empty back string is given.
        rightView.setVisibility(TextUtils.isEmpty(rightStr)?View.GONE:View.VISIBLE);
        if (!TextUtils.isEmpty(backStr))backView.setText(backStr);
    }


    public void setBackViewOnclickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightViewOnclickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    /**
     * Clears the back text rather than disabling the view; any click listener stays attached.
     */
    public void setBackViewEnable(){
        backView.setText("");
    }

    /**
     * Disables the right view, whatever the name suggests; setRightViewAble below enables it
     * again.
     */
    public void setRightViewEnable(){
        rightView.setEnabled(false);
    }

    public void setRightViewAble(){
        rightView.setEnabled(true);
    }
    public void setTitleStr(String title){
        titleView.setText(title);
    }

    public void setRightViewGone(){
        rightView.setVisibility(GONE);
    }

}

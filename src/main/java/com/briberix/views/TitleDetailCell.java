/*
 * Builds a settings-style row from a title label, a detail field and a right arrow, configured
 * from XML attributes. init inflates the row into the cell and applies titleStr, isEditable,
 * detailStr and hideArrow. The setters and getters then work directly on the child widgets.
 * Editability is fixed at construction, and it sets the detail's color and input type and decides
 * whether an empty detail is hidden.
 */
package com.briberix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;

/**
 * Customise row with label and editable detailed information inside
 */
public class TitleDetailCell extends RelativeLayout {

    private String titleStr;
    private String detailStr;
    private TextView titleTextView;
    private AppCompatEditText detailTextView;
    private ImageView rightArrowView;
    private boolean isDetailEditable;

    public TitleDetailCell(Context context) {
        super(context);
        init(context, null);
    }

    public TitleDetailCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleDetailCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the children to the cell and returns the cell,
        // so view below is the cell itself.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_title_detail_cell, this);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        detailTextView = (AppCompatEditText) view.findViewById(R.id.tv_detail);
        rightArrowView = (ImageView) view.findViewById(R.id.right_arrow);

        // With null attrs the values can come only from the theme; when the theme doesn't set
        // them, strings are null and the booleans take the false defaults given below.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleDetailCell);
        this.setTitleStr(typedArray.getString(R.styleable.TitleDetailCell_titleStr));
        // This is read before setDetailStr runs, because that setter uses it to decide whether an
        // empty detail is hidden.
        isDetailEditable = typedArray.getBoolean(R.styleable.TitleDetailCell_isEditable, false);
        this.setDetailStr(typedArray.getString(R.styleable.TitleDetailCell_detailStr));

        boolean isHideArrow = typedArray.getBoolean(R.styleable.TitleDetailCell_hideArrow, false);
        rightArrowView.setVisibility(isHideArrow ? GONE : VISIBLE);

        detailTextView.setTextColor(isDetailEditable ?
                Color.WHITE : Color.GRAY);
        if(!isDetailEditable){
            // TYPE_NULL stops the soft keyboard from editing a read-only detail.
            detailTextView.setInputType(InputType.TYPE_NULL);
        }
        // Each touch is passed on to the cell too, and returning false lets the EditText still
        // handle it as usual.
        detailTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.onTouchEvent(event);
                return false;
            }
        });
        typedArray.recycle();
    }

    public void setTitleStr(String title) {
        this.titleStr = title;
        titleTextView.setText(titleStr);
    }

    /**
     * This reads the widget rather than the stored field, so text the user typed is returned;
     * getDetailStr does the same.
     */
    public String getTitleStr() {
        return titleTextView.getText().toString();
    }

    public void setDetailStr(String detail) {
        this.detailStr = detail;
        detailTextView.setText(detailStr);
        // An empty or null detail hides the field only when it is read-only; an editable field
        // stays visible so it can be filled in.
        detailTextView.setVisibility(TextUtils.isEmpty(detail) && !isDetailEditable ? GONE : VISIBLE);
    }

    public String getDetailStr() {
        return detailTextView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        detailTextView.setEnabled(enabled);
        titleTextView.setEnabled(enabled);
    }

    public AppCompatEditText getDetailTextView(){
        return detailTextView;
    }

    public void addDetailTextChangedListener(TextWatcher watcher){
        detailTextView.addTextChangedListener(watcher);
    }
}

/*
 * Recolours the picker's text field black as NumberPicker adds it.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * NumberPicker with black text, for pickers on a light background.
 */
public class BlackNumberPicker extends NumberPicker {

    public BlackNumberPicker(Context context) {
        super(context);
    }

    public BlackNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // NumberPicker adds its text field while it is being built and takes the colour of the
    // wheel's other values from that field afterwards, so colouring it here colours both.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads end here too, and this runs inside NumberPicker's
        // constructor, before any field of this subclass would be set, so it must rely on none.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).setTextColor(Color.BLACK);
        }
    }
}

/*
 * A compound widget pairing an icon with a caption that switches between a normal and a selected
 * look and dims when disabled. Icon drawables, captions and the caption size come from XML
 * attributes read once in init(). setEnabled() and setIsSelected() then swap the drawable, caption
 * text, colour and alpha based on that state. Any touch event other than a finger lift halves the
 * whole view's alpha as press feedback. Selection and enabled state survive configuration changes
 * through a Bundle built in onSaveInstanceState.
 */
package com.briberix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;

public class IconTextView extends LinearLayout {
    private static final String SUPER_INSTANCE_STATE = "saved_instance_state_parcelable";
    private static final String SELECTED_STATE = "saved_selected_state_parcelable";
    private static final String ENABLE_STATE = "saved_enable_state_parcelable";
    /**
     * The same accent as the highlight colour in HorizontalRecycleAdapter.
     */
    private static final int SELECTED_TEXT_COLOR = Color.rgb(255, 202, 114);

    protected Drawable enableImage;
    protected Drawable selectedImage;
    private String descText;
    private String selectedDescText;
    private float descTextSize;
    /**
     * Separate from View's own selected state; this flag decides which drawable and caption are
     * shown.
     */
    private boolean isIconSelected;

    private ImageView imageView;
    private TextView textView;


    @SuppressLint("InflateParams")
    public IconTextView(Context context) {
        super(context);
        init(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("InflateParams")
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout's children directly, so the ids
        // below resolve on this view.
        inflater.inflate(R.layout.icon_text, this);

        imageView = (ImageView) findViewById(R.id.custom_icon_image);
        textView = (TextView) findViewById(R.id.custom_icon_text);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IconTextView);

        // styleable indices: 0 descText, 1 descTextSize, 2 enableImage, 3 selectedDescText, 4 selectedImage
        enableImage = a.getDrawable(2);
        selectedImage = a.getDrawable(4);
        descText = a.getString(0);
        selectedDescText = a.getString(3);
        // Read as a float in pixels, defaulting to the text_size_normal dimension, and later
        // applied with COMPLEX_UNIT_PX.
        descTextSize = a.getFloat(1, getResources().getDimension(R.dimen.text_size_normal));
        a.recycle();

        isIconSelected = false;

        // Applies only the unselected look; selection stays off until setIsSelected is called.
        drawView();

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Half alpha stays on through the whole press and returns to full only on
                // ACTION_UP.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1f);
                } else {
                    view.setAlpha(0.5f);
                }
                return false; //This allows the click action to propagate even after changing the alpha value of the view.
            }
        });
    }

    private void drawView() {
        if (enableImage != null) {
            imageView.setImageDrawable(enableImage);
        }

        if (descText != null) {
            textView.setText(descText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A selected icon shows its selected drawable only while enabled; when disabled it falls
        // back to the normal drawable with gray text.
        if (isIconSelected) {
            imageView.setImageDrawable(enabled ? selectedImage : enableImage);
            imageView.setAlpha(enabled ? 1f : 0.5f);
            textView.setAlpha(enabled ? 1f : 0.5f);
            textView.setTextColor(enabled ? SELECTED_TEXT_COLOR : Color.GRAY);
            if (selectedDescText != null) {
                textView.setText(selectedDescText);
            }
        } else {
            imageView.setImageDrawable(enableImage);
            imageView.setAlpha(enabled ? 1f : 0.5f);
            textView.setAlpha(enabled ? 1f : 0.5f);
            textView.setTextColor(enabled ? Color.WHITE : Color.GRAY);
        }

        // Disabling a selected icon also clears the selection, so it shows as unselected after
        // being enabled again.
        if (!enabled && isIconSelected) {
            setIsSelected(false);
        }
    }

    public void setIsSelected(boolean isSelected) {
        isIconSelected = isSelected;

        if (isEnabled()) {
            imageView.setAlpha(1f);
            textView.setAlpha(1f);
            imageView.setImageDrawable(isSelected ? selectedImage : enableImage);
            // Caption text and colour change only when a selected caption was configured;
            // otherwise the caption keeps its current text and colour.
            if (selectedDescText != null) {
                textView.setText(isSelected ? selectedDescText : descText);
                textView.setTextColor(isSelected ? SELECTED_TEXT_COLOR : Color.WHITE);
            }
        } else {
            imageView.setAlpha(0.5f);
            textView.setAlpha(0.5f);
            if (selectedDescText != null) {
                textView.setText(isSelected ? selectedDescText : descText);
                textView.setTextColor(Color.GRAY);
            }
        }
    }

    public void toggle() {
        setIsSelected(!isIconSelected);
    }

    public boolean isIconSelected() {
        return isIconSelected;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(SELECTED_STATE, isIconSelected);
        bundle.putBoolean(ENABLE_STATE, isEnabled());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes state is the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        // The flag is restored before setEnabled so that call styles the view for the restored
        // selection; a saved disabled state then clears the selection again.
        isIconSelected = bundle.getBoolean(SELECTED_STATE);
        setSelected(isIconSelected);
        setEnabled(bundle.getBoolean(ENABLE_STATE));

        Parcelable superState = bundle.getParcelable(SUPER_INSTANCE_STATE);
        super.onRestoreInstanceState(superState);
    }
}

/*
 * A row with a title text and a mark image, inflated from one layout into this RelativeLayout. The
 * title comes from the first ChooseMarkCell styleable attribute when the view is built from XML.
 * The mark starts INVISIBLE and only setMarkVisible changes it. Because INVISIBLE rather than GONE
 * is used, the mark keeps its layout space while hidden.
 */
package com.briberix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;

public class ChooseMarkCell extends RelativeLayout {
	private ImageView markView;
	private TextView titleView;

	public ChooseMarkCell(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ChooseMarkCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ChooseMarkCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.one_choose_item, this);
		markView = (ImageView) view.findViewById(R.id.oneChooseFlag);
		markView.setVisibility(View.INVISIBLE);
		titleView = (TextView) view.findViewById(R.id.oneChooseText);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChooseMarkCell);
		// With no attrs, as in the one-argument constructor, or with the attribute unset,
		// getString returns null and the title shows empty text. The TypedArray is recycled only
		// after this read.
		String str = a.getString(0);
		titleView.setText(str);
		a.recycle();
	}

	public void setMarkVisible(boolean isVisible) {
		markView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public String getTitleStr() {
		return titleView.getText().toString();
	}

	public void setTitleStr(String str) {
		// Concatenating with "" turns a null argument into the text "null" rather than an empty
		// title.
		titleView.setText("" + str);
	}
}

/*
 * Shows a list of strings in an AdapterView, one plain TextView per entry. Count, item and id come
 * straight from the list and the position.
 */
package com.briberix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the photo wall's top popup: one line of text per preset name, in the list's order.
 */
public class PopupAdapter extends BaseAdapter {

    private List<String> mItems;
    private Context mContext;

    public PopupAdapter(Context context, List<String> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has its padding and colour from when it was created, so only the
        // text is set again. The padding values are pixels.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setPadding(30, 25, 30, 25);
            textView.setTextColor(Color.BLACK);
        }
        // This runs for new and recycled views alike, so every row shows the entry for its current
        // position.
        textView.setText(mItems.get(position));
        return textView;
    }
}

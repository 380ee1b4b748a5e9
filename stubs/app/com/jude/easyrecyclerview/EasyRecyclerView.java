// Stand-in for com.jude.easyrecyclerview.EasyRecyclerView (EasyRecyclerView library, which no
// registry serves). Only what the photo wall calls: a RecyclerView that takes a layout manager
// and an adapter.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView itself, unlike the library's FrameLayout that wraps one.
 */
public class EasyRecyclerView extends RecyclerView {

    public EasyRecyclerView(Context context) {
        super(context);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

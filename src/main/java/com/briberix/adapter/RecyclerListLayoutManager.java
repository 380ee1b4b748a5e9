/*
 * A LinearLayoutManager with the default vertical orientation; its getPaddingTop override just
 * returns the inherited value, so it lays out exactly like its base class.
 */
package com.briberix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class RecyclerListLayoutManager extends LinearLayoutManager {
    public RecyclerListLayoutManager(Context context) {
        super(context);
    }

    @Override
    public int getPaddingTop()
    {
        return super.getPaddingTop();
    }
}

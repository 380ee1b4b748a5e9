// Stand-in for com.jude.easyrecyclerview.adapter.BaseViewHolder (EasyRecyclerView library, which
// no registry serves). A RecyclerView holder whose subclasses bind one item in setData.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called by RecyclerArrayAdapter with the item at the holder's position.
     */
    public void setData(M data) {
    }
}

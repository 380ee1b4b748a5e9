// Stand-in for com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter (EasyRecyclerView library,
// which no registry serves). The members the photo wall and its adapters call, on top of the
// support RecyclerView: an adapter over the caller's own list, item clicks, and a footer row that
// asks for the next page ("more") or shows the caller's "no more" view.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.List;

/**
 * Has no header views and no error footer, which the library's adapter offers through addHeader
 * and setError.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = -1;
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_MORE = 1;
    private static final int FOOTER_NO_MORE = 2;

    // The caller's list itself, not a copy: changes made here show in the caller's list.
    private final List<T> mObjects;
    private boolean mNotifyOnChange = true;
    private OnItemClickListener mItemClickListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mMoreLayout;
    private View mNoMoreView;
    private int mFooterState = FOOTER_NONE;
    // Set when onLoadMore has been asked for and no data or footer change has come since.
    private boolean mLoading;

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mObjects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void insert(T object, int index) {
        mObjects.add(index, object);
        mLoading = false;
        dataChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        mLoading = false;
        dataChanged();
    }

    public void clear() {
        mObjects.clear();
        dataChanged();
    }

    /**
     * With false, insert, addAll and clear leave notifying to the caller.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    private void dataChanged() {
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Shows layoutRes as a footer below the items; each time it is shown, listener.onLoadMore is
     * called once, until new items arrive or stopMore/resumeMore is called.
     */
    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        mMoreLayout = layoutRes;
        mLoadMoreListener = listener;
        resumeMore();
    }

    public void resumeMore() {
        mFooterState = FOOTER_MORE;
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Ends loading: the footer shows the view given to setNoMore, if any.
     */
    public void stopMore() {
        mFooterState = FOOTER_NO_MORE;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setNoMore(View view) {
        mNoMoreView = view;
        if (mFooterState == FOOTER_NO_MORE) {
            notifyDataSetChanged();
        }
    }

    /**
     * Items take one span, the footer the whole row.
     */
    public GridLayoutManager.SpanSizeLookup obtainGridSpanSizeLookUp(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < getCount() ? 1 : maxCount;
            }
        };
    }

    // The "more" footer waits for the first items, so an empty list does not ask for a page.
    private boolean hasFooter() {
        if (mFooterState == FOOTER_MORE) {
            return mMoreLayout != 0 && !mObjects.isEmpty();
        }
        return mFooterState == FOOTER_NO_MORE && mNoMoreView != null;
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mObjects.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(frame);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            holder.setData(getItem(position));
            return;
        }
        FrameLayout frame = (FrameLayout) holder.itemView;
        frame.removeAllViews();
        View footer;
        if (mFooterState == FOOTER_NO_MORE) {
            footer = mNoMoreView;
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        } else {
            footer = LayoutInflater.from(frame.getContext()).inflate(mMoreLayout, frame, false);
            if (!mLoading && mLoadMoreListener != null) {
                mLoading = true;
                // Posted, so the listener may change the adapter: this runs during a layout pass.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreListener.onLoadMore();
                    }
                });
            }
        }
        frame.addView(footer);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

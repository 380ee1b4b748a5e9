/*
 * get fetches a child view of a list row by id, caching each one in a map stored as the row's tag.
 */
package com.briberix.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Child-view lookup for recycled list rows: the views found in a row are kept in a SparseArray in
 * the row's tag, so each id is looked up with findViewById only once per row.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must hold nothing else; any other tag object makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // An id that isn't found caches null, so it is searched for again on every later call.
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}

/*
 * Lists CameraLensBean entries in a ListView. Each row shows a check mark for the selected lens,
 * the lens name, and a label that reads zoom_zoom for a work way of "Zoom" and zoom_focus for
 * anything else. Rows are inflated or reused in getView, with view lookups cached in a ViewHolder
 * stored as the tag. setSelect changes the beans' selected flags and refreshes the list, so the
 * selection lives in the data rather than in the views.
 */
package com.briberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.CameraLensBean;

import java.util.List;

public class SelectLensAdapter extends BaseAdapter {

    private List<CameraLensBean> dataSet = null;
    private Context context = null;

    public SelectLensAdapter(List<CameraLensBean> data, Context context) {
        this.dataSet = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSet.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the bean's hashCode, so it follows CameraLensBean's definition of
        // hashCode.
        return dataSet.get(i).hashCode();
    }

    /**
     * Makes index the only selected entry. For example, with three lenses setSelect(1) leaves
     * [false, true, false]. An index outside the list, such as -1, clears every selection.
     */
    public void setSelect(int index) {

        for (int i = 0; i < dataSet.size(); i++) {
            if (i == index) {
                dataSet.get(i).setSelect(true);
            } else {
                dataSet.get(i).setSelect(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CameraLensBean item = dataSet.get(i);
        ViewHolder holder;

        // With no recycled view the row is inflated, not attached to the parent, and its lookups
        // are cached in the tag. A reused row only needs setData.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.camera_lens_item, viewGroup, false);
            holder = new ViewHolder();
            holder.checkMark = (ImageView) view.findViewById(R.id.lens_check_mark);
            holder.name = (TextView) view.findViewById(R.id.lens_name);
            holder.workway = (TextView) view.findViewById(R.id.lens_workway);
            setData(holder, item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            setData(holder, item);
        }

        return view;
    }

    private void setData(ViewHolder holder, CameraLensBean item) {

        holder.checkMark.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        holder.name.setText(item.getName());

        // The comparison ignores case, so "zoom" and "ZOOM" also count as zoom. Any other value,
        // including an empty string, shows the focus label.
        if (item.getWorkWay().equalsIgnoreCase("Zoom")) {
            holder.workway.setText(R.string.zoom_zoom);
        } else {
            holder.workway.setText(R.string.zoom_focus);
        }

    }

    static class ViewHolder {
        public ImageView checkMark;
        public TextView name;
        public TextView workway;
    }

}

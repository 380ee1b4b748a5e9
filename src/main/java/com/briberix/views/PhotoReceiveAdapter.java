/*
 * Shows thumbnails of received media in a RecyclerView and marks the selected item with a flag.
 * The selection lives in each CameraMedia's selected flag inside the list passed to the
 * constructor. cancelChoose, setSelected and item clicks all work by clearing every flag and then
 * setting one. onBindViewHolder only records the thumbnail URL as the image's tag through
 * displayImage; no picture is loaded into the ImageView here.
 */
package com.briberix.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.briberix.R;
import com.briberix.bean.CameraMedia;

import java.util.ArrayList;

/**
 * 接收分享的缩略图显示
 */

public class PhotoReceiveAdapter  extends RecyclerView.Adapter<PhotoReceiveAdapter.ViewHolder>  {
    private ArrayList<CameraMedia> datas;
    private LayoutInflater inflater ;
    private AdapterView.OnItemClickListener itemClickListener;

    public PhotoReceiveAdapter(ArrayList<CameraMedia> data, Context context){
        // Keeps the caller's list rather than a copy, so the caller's changes show up after a
        // notify call.
        datas= data;
        inflater =  LayoutInflater.from(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public PhotoReceiveAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view =inflater.inflate(R.layout.one_receive_photo, viewGroup,false);
        ViewHolder h = new ViewHolder(view);
        h.image = (ImageView) view.findViewById(R.id.receive_view);
        h.clickFlag = (ImageView) view.findViewById(R.id.receive_flag);
        return h;
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView clickFlag;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void cancelChoose(){
        if(datas==null) return;
        // Only items that were selected are cleared and redrawn, so with a single selection this
        // costs one notifyItemChanged.
        for(int i=0;i<datas.size();i++){
            if(datas.get(i).isSelected()){
                datas.get(i).setSelected(false);
                this.notifyItemChanged(i);
            }
        }
    }

    public void setSelected(int position){
        // Out-of-range positions are clamped: with 5 items, 7 becomes 4 and -2 becomes 0.
        if (position >= datas.size()) {
            position = datas.size() -1 ;
        } else if (position < 0) {
            position = 0;
        }
        cancelChoose();
        datas.get(position).setSelected(true);
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final PhotoReceiveAdapter.ViewHolder viewHolder, final int position) {
        // A null list, a stale position or a null entry is logged, and the holder keeps whatever
        // it showed before.
        if (datas == null|| position >= datas.size()|| datas.get(position) == null) {
            Log.e("Briberix","at PhotoReceiveAdapter data is null ");
            return;
        }
        // displayImage runs only when the URL differs from the tag that the recycled holder
        // already carries.
        if (datas.get(position).getMediaThumbURL() != null && (viewHolder.image.getTag()==null||!viewHolder.image.getTag().equals(datas.get(position).getMediaThumbURL())) ) {
            displayImage(viewHolder, position);
        }
        if (datas.get(position).isSelected()){
            viewHolder.clickFlag.setVisibility(View.VISIBLE);
        }else{
            viewHolder.clickFlag.setVisibility(View.GONE);
        }
        if (null != itemClickListener) {
            // The click marks this holder directly, without notifyItemChanged. The previously
            // selected row loses its flag through cancelChoose's notify. The listener gets the
            // bind-time position as both position and id, and a null parent.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(null,viewHolder.itemView,position,position);
                    cancelChoose();
                    viewHolder.clickFlag.setVisibility(View.VISIBLE);
                    datas.get(position).setSelected(true);
                }
            });
        }
    }

    /**
     * 记录当前缩略图地址
     * @param holder
     * @param index
     */
    private void displayImage(final PhotoReceiveAdapter.ViewHolder holder, int index) {
        holder.image.setTag(datas.get(index).getMediaThumbURL());
    }
}

/*
 * Feeds a horizontal RecyclerView of camera option keys, showing each as text localized by the
 * current camera under either the exposure-program or the scene category. One position is
 * highlighted: black text on an amber fill for exposure programs, or amber text on the hyaline
 * background for scenes. A click moves the highlight to the clicked row, rebinds all rows, and
 * forwards the click to the registered listener.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.manager.CameraManager;

import java.util.List;

public class HorizontalRecyleAdapter extends
		RecyclerView.Adapter<HorizontalRecyleAdapter.ViewHolder> {

	/**
	 * Values for the Mode constructor argument. Any value other than 0 is treated as the scene
	 * style.
	 */
	public static final int HORIZONTAL_STYLE_EXPPROGRAM = 0;
	public static final int HORIZONTAL_STYLE_SCENE = 1;
	private List<String> mDataSet;
	private int mStyle;
	private int defaultSelectedPosition;
	private LayoutInflater inflater;
	private AdapterView.OnItemClickListener itemClickListener;

	private Context context;

	/**
	 * Components of the amber highlight color, rgb(255, 202, 114).
	 */
	private static final int red = 255;
	private static final int green = 202;
	private static final int blue = 114;

	public HorizontalRecyleAdapter(List<String> dataSet, String defaultItem,
			int Mode, Context context) {
		this.mDataSet = dataSet;
		this.mStyle = Mode;
		// indexOf returns -1 when defaultItem is absent, so no row starts highlighted.
		this.defaultSelectedPosition = mDataSet.indexOf(defaultItem);
		this.context =context;
		inflater = LayoutInflater.from(context);
	}
	
	
	
	/**
	 * Click handlers are attached only during binding while a listener is set, so set it before
	 * rows are bound.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		itemClickListener = onItemClickListener;
	}
	// 创建新View，被LayoutManager所调用
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = inflater.inflate(R.layout.one_text, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.text = (TextView) view.findViewById(R.id.one_text);

		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return mDataSet == null? 0 : mDataSet.size();
	}
	/**
	 * Same styling as the exposure-program highlight in onBindViewHolder, applied directly to a
	 * clicked row.
	 */
	public void selectedExpTextView(ViewHolder viewHolder){
		viewHolder.text.setTextColor(Color.BLACK);
		viewHolder.text.setBackgroundColor(Color.rgb(red, green, blue));
	}
	
	public void selectedSceneTextView(ViewHolder viewHolder){
		viewHolder.text.setTextColor(Color.rgb(red, green, blue));
		viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
	}
	// 将数据与界面进行绑定的操作
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
	
		// Null or out-of-range data leaves the reused row showing whatever it held before.
		if(mDataSet == null || position >= mDataSet.size() || mDataSet.get(position) == null){
			Log.e("Briberix", "at PhotoReceiveAdapter data is null ");
			return;
		}
		String itemString = null;
		if(mStyle == HORIZONTAL_STYLE_EXPPROGRAM){
			// The category key passed to localizedCameraOption differs by style: "exppMode" or
			// "scene".
			itemString = CameraManager.getInstance().getCamera().localizedCameraOption(mDataSet.get(position), "exppMode");
		}else{
			itemString = CameraManager.getInstance().getCamera().localizedCameraOption(mDataSet.get(position), "scene");
		}
	
		viewHolder.text.setText(itemString);
		// Recycled rows may still carry highlight colors, so every bind first resets them to white
		// on hyaline.
		viewHolder.text.setTextColor(Color.WHITE);
		viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
		
		if(position == defaultSelectedPosition){//如果等于默认值
			if(mStyle == HORIZONTAL_STYLE_EXPPROGRAM){
				viewHolder.text.setTextColor(Color.BLACK);
				viewHolder.text.setBackgroundColor(Color.rgb(red, green, blue));
			}else{	
				viewHolder.text.setTextColor(Color.rgb(red, green, blue));
				viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.hyaline));
			}
			
		}
		
		
		if(itemClickListener!= null){
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the value captured at bind time and becomes the new highlighted
					// index.
					defaultSelectedPosition = position;
					// Rebinding all rows clears the old highlight. The direct styling below
					// updates the clicked row right away.
					notifyDataSetChanged();
					if(mStyle == HORIZONTAL_STYLE_EXPPROGRAM){
						selectedExpTextView(viewHolder);
					}else{
						selectedSceneTextView(viewHolder);
					}
					// Passes null as the parent AdapterView because a RecyclerView is not one.
					// getItemId returns the default id, since hasStableIds is not enabled.
					itemClickListener.onItemClick(null, viewHolder.itemView,
							position, getItemId(position));
				}
			});
		}
		
	
	}

	// 继承RecyclerView.ViewHolder，定义自己的ViewHolder
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Filled in by onCreateViewHolder, not by this constructor.
		 */
		public TextView text;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}

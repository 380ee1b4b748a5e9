/*
 * Shows a dropdown list of EXIF title/description pairs below an anchor view. addItem and
 * cleanItem only change the backing list and mark it dirty. show() measures the anchor's screen
 * rectangle, rebuilds the list adapter only when the list is dirty, and then places the popup.
 * show() depends on the content view and list built by the (Context, int, int) constructor.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.util.ViewHolder;
import com.briberix.views.EXIFView.EXIFItem;

import java.util.ArrayList;

public class EXIFPopupWindow  extends PopupWindow {
	
	/**
	 * Gap in pixels kept between the popup position and the right screen edge.
	 */
	private static final int LIST_PADDING = 10;

	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Set by addItem and cleanItem and cleared by populateActions, so the adapter is rebuilt at
	 * most once per show() after changes.
	 */
	private boolean mIsDirty;
	private int popupGravity = Gravity.NO_GRAVITY;
	private ListView mListView;
	private AdapterView.OnItemClickListener mItemOnClickListener;
	
	private Context mContext;
	private ArrayList<EXIFItem> mExifItems = new ArrayList<EXIFItem>();
	
	public EXIFPopupWindow(Context context) {
	}

	public EXIFPopupWindow(Context context, int width, int height) {
		this.mContext = context;
		
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		// Screen size is read once at construction and not updated on rotation.
		mScreenHeight = manager.getDefaultDisplay().getHeight();
		mScreenWidth = manager.getDefaultDisplay().getWidth();
		
		setWidth(width);
		setHeight(height);
		
		// An empty background drawable lets PopupWindow handle outside touches, so
		// setOutsideTouchable dismisses the popup.
		setBackgroundDrawable(new BitmapDrawable());
		View view = LayoutInflater.from(mContext).inflate(R.layout.exif_popup_window, null); 
		setContentView(view);
		mListView = (ListView) view.findViewById(R.id.exif_list);
	}

	public void show(View anchor) {
		anchor.getLocationOnScreen(mLocation);

		// The anchor's screen bounds; only the bottom edge is used for placement.
		mRect.set(mLocation[0], mLocation[1],
				mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

		if (mIsDirty) {
			populateActions();
		}
		// x is the screen width minus padding minus half the popup width. For example, 1080 - 10 -
		// 400/2 = 870. y is the anchor's bottom edge.
		showAtLocation(anchor, popupGravity,
				mScreenWidth - LIST_PADDING - (getWidth() / 2), mRect.bottom);
	}

	private void populateActions(){
		mIsDirty = false;
		mListView.setAdapter(new BaseAdapter() {
			private static final int VIEW_TYPE_TITLE_IMAGE = 0;
			private static final int VIEW_TYPE_TITLE_TEXT = 1;

			@Override
			public int getCount() {
				return mExifItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mExifItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled rows; ViewHolder.get handles the child lookups.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_exif_item_pop, parent, false);
				}
				
				TextView topView = ViewHolder.get(convertView, R.id.text_title);
				TextView bottomView = ViewHolder.get(convertView, R.id.text_describe);
				topView.setText(mExifItems.get(position).mTitle);
				bottomView.setText(mExifItems.get(position).mDescribe);
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Items with a drawable report type 0 and the rest type 1, but both use the same
				// row layout.
				return mExifItems.get(position).mDrawable != null ? VIEW_TYPE_TITLE_IMAGE : VIEW_TYPE_TITLE_TEXT;
			}
		});
	}
	
	/**
	 * Null items are ignored and leave the dirty flag as it is.
	 */
	public void addItem(EXIFItem item){
		if(item != null){
			mExifItems.add(item);
			mIsDirty = true;
		}
	}
	
	/**
	 * The argument is ignored; all items are removed. Dirty is set only if something was actually
	 * removed.
	 */
	public void cleanItem(EXIFItem item){
		if(!mExifItems.isEmpty()){
			mExifItems.clear();
			mIsDirty = true;
		}
	}
}

/*
 * Lists the camera's image format choices from the shared CameraManager config, passed through
 * BaseTools.removeRepeat, and marks the selected one. Tapping a row shows a wait dialog, asks the
 * camera to set that format, then refetches the whole camera config through BriberixAPI. On
 * success the new bytes replace the shared config and the list redraws, which is what moves the
 * check mark, because rows read CameraManager state each time they are drawn.
 */
package com.briberix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.bean.BribeRixCallBack;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixAPI;
import com.briberix.util.BaseTools;
import com.briberix.util.UITools;
import com.briberix.views.PopupActivity.PopupActivity;

import java.util.List;

public class MoreImageFormatActivity extends PopupActivity {
	
	private LinearLayout back;
	private ListView listView;
	
	private MorePicAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_picform_activity);
		findViews();
		initViews();
	}
	
	private void findViews(){
		back = (LinearLayout)findViewById(R.id.morePicBack);
		listView = (ListView)findViewById(R.id.morePicList);
	}
	
	private void initViews(){
		CameraConfig config = CameraManager.getInstance().getCameraConfig();
		// The adapter keeps the list returned here for as long as the screen is open; a later
		// config refresh changes only which row is checked, not the choices.
		adapter = new MorePicAdapter(BaseTools.removeRepeat(config.getImageFormatChoices()),this);
		listView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreImageFormatActivity.this.finish();
			}
		});
	}
	
	private class ViewHolder{
		ImageView checkMarkView;
		TextView itemTextView;
		RelativeLayout itemLayout;
	}
	
	public class MorePicAdapter extends BaseAdapter {
		private List<String> imageFormatChoices;
		private LayoutInflater inflater;
		public MorePicAdapter(List<String> info,Context context){
			imageFormatChoices = info;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never asked for a position in that
			// case.
			return ( imageFormatChoices == null ? 0 : imageFormatChoices.size() );
		}
		@Override
		public Object getItem(int position) {
			return ( imageFormatChoices == null ? null : imageFormatChoices.get(position) );
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled by the ListView, with the ViewHolder kept
			// in the tag, so every field set below must be reset for each position.
			if( convertView == null){
				convertView = inflater.inflate(R.layout.one_choose_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkMarkView = (ImageView) convertView.findViewById(R.id.oneChooseFlag);
				viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.oneChooseText);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.oneChooseLayout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The raw format string is what gets sent to the camera; only the shown label is
			// localized, under the imageQuality option group.
			String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(this.imageFormatChoices.get(position), "imageQuality");
			viewHolder.itemTextView.setText(localizedStr );
			// If the selected format is null, equalsIgnoreCase returns false and no row is
			// checked.
			if( this.imageFormatChoices.get(position).equalsIgnoreCase(CameraManager.getInstance().getCameraConfig().getSelectedImageFormat()) ){
				viewHolder.checkMarkView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkMarkView.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced on every bind, because a recycled row would otherwise keep
			// the position it was first drawn for.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showWaitDialog(getString(R.string.setting_wait_str), parent.getContext());
					CameraManager.getInstance().getCamera().setImageFormat(MorePicAdapter.this.imageFormatChoices.get(position), new BribeRixCallBack() {
						@Override
						public void onFinish() {
							// The wait dialog closes in this inner onFinish, after the refetch,
							// not when setImageFormat completes, so the user waits until the check
							// mark can reflect what the camera reports.
							BriberixAPI.getCameraConfig(new BribeRixCallBack() {
								@Override
								public void onFinish() {
									UITools.hideWaitDialog();
								}
								@Override
								public void onSuccess(byte[] data) {
									CameraManager.getInstance().updateCameraConfig(data);
									MorePicAdapter.this.notifyDataSetChanged();
								}
							});
						}
					});
				}
			});
			return convertView;
		}
	}
}

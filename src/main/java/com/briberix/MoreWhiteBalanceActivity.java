/*
 * Lists the camera's white balance choices from the shared CameraManager config, after
 * BaseTools.removeRepeat, with a check mark on the selected one. Picking a row shows a wait
 * dialog, sends the value to the camera with setWhiteBalance, then refetches the camera config
 * through BriberixAPI. A successful fetch replaces the shared config and redraws the list, and the
 * dialog closes when that fetch finishes. The back row closes the screen through the activity's
 * own onClick.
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

public class MoreWhiteBalanceActivity extends PopupActivity implements View.OnClickListener{
	
	private LinearLayout back;
	private ListView listView;
	
	private WhiteBalanceAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_balance_activity);
		findViews();
		initViews();
	}
	
	private void findViews(){
		back = (LinearLayout)findViewById(R.id.moreWhiteBack);
		listView = (ListView)findViewById(R.id.moreBalanceList);
	}
	
	private void initViews(){
		back.setOnClickListener(this);
		// The choices are read once here; a later config refresh updates only which row is
		// checked.
		adapter = new WhiteBalanceAdapter(BaseTools.removeRepeat(CameraManager.getInstance().getCameraConfig().getWhiteBalanceChoices()), this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		if( v == back ){
			finish();
		}
	}
	
	private class ViewHolder{
		ImageView checkMarkerView;
		TextView itemTextView;
		RelativeLayout rootLayout;
	}
	
	public class WhiteBalanceAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<String> whiteBalanceChoices;
		public WhiteBalanceAdapter(List<String> info, Context context){
			this.layoutInflater = LayoutInflater.from(context);
			this.whiteBalanceChoices = info;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never asked for a position in that
			// case.
			return ( this.whiteBalanceChoices == null ? 0 : this.whiteBalanceChoices.size() );
		}
		@Override
		public Object getItem(int position) {
			return ( this.whiteBalanceChoices == null ? null : this.whiteBalanceChoices.get(position) );
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled with the ViewHolder stored in the tag, so
			// the check mark, label and listener must all be set again for each position.
			if( convertView == null ){
				convertView = this.layoutInflater.inflate(R.layout.one_choose_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkMarkerView = (ImageView)convertView.findViewById(R.id.oneChooseFlag);
				viewHolder.itemTextView = (TextView)convertView.findViewById(R.id.oneChooseText);
				viewHolder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.oneChooseLayout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CameraConfig config = CameraManager.getInstance().getCameraConfig();
			// A row is checked when the config's selected white balance equals this row's value,
			// ignoring case.
			viewHolder.checkMarkerView.setVisibility(config.getSelectedWhiteBalance().equalsIgnoreCase(this.whiteBalanceChoices.get(position))?View.VISIBLE:View.INVISIBLE);
			// The raw value is what setWhiteBalance sends to the camera; only the shown label is
			// localized, under the whiteBalance option group.
			String localizedStr = CameraManager.getInstance().getCamera().localizedCameraOption(this.whiteBalanceChoices.get(position),"whiteBalance");
			viewHolder.itemTextView.setText(localizedStr);
			// The listener is rebound on every bind so that a recycled row sends the value for its
			// current position.
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UITools.showWaitDialog(getString(R.string.setting_wait_str), parent.getContext());
					CameraManager.getInstance().getCamera().setWhiteBalance(WhiteBalanceAdapter.this.whiteBalanceChoices.get(position), new BribeRixCallBack() {
						@Override
						public void onFinish() {
							// The config is refetched instead of changed locally, so the check
							// mark follows what the camera reports back.
							BriberixAPI.getCameraConfig(new BribeRixCallBack() {
								@Override
								public void onFinish() {
									UITools.hideWaitDialog();
								}
								@Override
								public void onSuccess(byte[] data) {
									// The base onSuccess runs first; then the new bytes replace
									// the shared config and every visible row is rebound against
									// it.
									super.onSuccess(data);
									CameraManager.getInstance().updateCameraConfig(data);
									WhiteBalanceAdapter.this.notifyDataSetChanged();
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

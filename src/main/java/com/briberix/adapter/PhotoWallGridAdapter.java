/*
 * Shows CameraMedia thumbnails in a grid through a RecyclerArrayAdapter. Images load through
 * Picasso, which uses an OkHttp client that answers authentication challenges with Basic
 * credentials from the current client. The constructor also requests the server's upload log and
 * stores its lines in uploadedList. That list drives each cell's upload marker and lets the bulk
 * selection helpers skip media that is already uploaded. Selection is a flag on each CameraMedia:
 * a helper sets the flags, then calls notifyDataSetChanged so every cell is bound again.
 */
package com.briberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;
import com.briberix.util.StrengthTransform;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoWallGridAdapter extends RecyclerArrayAdapter<CameraMedia> {


	private Context mContext;
	private boolean mSelectedState;
	private Picasso picasso;
	/**
	 * Empty until the upload log arrives. Until then no cell shows an upload marker, and the bulk
	 * selectors treat every item as not uploaded. Arrays.asList gives a fixed-size list, so the
	 * list is only ever replaced as a whole.
	 */
	private List<String> uploadedList;

	public PhotoWallGridAdapter(Context context, List<CameraMedia> list) {
		super(context,list);
		mContext = context;
		uploadedList = new ArrayList<String>();
		// The client is looked up once here, and its user name and password are read each time a
		// challenge comes in.
		final ClientInfo info = BriberixClientManager.getInstance().getCurrentClient();
		OkHttpClient client = new OkHttpClient();
		// OkHttp calls authenticate when a response challenges the request. The request is rebuilt
		// with an Authorization header and retried. Proxy challenges get null, so they are not
		// answered.
		client.setAuthenticator(new Authenticator() {
			@Override
			public Request authenticate(Proxy proxy, Response response) throws IOException {
				String credential = Credentials.basic(info.getUserName(),info.getPassword());
				return response.request().newBuilder().header("Authorization", credential).build();
			}

			@Override
			public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
				return null;
			}
		});

		final OkHttpDownloader downloader = new OkHttpDownloader(client);
		BriberixServerUtils.getUploadLog(new BribeRixCallBack(){
			@Override
			public void onSuccess(byte[] responseBody) {
				super.onSuccess(responseBody);
				String uploadLog = new String(responseBody);
				// For example, a body of "a.jpg\nb.jpg\n" becomes ["a.jpg", "b.jpg"], because
				// split drops trailing empty strings. Bytes are decoded with the platform default
				// charset, and matching later is by exact path.
				uploadedList = Arrays.asList(uploadLog.split("\n"));
			}

			@Override
			public void onFinish() {
			}
		});
		// Building Picasso on this downloader sends every thumbnail request through the
		// authenticating client.
		picasso = new Picasso.Builder(mContext).downloader(downloader).build();
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		View gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_wall_photo,parent,false);
		return new GridViewHolder(gridItem);
	}

	@Override
	public void insert(CameraMedia object, int index) {
		super.insert(object, index);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getPosition(CameraMedia item) {
		return super.getPosition(item);
	}


	/**
	 * mSelectedState is only stored and returned here; nothing in this class reads it to change
	 * behaviour.
	 */
	public boolean isSelectedState() {
		return mSelectedState;
	}

	public void setSelectedState(boolean selectedState) {
		mSelectedState = selectedState;
	}

	/**
	 * Sets every item to the given value, so it can clear all selections as well as set them.
	 */
	public void selectedAllData(boolean selected) {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setSelected(selected);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only ever sets items to selected and never clears them. The path is read from allPhotosList
	 * at the same index as the adapter item, so that list must be in adapter order and have at
	 * least getCount entries. Videos are never selected.
	 */
	public void selectedNotUploadData(List<CameraMedia> allPhotosList) {
		for (int i = 0; i < getCount(); i++) {
			if(!uploadedList.contains(allPhotosList.get(i).getMediaPath()) && !getItem(i).isVideo()){
				getItem(i).setSelected(true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same as selectedNotUploadData, but it also skips items that BaseUtils.isRawFormat reports as
	 * raw, so only non-raw, non-video photos that are not uploaded get selected.
	 */
	public void selectedNotUploadJpg(List<CameraMedia> allPhotosList) {
		for (int i = 0; i < getCount(); i++) {
			if(!uploadedList.contains(allPhotosList.get(i).getMediaPath()) && !BaseUtils.isRawFormat(getItem(i)) && !getItem(i).isVideo()){
				getItem(i).setSelected(true);
			}
		}
		notifyDataSetChanged();
	}

	public class GridViewHolder extends BaseViewHolder<CameraMedia> {
		ImageView checkedMarker;
		ImageView imageView;
		ImageView videoMarker;
		ImageView rawMarker;
		TextView textView;
		ImageView uploadMarker;

		public GridViewHolder(View itemView) {
			super(itemView);
			checkedMarker = (ImageView)itemView.findViewById(R.id.iv_click_flag);
			imageView = (ImageView)itemView.findViewById(R.id.iv_photo);
			videoMarker = (ImageView)itemView.findViewById(R.id.iv_video_flag);
			textView = (TextView) itemView.findViewById(R.id.text_for_debug);
			uploadMarker = (ImageView) itemView.findViewById(R.id.iv_upload_flag);
			rawMarker = (ImageView) itemView.findViewById(R.id.iv_raw_flag);
		}

		@Override
		public void setData(CameraMedia data) {
			// NO_CACHE makes Picasso skip its disk cache and fetch from the network each time.
			// img_default is shown both while the image loads and if the load fails.
			picasso.load(data.getMediaThumbURL()).transform(new StrengthTransform()).placeholder(R.drawable.img_default).error(R.drawable.img_default).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
			// GONE removes hidden markers from the layout, unlike the INVISIBLE used in the list
			// adapters.
			checkedMarker.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
			videoMarker.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);
			rawMarker.setVisibility(BaseUtils.isRawFormat(data) ? View.VISIBLE : View.GONE);
			// Reads uploadedList when the cell is bound, so a log that arrives later shows up only
			// once the cell is bound again.
			uploadMarker.setVisibility(uploadedList.contains(data.getMediaPath()) ? View.VISIBLE : View.GONE);
		}
	}
}

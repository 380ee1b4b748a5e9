/*
 * Shows the camera media in CameraMediaManager's shared list as swipeable full-screen pages,
 * starting at the position passed in the intent, and lets the user delete the current item, queue
 * a download, toggle an EXIF panel or reload the list. onCreate must call initData before
 * findViews and initViewPager, because both read photoInfos and position. Deleting and reloading
 * change the shared list in place, adjust offset and return it through setOffsetResult. The
 * adapter then rebuilds its pages on notifyDataSetChanged. Server replies arrive through
 * BribeRixCallBack callbacks, and two onEventMainThread overloads react to a String action or an
 * Integer status.
 */
package com.briberix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.config.ExifInfo;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.util.ImageUtils;
import com.briberix.util.UITools;
import com.briberix.views.DetailContentViewWrapper;
import com.briberix.views.ExifAdapter;
import com.briberix.views.PhotoDetailView;
import com.briberix.views.VideoDetailView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.List;

/**
 * Handles clicks for its own toolbar buttons: onClick picks the action by comparing the clicked
 * view with the stored button fields.
 */
public class PhotoDetailActivity extends PopupActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView title;
	private ViewPager viewPager;
	private ImageButton option, trash, info;
	/**
	 * Index into photoInfos of the page opened first; getImages clamps it and uses it to restore
	 * the title after a reload.
	 */
	private int position;
	/**
	 * PhotoWallActivity's paging offset, handed back with RESULT_OK once this screen has changed
	 * the shared list.
	 */
	private int offset;
	/**
	 * True when the screen was opened to show a shot just taken; setOffsetResult then sets no
	 * result.
	 */
	private boolean shotAndDisplay;
	private List<CameraMedia> photoInfos;
	private PhotoDetailsAdapter adapter;
	/**
	 * Request code for ToolPopActivity; onActivityResult acts only on a reply with this code and
	 * RESULT_OK.
	 */
	private final int SAVE_REQUEST = 1;
	/**
	 * Whether the EXIF list is showing; doInfo toggles it, and onBackPressed hides the list
	 * instead of closing the screen while it is set.
	 */
	private boolean isShowExifed = false;
	private ListView exifView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_photo_activity);
		initData();
		findViews();
		initViewPager();
	}

	/**
	 * If the extras are missing, the exception is only logged and the fields keep their defaults,
	 * so position and offset stay 0 and shotAndDisplay stays false.
	 */
	private void initData() {
		try {
			// PhotoWallActivity and BriberixActivity both fill this shared list before starting us.
			photoInfos = CameraMediaManager.getInstance().getCameraMedias();
			position = this.getIntent().getExtras().getInt("position");
			offset = this.getIntent().getExtras().getInt("offset");
			shotAndDisplay = this.getIntent().getExtras().getBoolean("shotAndDisplay");
		} catch (Exception e) {
			Log.e("Briberix", "at PhotoDetailsActivity get poisition Exception " + e.toString());
		}
	}

	private void findViews() {
		back = (LinearLayout) findViewById(R.id.detailsBack);
		title = (TextView) findViewById(R.id.detailsTitle);
		viewPager = (ViewPager) findViewById(R.id.detailsPhoto);
		option = (ImageButton) findViewById(R.id.toolOption);
		trash = (ImageButton) findViewById(R.id.toolTrash);
		info = (ImageButton) findViewById(R.id.toolInfo);
		exifView = (ListView) findViewById(R.id.detailsExifInfo);
		back.setOnClickListener(this);
		option.setOnClickListener(this);
		trash.setOnClickListener(this);
		info.setOnClickListener(this);
		// With a null or empty list the title falls back to the one-based position plus a label,
		// e.g. position 2 shows "3 " followed by the clock_number string.
		if (photoInfos != null && photoInfos.size() > 0) {
			title.setText(photoInfos.get(position).getFullFileName());
		} else {
			title.setText((position + 1) + " " + getResources().getString(R.string.clock_number));
		}
	}

	private void initViewPager() {
		adapter = new PhotoDetailsAdapter(photoInfos, PhotoDetailActivity.this);
		viewPager.setAdapter(adapter);
		// Called after setAdapter so the pager already knows how many pages exist when it jumps to
		// the starting index.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// This position parameter hides the field; it is the newly selected page, whose
				// neighbours are found by the integer tags set in instantiateItem.
				if (photoInfos != null && position < photoInfos.size())
					title.setText(photoInfos.get(position).getFullFileName());
				// reset the zoom of the neighbouring pages (video pages are not zoomable)
				View leftPhotoView = viewPager.findViewWithTag(position-1);
				if(leftPhotoView instanceof SubsamplingScaleImageView) {
					// This returns the page to its unzoomed state.
					((SubsamplingScaleImageView) leftPhotoView).resetScaleAndCenter();
				}
				View rightPhotoView = viewPager.findViewWithTag(position+1);
				if(rightPhotoView instanceof SubsamplingScaleImageView) {
					((SubsamplingScaleImageView) rightPhotoView).resetScaleAndCenter();
				}
			}

		});
		// Keeps one page on each side alive, the same two neighbours whose zoom onPageSelected
		// resets.
		viewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		} else if (v == option) {
			doOption();
		} else if (v == trash) {
			doTrash();
		} else if (v == info) {
			doInfo();
		}
	}

	/**
	 * An exception thrown by the superclass touch handling is logged and the event reported as
	 * unhandled instead of ending the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			Log.e("Briberix", "onTouchEventException Exception " + e.toString());
			return false;
		}
	}

	/**
	 * The popup is told it came from "details"; its reply carries an extra named "data" that
	 * onActivityResult reads.
	 */
	private void doOption() {
		Intent intent = new Intent(this, ToolPopActivity.class);
		intent.putExtra("from", "details");
		startActivityForResult(intent, SAVE_REQUEST);
	}

	/**
	 * Asks for confirmation first; the positive button deletes the page showing when it is
	 * pressed, not when the dialog opened.
	 */
	private void doTrash() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_image_msg));
		builder.setNegativeButton(getResources().getString(R.string.delete_image_cancel),
				null);
		builder.setPositiveButton(getResources().getString(R.string.delete_image_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int item = getCurrentItem();
						if (item < photoInfos.size()) {
							try {
								deleteimage(item);
							} catch (Exception e) {
								Log.e("Briberix", "at PhotoDetailsActivity doTrash delete exception " + e.toString());
							}
						}
					}
				});
		builder.show();
	}

	/**
	 * The first tap requests EXIF for the current page, and the list becomes visible only when
	 * showExifList runs after the server reply; the next tap hides it.
	 */
	private void doInfo() {
		if (isShowExifed) {
			isShowExifed = false;
			exifView.setVisibility(View.GONE);
		} else {
			isShowExifed = true;
			// get exif event
			int item = getCurrentItem();
			if (item < photoInfos.size()) {
				try {
					getExif(item);
				} catch (Exception e) {
					Log.e("Briberix", "at PhotoDetailsActivity doInfo get exif exception " + e.toString());
				}
			}

		}
	}

	/**
	 * Returns -1 when the pager has not been looked up yet.
	 */
	private int getCurrentItem() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		} else {
			return -1;
		}
	}

	/**
	 * Keeps a reference to the list rather than a copy, so removals and refills of the shared list
	 * appear after notifyDataSetChanged.
	 */
	public class PhotoDetailsAdapter extends PagerAdapter {
		private List<CameraMedia> infos;

		public PhotoDetailsAdapter(List<CameraMedia> info, Context context) {
			infos = info;
		}

		public void setView(List<CameraMedia> info) {
			this.infos = info;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return infos != null ? infos.size() : 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		/**
		 * Reporting every page as gone makes notifyDataSetChanged destroy and recreate all live
		 * pages, so their contents and integer tags match the shifted indices after a deletion or
		 * reload.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its root view, which instantiateItem returns.
			return view.equals(object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (infos != null && position < infos.size() && infos.get(position) != null) {
				try {
					// The detail view (one_detail_photo, or item_detail_video for a video) downloads
					// and shows the file itself.
					CameraMedia media = infos.get(position);
					DetailContentViewWrapper detailView = media.isVideo()
							? new VideoDetailView(PhotoDetailActivity.this, media)
							: new PhotoDetailView(PhotoDetailActivity.this, media);
					View itemView = detailView.captureRootView();
					final View photoView = detailView.getImageView();
					TextView loadErrorView = (TextView) itemView.findViewById(R.id.tv_load_photo_error);
					loadErrorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								getImages();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					photoView.setTag(position);

					((ViewPager) container).addView(itemView, 0);
					// Runs after the page is added to the pager, so the content is presented into
					// a view that is already attached.
					detailView.presentMediaContent();
					return itemView;
				} catch (Exception e) {
					Log.e("Briberix", "at photoDetailsAdapter " + e.toString());
				}
			}
			return container;
		}

		/**
		 * No pager state is restored, and saveState below saves none, so pages are always rebuilt
		 * from the shared list.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Back first closes an open EXIF panel; only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (!isShowExifed)
			super.onBackPressed();
		else {
			exifView.setVisibility(View.GONE);
			isShowExifed = false;
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onEventMainThread(String action)
	{
		if (action.equals("updateui")) {
			UITools.showWaitDialog(getResources().getString(R.string.updating_pic), this);
			try {
				this.getImages();
			} catch (Exception e) {
				Log.e("Briberix", "@AutoViewActivity OnEventMainThread getImages() Exception " + e.toString());
			}
		}
	}
	
	/**
	 * Hides the wait dialog for any flag, then reports success for 200 and failure for -3; other
	 * values show nothing more.
	 */
	public void onEventMainThread(Integer flag){
		UITools.hideWaitDialog();
		if (flag == 200) {
			UITools.showSimpleDialog(null, this.getResources().getString(R.string.downloading_success), getSupportFragmentManager());
		} else if (flag == -3) {
			UITools.showSimpleDialog(null, this.getResources().getString(R.string.downloading_fail), getSupportFragmentManager());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "SD" queues the current item with true and "original" queues it with false; any other
		// value, or none, is only logged.
		if (requestCode == SAVE_REQUEST && resultCode == RESULT_OK) {
			int item = getCurrentItem();
			if (item < photoInfos.size()) {
				String resource = data.getExtras().getString("data");
				if (resource != null && resource.equals("SD")) {
					// download onsdcard, queued like PhotoWallActivity.savePicAsStandard
					DownloadTaskManager.getImpl().addTaskWithCameraMedia(photoInfos.get(item), true);
				} else if (resource != null && resource.equals("original")) {
					// download original, queued like PhotoWallActivity.savePicAsOriginal
					DownloadTaskManager.getImpl().addTaskWithCameraMedia(photoInfos.get(item), false);
				}else {
					Log.e("Briberix"," PhotoDetailsActivity onActivityResult didn't get result");
				}
			}
		}
	}

	/**
	 * PhotoWallActivity (request 201) rebuilds its grid from the shared list and takes this offset
	 * over. BriberixActivity (shotAndDisplay) waits for no result.
	 */
	private void setOffsetResult() {
		if (!shotAndDisplay) {
			Intent intent = new Intent();
			intent.putExtra("offset", offset);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rejects a null list, a null entry or an empty media path with a toast. Otherwise it sends
	 * the delete request for the entry's media URL and does the local update only when the server
	 * reports success.
	 */
	public void deleteimage(final int index) throws Exception {
		if (photoInfos == null || index > photoInfos.size() || photoInfos.get(index) == null) {
			Toast.makeText(this, getResources().getString(R.string.info_delete_no_photo),  Toast.LENGTH_SHORT).show();
			return;
		}
		String singleimage = photoInfos.get(index).getMediaPath();
		if (singleimage == null || singleimage.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.info_delete_no_photo),  Toast.LENGTH_SHORT).show();
			return;
		}
		UITools.showWaitDialog(getResources().getString(R.string.info_deleting_photo), this);
		String urlstr = photoInfos.get(index).getMediaURL();
		BriberixServerUtils.deleteImage(urlstr, new BribeRixCallBack() {
			@Override
			public void onSuccess(byte[] context) {

				UITools.hideWaitDialog();
				// photoInfos is CameraMediaManager's list, which PhotoWallActivity shows, so
				// the wall's list loses this entry too, and its next page starts one earlier.
				photoInfos.remove(index);
				// One item fewer precedes the wall's next page, e.g. an offset of 20 becomes 19.
				offset--;
				setOffsetResult();
				adapter.notifyDataSetChanged();
				if (photoInfos.size() > 0) {
					int selectedIndex = index;
					// Deleting the last entry selects the new last one, e.g. with 5 items,
					// deleting index 4 leaves 4 and the title shows index 3.
					if (index == photoInfos.size()) {
						selectedIndex = index - 1;
					}
					title.setText(photoInfos.get(selectedIndex).getFullFileName());
				} else {
					finish();
				}
				// The panel is showing, so doInfo here hides it instead of leaving the deleted
				// item's EXIF on screen.
				if (isShowExifed)
					doInfo();
			}

			@Override
			public void onFailure(int arg0, byte[] arg2) {
				UITools.hideWaitDialog();
				UITools.showSimpleDialog(null, getResources().getString(R.string.info_delete_failed), getSupportFragmentManager());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Shows a wait dialog that the callback hides on both success and failure.
	 */
	public void getImages() throws Exception {
		UITools.showWaitDialog(null, this);
		// The whole list (GET /images) refills CameraMediaManager's list in place, so
		// PhotoWallActivity and this screen keep holding the same object.
		CameraMediaManager.getInstance().receiveMediasFromServer(new BribeRixCallBack() {
			@Override
			public void onSuccess(byte[] content) {
				// The list now holds every item, so the wall's next page starts after them.
				offset = photoInfos.size();
				setOffsetResult();
				if(position>photoInfos.size()){
					position=photoInfos.size()-1;
				}
				// Normally the adapter exists and rebuilds its pages; otherwise a new one is
				// attached and the pager is moved to the clamped position.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}else {
					adapter = new PhotoDetailsAdapter(photoInfos,PhotoDetailActivity.this);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(position);
				}
				if (position >= 0 && photoInfos.size()>position) {
					title.setText(photoInfos.get(position).getFullFileName());
				}
				UITools.hideWaitDialog();
			}

			@Override
			public void onFailure(int arg0, byte[] arg2) {
				UITools.hideWaitDialog();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Uses the same checks as deleteimage, then fetches the entry's EXIF URL. The captured item
	 * index is the one parsed on reply, even if the user has swiped since.
	 */
	private void getExif(final int item) throws Exception {

		if (photoInfos == null || item > photoInfos.size() || photoInfos.get(item) == null) {
			Toast.makeText(this, getResources().getString(R.string.info_get_exif_no_photo), Toast.LENGTH_SHORT).show();
			return;
		}
		String singleimage = photoInfos.get(item).getMediaPath();
		if (singleimage == null || singleimage.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.info_get_exif_no_photo), Toast.LENGTH_SHORT).show();
			return;
		}
		UITools.showWaitDialog(getResources().getString(R.string.info_get_photo_exif), this);
		String url = photoInfos.get(item).getMediaEXIFURL();

		BriberixServerUtils.getImageEXIF(url, new BribeRixCallBack() {
			@Override
			public void onSuccess(byte[] content) {
				UITools.hideWaitDialog();
				// Decodes the reply with the platform default charset before it is parsed as JSON.
				String json = new String(content);
				PhotoDetailActivity.this.parseExif(json, item);
			}

			@Override
			public void onFailure(int arg0, byte[] arg2) {
				UITools.hideWaitDialog();
				UITools.showSimpleDialog(null, getResources().getString(R.string.info_get_photo_failed),  getSupportFragmentManager());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Attaches to the parsed EXIF the image path that ExifAdapter should read, chosen by
	 * exifImagePath for the current camera type.
	 */
	private void parseExif(String json, int item) {
		ExifInfo exif = new ExifInfo(json);
		exif.setImageURL(exifImagePath(photoInfos.get(item)));
		showExifList(exif);
	}

	/**
	 * ExifAdapter reads Sony and Fuji images as local files: the copy the photo page downloaded
	 * into the cache. Other cameras' images are fetched from the device.
	 */
	private static String exifImagePath(CameraMedia media) {
		if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony
				|| CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji) {
			return ImageUtils.getDefaultCacheSaveFilePath(media);
		}
		return media.getMediaURL();
	}

	/**
	 * A new adapter replaces any earlier one, so the list always shows only the latest reply.
	 */
	private void showExifList(ExifInfo exif) {
		exifView.setVisibility(View.VISIBLE);
		ExifAdapter exifAdapter = new ExifAdapter(exif, this);
		exifView.setAdapter(exifAdapter);
	}
}

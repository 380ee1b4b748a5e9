/*
 * Shows the photos on the camera while receive mode is on, with a horizontal thumbnail strip kept
 * in step with a swipeable full-size pager. Both adapters share the photoInfos list, and
 * selectPosition is the one index that the strip, the pager, the title, the EXIF panel and the
 * save request all read. onCreate sets the global receive flag and loads the list from the server;
 * onResume and onPause start and stop receive mode on the server, and onDestroy clears the flag.
 * Event callbacks add new photos at the front or reload the list after deletions. The option
 * popup's reply queues a download of the selected photo.
 */
package com.briberix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.AutoViewPagerAdapter;
import com.briberix.adapter.AutoViewPhotoPickerAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.config.BriberixConfig;
import com.briberix.config.ExifInfo;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.util.ImageUtils;
import com.briberix.util.UITools;
import com.briberix.views.CircleProgressBar;
import com.briberix.views.ExifAdapter;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoViewActivity extends PopupActivity implements View.OnClickListener {

	private LinearLayout back;
	private RecyclerView recyclerView;
	private AutoViewPhotoPickerAdapter photoPickerAdapter;
	private List<CameraMedia> photoInfos;
	private ImageButton delete;
	private ImageButton info;
	private ImageButton option;
	private ListView exifView;
	private TextView title;
	/**
	 * Index into photoInfos of the photo being shown. Clicks on the strip, pager swipes and
	 * new-photo events all update it.
	 */
	private int selectPosition = 0;
	/**
	 * True while the EXIF list covers the view. The back button and new events close it first.
	 */
	private boolean isShowExifed = false;
	private CircleProgressBar spinner;
	/**
	 * Tags the initial loading dialog so that onFinish can hide it separately from the untagged
	 * wait dialog.
	 */
	private static final String LOADING_TAG = "autoViewLoading";
	/**
	 * Equals the request code 1 that doOption passes, so the option popup's reply is handled in
	 * onActivityResult.
	 */
	private final int SAVE_REQUEST = 1;
	private int retryNum = 0;

	private AutoViewPagerAdapter viewPagerAdapter;
	private ViewPager viewPager;
	private List<View> viewsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoreceive_activity);
		// Set before any view work and cleared only in onDestroy, so the flag covers the
		// activity's whole lifetime.
		BriberixConfig.isReceiveMode = true;
		findViews();
		initViews();
		initRecyclerView();
		initViewPager();
		try {
			getImages();
		} catch (Exception e) {
			Log.e("Briberix", "at AutoViewActivity getImage Exception"
					+ e.toString());
		}
	}

	// **************************************
	// ******* viewPager function ***********
	// **************************************
	private void initViewPager() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Swiping the pager moves the thumbnail strip and highlight to the same index, the
				// reverse of what a thumbnail click does.
				recyclerView.scrollToPosition(position);
				photoPickerAdapter.setSelected(position);
				selectPosition = position;
				title.setText(photoInfos.get(selectPosition).getFullFileName());

				// reset the currnent photo left and right photoview status
				// 用于重置photoview到原始状态
				// AutoViewPagerAdapter tags each page layout with its position.
				View leftPhotoView = viewPager
						.findViewWithTag(position - 1);
				// The neighbouring pages stay alive offscreen. Resetting their zoom means a swipe
				// back shows the photo unzoomed. At position 0 there is no page tagged -1, so only
				// the right-hand page is reset.
				if (leftPhotoView != null) {
					((SubsamplingScaleImageView) leftPhotoView.findViewById(R.id.one_photoview)).resetScaleAndCenter();
				}
				View rightPhotoView = viewPager
						.findViewWithTag(position + 1);
				if (rightPhotoView != null) {
					((SubsamplingScaleImageView) rightPhotoView.findViewById(R.id.one_photoview)).resetScaleAndCenter();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// **************************************
	// ******* reset views function *********
	// **************************************

	private void findViews() {
		viewPager = (ViewPager) this.findViewById(R.id.photo_view_pager);
		recyclerView = (RecyclerView) this
				.findViewById(R.id.receiveRecylerView);
		title = (TextView) this.findViewById(R.id.receiveTitle);
		back = (LinearLayout) this.findViewById(R.id.receiveBack);
		delete = (ImageButton) this.findViewById(R.id.toolTrash);
		info = (ImageButton) this.findViewById(R.id.toolInfo);
		option = (ImageButton) this.findViewById(R.id.toolOption);
		exifView = (ListView) this.findViewById(R.id.receiveExifInfo);
		spinner = (CircleProgressBar) this.findViewById(R.id.receive_loading);
	}

	private void initViews() {
		// This screen offers no delete; the trash button is hidden.
		delete.setVisibility(View.GONE);
		back.setOnClickListener(this);
		info.setOnClickListener(this);
		option.setOnClickListener(this);
	}

	private void initRecyclerView() {
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		// onCreate calls this before getImages, so the list and adapter normally start empty here
		// and are filled by the server reply.
		if (photoInfos == null) {
			photoInfos = new ArrayList<CameraMedia>();
		}
		if (photoPickerAdapter == null) {
			photoPickerAdapter = new AutoViewPhotoPickerAdapter(this, photoInfos);
		}
		recyclerView.setAdapter(photoPickerAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		photoPickerAdapter
				.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						selectPosition = position;
						// The EXIF panel belongs to the previous photo, so it is closed before
						// switching.
						if (isShowExifed) {
							exifView.setVisibility(View.GONE);
							isShowExifed = false;
						}
						title.setText(photoInfos.get(selectPosition).getFullFileName());
						loadingPhoto(position);
					}
				});
	}

	// **************************************
	// ******* other functions **************
	// **************************************
	private void loadingPhoto(int position) {
		// Moving the pager fires onPageSelected, which also updates the strip, selectPosition and
		// the title.
		viewPager.setCurrentItem(position, true);
		photoPickerAdapter.setSelected(position); // 设置缩略图状态
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == info) {
			doInfo();
		} else if (v == option) {
			doOption();
		}
	}

	private void doInfo() {
		if (isShowExifed) {
			isShowExifed = false;
			exifView.setVisibility(View.GONE);
		} else {
			// The flag is set before the bounds check. If the list holds no photo at
			// selectPosition, no panel appears.
			isShowExifed = true;
			// show exif
			if (photoInfos == null || selectPosition >= photoInfos.size()) {
				return;
			}

			try {
				getExif(selectPosition);
			} catch (Exception e) {
				Log.e("Briberix", "at AutoViewActivity get image Exif fail");
			}
		}
	}

	private void doOption() {
		Intent intent = new Intent(this, ToolPopActivity.class);
		intent.putExtra("from", "receive");
		// The popup reports "SD" or "original" in its "data" extra; see onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void showExifList(ExifInfo exif) {
		exifView.setVisibility(View.VISIBLE);
		ExifAdapter exifAdapter = new ExifAdapter(exif, this);
		exifView.setAdapter(exifAdapter);
	}

	private void setImageResult() {
		Intent intent = new Intent();
		if (photoInfos != null && photoInfos.size() > 0) {
			// Index 0 holds the newest photo once new photos are added at the front, so the caller
			// receives that photo's thumbnail URL. An empty list sends "-1".
			intent.putExtra("url", photoInfos.get(0).getMediaThumbURL());
		} else {
			intent.putExtra("url", "-1");
		}
		this.setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open EXIF panel. Leaving the screen also sets the
		// thumbnail result.
		if (isShowExifed == false) {
			setImageResult();
			super.onBackPressed();
		} else {
			exifView.setVisibility(View.GONE);
			isShowExifed = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SAVE_REQUEST && resultCode == Activity.RESULT_OK) {
			// The list can shrink from a reload while the popup is open. An index past the end
			// skips the download.
			if (selectPosition >= photoInfos.size()) {
				return;
			}
			String tempData = data.getExtras().getString("data");

			// Queued like PhotoWallActivity.savePicAsStandard/Original: "SD" saves the standard
			// (JPEG) version, "original" the original file.
			if (tempData != null && tempData.equals("SD")) {
				DownloadTaskManager.getImpl().addTaskWithCameraMedia(
						photoInfos.get(selectPosition), true);

			} else if (tempData != null && tempData.equals("original")) {
				DownloadTaskManager.getImpl().addTaskWithCameraMedia(
						photoInfos.get(selectPosition), false);

			} else {
				Log.e("Briberix",
						" AutoViewActivity onActivityResult didn't get result");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receive mode is turned off on the server whenever the screen is not in the foreground
		// and turned back on in onResume.
		BriberixServerUtils.stopReceiveMode(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BriberixServerUtils.startReceiveMode(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending image loads from ImageLoader so they do not continue after the screen is
		// gone.
		ImageLoader.getInstance().stop();
		BriberixConfig.isReceiveMode = false;
		System.gc();
	}

	/**
	 * ====================================
	 * ======= update Photo function ======
	 * ====================================
	 * */

	public void onEventMainThread(EventMessagePhotoChanged eventMessage) {
		// A new photo goes to index 0 and becomes the selection. For example, with 3 photos the
		// new one takes index 0, the old ones move to 1 to 3, and the pager jumps to 0.
		if (eventMessage.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD) {
			CameraMedia photoInfo = eventMessage.getCameraMedia();
			// Videos are dropped, matching getImages, which keeps only the manager's photos.
			if (photoInfo.isVideo())
				return; // Video not support
			photoInfos.add(0, photoInfo);
			photoPickerAdapter.notifyDataSetChanged();
			// refresh group and adapter
			selectPosition = 0;
			photoPickerAdapter.setSelected(selectPosition);
			recyclerView.smoothScrollToPosition(selectPosition);
			// notify viewPagerAdapter and load picture
			refreshViewPagerAndLoadPhoto();
			title.setText(photoInfos.get(selectPosition).getFullFileName());
		} else if (eventMessage.getStatusCode() == EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_DELETE) {
			UITools.showWaitDialog(
					getResources().getString(R.string.updating_pic), this);
			// A deletion is handled by reloading the whole list rather than removing a single
			// entry.
			getImages();
		}
		// After either event the EXIF panel may describe a photo that has moved or been removed,
		// so it is closed.
		isShowExifed = false;
		exifView.setVisibility(View.GONE);

	}

	private void refreshViewPagerAndLoadPhoto() {
		// The pager adapter is notified first so that the new count is known before the pager
		// moves to selectPosition.
		viewPager.postInvalidate();
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}
		loadingPhoto(selectPosition);
	}

	public void onEventMainThread(Integer flag) {
		UITools.hideWaitDialog();
		// Status 200 means the download succeeded and -3 means it failed; any other value only
		// hides the wait dialog.
		if (flag.intValue() == 200) {
			UITools.showSimpleDialog(null, getResources().getString(
					R.string.downloading_success), getSupportFragmentManager());
		} else if (flag.intValue() == -3) {
			UITools.showSimpleDialog(null, getResources().getString(
					R.string.downloading_fail), getSupportFragmentManager());
		}
	}

	// =======================================
	// ====== get photos info function =======
	// =======================================

	public void getImages() {
		UITools.showWaitDialog(getResources()
				.getString(R.string.loading_str), this, LOADING_TAG);
		// The whole list (GET /images) is read into CameraMediaManager; this screen keeps only its
		// photos.
		CameraMediaManager.getInstance().receiveMediasFromServer(new BribeRixCallBack() {
			@Override
			public void onSuccess(byte[] responseBody) {
				// The shared list is refilled in place, because both adapters hold a reference to
				// this same list object.
				photoInfos.clear();
				photoInfos.addAll(CameraMediaManager.getInstance().getCameraPhotos());
				// adapter
				if (photoPickerAdapter != null) {
					photoPickerAdapter.notifyDataSetChanged();
				} else {
					photoPickerAdapter = new AutoViewPhotoPickerAdapter(
							AutoViewActivity.this, photoInfos);
					recyclerView.setAdapter(photoPickerAdapter);
				}
				// viewPager adapter
				if (viewPagerAdapter != null) {
					viewPagerAdapter.notifyDataSetChanged();
				} else {
					// viewsArray is created here but is not read anywhere in this class.
					viewsArray = new ArrayList<View>();
					viewPagerAdapter = new AutoViewPagerAdapter(
							photoInfos, AutoViewActivity.this, viewPager);
					viewPager.setAdapter(viewPagerAdapter);
					// Keeps up to 5 pages on each side of the current one in memory, which is why
					// onPageSelected can find neighbours by tag.
					viewPager.setOffscreenPageLimit(5);
				}

				// selectPosition is kept across reloads. If the list has become shorter than it,
				// the title is blanked and the pager is not moved.
				if (photoInfos != null
						&& selectPosition < photoInfos.size()) {
					title.setText(photoInfos.get(selectPosition).getFullFileName());
					refreshViewPagerAndLoadPhoto();
				} else {
					title.setText("");
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure alike, so neither the tagged loading dialog nor
				// the updating dialog stays open.
				UITools.hideWaitDialog(LOADING_TAG);
				UITools.hideWaitDialog();
			}

		});
	}

	// ============================
	// ===== get exif function ===
	// ===========================
	private void getExif(int item) throws Exception {
		if (photoInfos == null || item > photoInfos.size()
				|| photoInfos.get(item) == null) {
			Toast.makeText(
					this,
					this.getResources()
							.getString(R.string.info_get_exif_no_photo),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// EXIF is requested only for media with a non-empty path; otherwise the no-photo toast is
		// shown.
		String singleimage = photoInfos.get(item).getMediaPath();
		if (singleimage != null && !singleimage.isEmpty()) {
			UITools.showWaitDialog(this.getResources().getString(
					R.string.info_get_photo_exif), this);
			String url = photoInfos.get(item).getMediaEXIFURL();
			BriberixServerUtils.getImageEXIF(url, new BribeRixCallBack() {
				@Override
				public void onSuccess(byte[] responseBody) {
					// The wait dialog is closed in both success and failure, since onFinish here
					// does nothing.
					UITools.hideWaitDialog();

					String json = new String(responseBody);
					parseExif(json);
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(int statusCode, byte[] responseBody) {
					Log.e("Briberix",
							"at PhotoDetailsActivity getExif fail "
									+ statusCode);
					UITools.hideWaitDialog();
					Toast.makeText(
							AutoViewActivity.this,
							getResources().getString(
									R.string.info_get_photo_failed),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(
					this,
					this.getResources()
							.getString(R.string.info_get_exif_no_photo),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void parseExif(String json) {
		ExifInfo exif = new ExifInfo(json);
		// The image attached is for the photo selected when the reply arrives, looked up through
		// exifImagePath.
		exif.setImageURL(exifImagePath(photoInfos.get(selectPosition)));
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

}

package com.briberix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.adapter.ReceivePhotoViewPagerAdapter;
import com.briberix.config.BriberixConfig;
import com.briberix.config.ExifInfo;
import com.briberix.config.PhotoInfo;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.manager.BriberixAPI;
import com.briberix.util.Backend;
import com.briberix.util.BaseTools;
import com.briberix.util.ImageTools;
import com.briberix.util.UITools;
import com.briberix.views.CircleProgressBar;
import com.briberix.views.ExifAdapter;
import com.briberix.views.PhotoReceiveAdapter;
import com.briberix.views.PopupActivity.PopupActivity;
import com.briberix.views.ViewPagerFixed;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen viewer for photos received from the camera, with a thumbnail strip and a pager that
 * are kept on the same index, plus an EXIF overlay.
 */
public class AutoViewActivity extends PopupActivity implements View.OnClickListener {

	private LinearLayout back;
	private RecyclerView recyclerView;
	private PhotoReceiveAdapter photoPickerAdapter;
	private List<PhotoInfo> photoInfos;
	private ImageButton delete;
	private ImageButton info;
	private ImageButton option;
	private ListView exifView;
	private TextView title;
	private int selectPosition = 0;
	private boolean isShowExifed = false;
	private CircleProgressBar spinner;
	private static final String LOADING_TAG = "autoViewLoading";
	/**
	 * onActivityResult only acts on this code, so the literal 1 passed in doOption must stay equal
	 * to it.
	 */
	private final int SAVE_REQUEST = 1;
	private int retryNum = 0;

	private ReceivePhotoViewPagerAdapter viewPagerAdapter;
	private ViewPagerFixed viewPager;
	private List<View> viewsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoreceive_activity);
		// Set here and cleared in onDestroy, so the flag is true for the whole life of this
		// screen.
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
				// Keeps the thumbnail strip on the same index as the swiped page.
				recyclerView.scrollToPosition(position);
				photoPickerAdapter.setSelected(position);
				selectPosition = position;
				title.setText(photoInfos.get(selectPosition).name
						+ photoInfos.get(selectPosition).form);

				// reset the currnent photo left and right photoview status
				// 用于重置photoview到原始状态
				PhotoView leftPhotoView = (PhotoView) viewPager
						.findViewWithTag(position - 1);
				if (leftPhotoView != null) {
					leftPhotoView.zoomTo(1.0f, 0, 0);
				}
				PhotoView rightPhotoView = (PhotoView) viewPager
						.findViewWithTag(position + 1);
				if (rightPhotoView != null) {
					rightPhotoView.zoomTo(1.0f, 0, 0);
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
		viewPager = (ViewPagerFixed) this.findViewById(R.id.photo_view_pager);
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
		// Deleting is not offered on this screen.
		delete.setVisibility(View.GONE);
		back.setOnClickListener(this);
		info.setOnClickListener(this);
		option.setOnClickListener(this);
	}

	private void initRecyclerView() {
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		if (photoInfos == null) {
			photoInfos = new ArrayList<PhotoInfo>();
		}
		if (photoPickerAdapter == null) {
			photoPickerAdapter = new PhotoReceiveAdapter(photoInfos, this);
		}
		recyclerView.setAdapter(photoPickerAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		photoPickerAdapter
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a thumbnail closes the EXIF list, since it belonged to the
						// previous photo.
						selectPosition = position;
						if (isShowExifed) {
							exifView.setVisibility(View.GONE);
							isShowExifed = false;
						}
						title.setText(photoInfos.get(selectPosition).name
								+ photoInfos.get(selectPosition).form);
						loadingPhoto(position);
					}
				});
	}

	// **************************************
	// ******* other functions **************
	// **************************************
	private void loadingPhoto(int position) {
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
			// The caller gets the thumbnail of the first photo, or "-1" when the list is empty.
			intent.putExtra("url", photoInfos.get(0).thumUrl);
		} else {
			intent.putExtra("url", "-1");
		}
		this.setResult(Activity.RESULT_OK, intent);
	}

	private boolean checkUrl(PhotoInfo info) {
		// True for anything that is not .jpg or .jpeg, in any case; such files are treated as RAW
		// (RAW name prefix, download from RawUrl).
		return !(info.form.equalsIgnoreCase(".jpg") || info.form
				.equalsIgnoreCase(".jpeg"));
	}

	@Override
	public void onBackPressed() {
		// A first back press only closes the EXIF list; leaving the screen takes a second press.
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
			if (selectPosition >= photoInfos.size()) {
				return;
			}
			// The chooser answers "SD" or "original"; anything else is only logged.
			String tempData = data.getExtras().getString("data");

			String ImageName = null;
			// The SD path always saves a ".jpg" file from imageurl, whatever the source format.
			if (tempData != null && tempData.equals("SD")) {
				if (photoInfos.get(selectPosition).name != null) {
					ImageName = photoInfos.get(selectPosition).name + ".jpg";
				} else {
					Random random = new Random();
					ImageName = getResources().getString(R.string.app_name)
							+ selectPosition + random + ".jpg";
				}
				if (checkUrl(photoInfos.get(selectPosition))) {
					ImageName = "RAW" + ImageName;
				} else {
					ImageName = "JPG" + ImageName;
				}
				UITools.showWaitDialog(
						getResources().getString(R.string.downloading_img),
						this);
				ImageTools.downloadAndSaveSDImage(
						photoInfos.get(selectPosition).imageurl, ImageName,
						this);

			} else if (tempData != null && tempData.equals("original")) {
				if (photoInfos.get(selectPosition).name != null) {
					ImageName = photoInfos.get(selectPosition).name
							+ photoInfos.get(selectPosition).form;
				} else {
					Random random = new Random();
					ImageName = getResources().getString(R.string.app_name)
							+ selectPosition + random
							+ photoInfos.get(selectPosition).form;
				}
				UITools.showWaitDialog(
						getResources().getString(R.string.downloading_img),
						this);
				if (checkUrl(photoInfos.get(selectPosition))) {
					ImageTools.downloadAndSaveImage(
							photoInfos.get(selectPosition).RawUrl, ImageName,
							this);
				} else {
					ImageTools.downloadAndSaveImage(
							photoInfos.get(selectPosition).imageurl, ImageName,
							this);
				}

			} else {
				Log.e("Briberix",
						" AutoViewActivity onActivityResult didn't get result");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receive mode runs only while the screen is in the foreground; onResume turns it back on.
		BriberixAPI.stopReceiveMode(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BriberixAPI.startReceiveMode(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Status 0 puts one new photo at the front and selects it; status 1 reloads the whole
		// list.
		if (eventMessage.getStatusCode() == 0) {
			PhotoInfo photoInfo = eventMessage.getPhotoInfo();
			if (BaseTools.isVideo(photoInfo.form))
				return; // Video not support
			photoInfos.add(0, photoInfo);
			photoPickerAdapter.notifyDataSetChanged();
			// refresh group and adapter
			selectPosition = 0;
			photoPickerAdapter.setSelected(selectPosition);
			recyclerView.smoothScrollToPosition(selectPosition);
			// notify viewPagerAdapter and load picture
			refreshViewPagerAndLoadPhoto();
			title.setText(photoInfos.get(selectPosition).name
					+ photoInfos.get(selectPosition).form);
		} else if (eventMessage.getStatusCode() == 1) {
			UITools.showWaitDialog(
					getResources().getString(R.string.updating_pic), this);
			getImages();
		}
		// Any photo event can move the selection, so the EXIF list is always hidden.
		isShowExifed = false;
		exifView.setVisibility(View.GONE);

	}

	private void refreshViewPagerAndLoadPhoto() {
		viewPager.postInvalidate();
		viewPager.getAdapter().notifyDataSetChanged();
		loadingPhoto(selectPosition);
	}

	public void onEventMainThread(Integer flag) {
		UITools.hideWaitDialog();
		// 200 means the save succeeded and -3 means it failed; any other value only hides the wait
		// dialog.
		if (flag.intValue() == 200) {
			UITools.showSimpleDialog(null, getResources().getString(
					R.string.downloading_success), this);
		} else if (flag.intValue() == -3) {
			UITools.showSimpleDialog(null, getResources().getString(
					R.string.downloading_fail), this);
		}
	}

	// =======================================
	// ====== get photos info function =======
	// =======================================

	public void getImages() {
		UITools.showWaitDialog(getResources()
				.getString(R.string.loading_str), this, LOADING_TAG);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = Backend.imagesurl;
		// Listing all images may be slow, so this waits up to 60 s; the EXIF request waits only 6
		// s.
		client.setTimeout(60 * 1000);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String images = new String(responseBody);
					if (images != null && !images.isEmpty()) {
						// The body is a bracketed, comma-separated list; dropping the first and
						// last character and splitting gives its entries. For example
						// ["a.JPG","b.CR2"] gives "a.JPG" and "b.CR2" with quotes, which are
						// removed below. A body of [] gives one empty entry, which is skipped.
						List<String> image_list = Arrays.asList(images
								.substring(1, images.length() - 1).split(","));
						if (!image_list.isEmpty()) {
							synchronized (photoInfos) {
								if (photoInfos != null)
									photoInfos.clear();
								else {
									photoInfos = new ArrayList<PhotoInfo>();
								}
								// Walking backwards puts the last entry of the response at index
								// 0, the same end where new photos are inserted.
								for (int i = image_list.size() - 1; i >= 0; i--) {
									if (image_list.get(i).isEmpty())
										continue;

									String singleurl = image_list.get(i)
											.replace("\"", "");
									if (!singleurl.isEmpty()) {
										PhotoInfo photoInfo = new PhotoInfo();
										String url = BaseTools
												.toURLEncoded(singleurl);
										photoInfo.singleUrl = url;
										photoInfo.thumUrl = Backend.thumbnailurl
												+ "/" + url;
										photoInfo.imageurl = Backend.imageurl
												+ "/" + url;
										photoInfo.RawUrl = Backend.RawUrl + "/"
												+ url;
										// The name runs from two characters after the last '%' to
										// the last '.'. The form keeps the dot, e.g. ".JPG", which
										// is what checkUrl compares against.
										int start = url.lastIndexOf("%") + 2;
										int end = url.lastIndexOf(".");
										int last = url.length();
										String name = url.substring(start, end);
										String form = url.substring(end, last);
										photoInfo.name = name;
										photoInfo.form = form;
										// Videos are left out here as well as in
										// onEventMainThread.
										if (photoInfos != null
												&& !BaseTools
														.isVideo(photoInfo.form))
											photoInfos.add(photoInfo);
									}
								}
							}
						}
					}
					// adapter
					if (photoPickerAdapter != null) {
						// Both adapters were built on this same list object, so the list must be
						// cleared and filled in place, not replaced, for this refresh to show the
						// new entries.
						photoPickerAdapter.notifyDataSetChanged();
					} else {
						photoPickerAdapter = new PhotoReceiveAdapter(
								photoInfos, AutoViewActivity.this);
						recyclerView.setAdapter(photoPickerAdapter);
					}
					// viewPager adapter
					if (viewPagerAdapter != null) {
						viewPagerAdapter.notifyDataSetChanged();
					} else {
						viewsArray = new ArrayList<View>();
						viewPagerAdapter = new ReceivePhotoViewPagerAdapter(
								photoInfos, AutoViewActivity.this);
						viewPager.setAdapter(viewPagerAdapter);
						// Keeps up to five pages on each side attached, so the neighbour lookups
						// in onPageSelected can find them.
						viewPager.setOffscreenPageLimit(5);
					}

					// After a reload the old selection may lie past the end of the shorter list;
					// the title is then cleared.
					if (photoInfos != null
							&& selectPosition < photoInfos.size()) {
						title.setText(photoInfos.get(selectPosition).name
								+ photoInfos.get(selectPosition).form);
						refreshViewPagerAndLoadPhoto();
					} else {
						title.setText("");
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

			@Override
			public void onFinish() {
				// Runs after success or failure alike, so the tagged loading dialog never stays
				// open.
				UITools.hideWaitDialog(LOADING_TAG);
			}

		});
	}

	// ============================
	// ===== get exif function ===
	// ===========================
	private void getExif(int item) throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		if (photoInfos == null || item > photoInfos.size()
				|| photoInfos.get(item) == null) {
			Toast.makeText(
					this,
					this.getResources()
							.getString(R.string.info_get_exif_no_photo),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String singleimage = photoInfos.get(item).singleUrl;
		if (singleimage != null && !singleimage.isEmpty()) {
			UITools.showWaitDialog(this.getResources().getString(
					R.string.info_get_photo_exif), this);
			String url = Backend.exifurl + "/" + singleimage;
			client.setTimeout(6 * 1000);
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					UITools.hideWaitDialog();

					if (statusCode == 200) {
						String json = new String(responseBody);
						parseExif(json);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e("Briberix",
							"at PhotoDetailsActivity getExif fail"
									+ error.toString());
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
		exif.setImageURL(photoInfos.get(selectPosition).imageurl);
		showExifList(exif);
	}

}

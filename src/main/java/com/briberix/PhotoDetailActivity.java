package com.briberix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.config.ExifInfo;
import com.briberix.config.PhotoInfo;
import com.briberix.util.AnotherImageLoader;
import com.briberix.util.Backend;
import com.briberix.util.BaseTools;
import com.briberix.util.ImageTools;
import com.briberix.util.UITools;
import com.briberix.views.CircleProgressBar;
import com.briberix.views.ExifAdapter;
import com.briberix.views.PopupActivity.PopupActivity;
import com.briberix.views.ViewPagerFixed;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailActivity extends PopupActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView title;
	private ViewPagerFixed viewPager;
	private ImageButton option, trash, info;
	private int position;
	private List<PhotoInfo> photoInfos;
	private PhotoDetailsAdapter adapter;
	private AnotherImageLoader imageLoader;
	private DisplayImageOptions options;
	private final int SAVE_REQUEST = 1;
	private boolean isShowExifed = false;
	private ListView exifView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_photo_activity);
		initData();
		initImageLoader();
		findViews();
		initViewPager();
	}

	private void initData() {
		try {
			photoInfos = PhotoWallActivity.images;
			// If the extras are missing, the exception is logged and position stays 0.
			position = this.getIntent().getExtras().getInt("position");
		} catch (Exception e) {
			Log.e("Briberix", "at PhotoDetailsActivity get poisition Exception " + e.toString());
		}
	}

	private void initImageLoader() {
		// EXACTLY scaling with ARGB_8888 keeps full colour for zooming. considerExifParams applies
		// the stored orientation, and pages fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).considerExifParams(true).build();

		imageLoader = AnotherImageLoader.getInstance();
	}

	private void findViews() {
		back = (LinearLayout) findViewById(R.id.detailsBack);
		title = (TextView) findViewById(R.id.detailsTitle);
		viewPager = (ViewPagerFixed) findViewById(R.id.detailsPhoto);
		option = (ImageButton) findViewById(R.id.toolOption);
		trash = (ImageButton) findViewById(R.id.toolTrash);
		info = (ImageButton) findViewById(R.id.toolInfo);
		exifView = (ListView) findViewById(R.id.detailsExifInfo);
		back.setOnClickListener(this);
		option.setOnClickListener(this);
		trash.setOnClickListener(this);
		info.setOnClickListener(this);
		if (photoInfos != null && photoInfos.size() > 0) {
			title.setText(photoInfos.get(position).name + photoInfos.get(position).form);
		} else {
			// With no photo list, the title falls back to a 1-based number.
			title.setText((position + 1) + " " + getResources().getString(R.string.clock_number));
		}
	}

	private void initViewPager() {
		adapter = new PhotoDetailsAdapter(photoInfos, PhotoDetailActivity.this);
		viewPager.setAdapter(adapter);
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
				if (photoInfos != null && position < photoInfos.size())
					title.setText(photoInfos.get(position).name + photoInfos.get(position).form);
				// reset the zoom of the neighbouring pages
				PhotoView leftPhotoView = (PhotoView)viewPager.findViewWithTag(position-1);
				if(leftPhotoView!=null) {
					// Scale 1 around the origin returns the page to its unzoomed state.
					leftPhotoView.zoomTo(1,0,0);
				}
				PhotoView rightPhotoView = (PhotoView)viewPager.findViewWithTag(position+1);
				if(rightPhotoView!=null) {
					rightPhotoView.zoomTo(1,0,0);
				}
			}

		});
		// One page is kept on each side, exactly the neighbours whose zoom onPageSelected resets.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch exceptions are logged and the event is reported as unhandled instead of crashing
		// the activity.
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			Log.e("Briberix", "onTouchEventException Exception " + e.toString());
			return false;
		}
	}

	private void doOption() {
		Intent intent = new Intent(this, ToolPopActivity.class);
		intent.putExtra("from", "details");
		startActivityForResult(intent, SAVE_REQUEST);
	}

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

	private void doInfo() {
		// The info button toggles the panel. Opening it fetches EXIF for the current page, and
		// closing it just hides the list.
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
	 * Returns -1 while the pager has not been found yet.
	 */
	private int getCurrentItem() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		} else {
			return -1;
		}
	}

	public class PhotoDetailsAdapter extends PagerAdapter {
		private List<PhotoInfo> infos;
		private final LayoutInflater layoutInflater;

		public PhotoDetailsAdapter(List<PhotoInfo> info, Context context) {
			infos = info;
			layoutInflater = getLayoutInflater();
		}

		public void setView(List<PhotoInfo> info) {
			this.infos = info;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView photoView = (PhotoView) ((View) object).findViewById(R.id.one_photoview);
			// This cancels any pending load before the page is removed, so a late bitmap is not
			// delivered to a discarded view.
			imageLoader.cancelDisplayTask(photoView);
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

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so indices
			// stay right after a delete or reload.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (infos != null && position < infos.size() && infos.get(position) != null) {
				try {
					View itemView = layoutInflater.inflate(R.layout.one_detail_photo, container, false);
					final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.one_photoview);
					final CircleProgressBar spinner = (CircleProgressBar) itemView.findViewById(R.id.one_loading);
					System.out.println("滑动view pager 得到的imageurl = "+PhotoWallActivity.images.get(position).imageurl);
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
					
					// The tag is the page index, which lets onPageSelected find neighbouring pages
					// with findViewWithTag(position ± 1).
					photoView.setTag(position);
					displayImage(position, photoView, spinner);

					((ViewPager) container).addView(itemView, 0);
					return itemView;
				} catch (Exception e) {
					Log.e("Briberix", "at photoDetailsAdapter " + e.toString());
				}
			}
			// For a null or out-of-range entry no page is added, and the container itself is
			// returned as the page key.
			return container;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		private void displayImage(final int position, final PhotoView photoView, final CircleProgressBar spinner) {
			imageLoader.displayImage(infos.get(position).imageurl, photoView, options,
					new ImageLoadingListener() {
						// This is the inflated item layout holding both the PhotoView and the
						// error text.
						View parentView = (View)photoView.getParent();
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							parentView.findViewById(R.id.tv_load_photo_error).setVisibility(View.GONE);
							spinner.setVisibility(View.VISIBLE);
							spinner.setProgress(0);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								parentView.findViewById(R.id.tv_load_photo_error).setVisibility(View.VISIBLE);
								spinner.setVisibility(View.GONE);
								break;
							case DECODING_ERROR:
								// On a decoding error the same URL is requested again with this
								// same listener.
								imageLoader.displayImage(infos.get(position).imageurl, photoView, options, this);
								break;
							case OUT_OF_MEMORY:
								ImageLoader.getInstance().clearMemoryCache();
								System.gc();
								break;
							default:
								break;
							}
							// The spinner is hidden for every failure type, even after a retry has
							// been started above.
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							parentView.findViewById(R.id.tv_load_photo_error).setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							spinner.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							if (current < 0 || total < 0)
								return;
							// For example, 512 of 2048 bytes gives 25.
							float temp = (float) current / (float) total * 100f;
							int progress = (int) temp;
							if (progress < 0)
								progress = 0;
							spinner.setProgress(progress);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open EXIF panel first and only leaves the screen when none is shown.
		if (!isShowExifed)
			super.onBackPressed();
		else {
			exifView.setVisibility(View.GONE);
			isShowExifed = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (imageLoader != null)
			imageLoader.stop();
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

	/**
	 * "updateui" reloads the photo list from the server behind a wait dialog.
	 */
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
	 * 200 reports a finished download and -3 a failed one. Any other value only closes the wait
	 * dialog.
	 */
	public void onEventMainThread(Integer flag){
		UITools.hideWaitDialog();
		if (flag == 200) {
			UITools.showSimpleDialog(null, this.getResources().getString(R.string.downloading_success), this);
		} else if (flag == -3) {
			UITools.showSimpleDialog(null, this.getResources().getString(R.string.downloading_fail), this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "data" in the result from ToolPopActivity picks the save mode, either "SD" or
		// "original".
		if (requestCode == SAVE_REQUEST && resultCode == RESULT_OK) {
			int item = getCurrentItem();
			if (item < photoInfos.size()) {
				String resource = data.getExtras().getString("data");
				if (resource != null && resource.equals("SD")) {
					// download onsdcard
					String saveName;
					if (photoInfos.get(item).name != null) {
						saveName = photoInfos.get(item).name + ".jpg";
					} else {
						Random rand = new Random();
						saveName = getResources().getString(R.string.app_name)+item+rand+".jpg";
					}
					// The SD copy always fetches imageurl and ends in ".jpg". Only the prefix
					// records whether the source was a non-JPEG.
					if (checkUrl(photoInfos.get(item))) {
						saveName =  "RAW" + saveName;
					}else {
						saveName =  "JPG" + saveName;
					}
					UITools.showWaitDialog(getResources().getString(R.string.downloading_img),this,true);
					ImageTools.downloadAndSaveSDImage(photoInfos.get(item).imageurl,saveName,PhotoDetailActivity.this);
				} else if (resource != null && resource.equals("original")) {
					// download original
					String saveName;
					if (photoInfos.get(item).name != null) {
						saveName = photoInfos.get(item).name + photoInfos.get(item).form;
					} else {
						Random rand = new Random();
						saveName =getResources().getString(R.string.app_name)+item+rand+photoInfos.get(item).form;
					}
					UITools.showWaitDialog(getResources().getString(R.string.downloading_img),this,true);
					// Non-JPEG photos are saved from RawUrl and JPEGs from imageurl, both under
					// name plus form.
					if (checkUrl(photoInfos.get(item))) {
						ImageTools.downloadAndSaveImage(photoInfos.get(item).RawUrl,saveName,PhotoDetailActivity.this);
					}else {
						ImageTools.downloadAndSaveImage(photoInfos.get(item).imageurl,saveName,PhotoDetailActivity.this);
					}
				}else {
					Log.e("Briberix"," PhotoDetailsActivity onActivityResult didn't get result");
				}
			}
		}
	}

	private boolean checkUrl(PhotoInfo photoInfo) {
		// The check ignores case, so ".JPEG" is false and ".png" is true.
		return !photoInfo.form.equalsIgnoreCase(".jpg") && !photoInfo.form.equalsIgnoreCase(".jpeg");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void deleteimage(final int index) throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();

		if (photoInfos == null || index > photoInfos.size() || photoInfos.get(index) == null) {
			Toast.makeText(this, getResources().getString(R.string.info_delete_no_photo),  Toast.LENGTH_SHORT).show();
			return;
		}
		String singleimage = photoInfos.get(index).singleUrl;
		if (singleimage == null || singleimage.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.info_delete_no_photo),  Toast.LENGTH_SHORT).show();
			return;
		}
		UITools.showWaitDialog(getResources().getString(R.string.info_deleting_photo), this);
		// singleUrl was already URL-encoded when the list was built, so it is appended as is.
		String urlstr = Backend.imageurl + "/" + singleimage;
		// Deletes wait up to 15 s. EXIF requests allow 30 s.
		client.setTimeout(15 * 1000);
		client.delete(urlstr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] context) {

				UITools.hideWaitDialog();
				if (statusCode == 200) {
					// photoInfos is the same object as PhotoWallActivity.images, so the wall's
					// list loses this entry too.
					photoInfos.remove(index);
					adapter.notifyDataSetChanged();
					if (photoInfos.size() > 0) {
						int selectedIndex = index;
						// When the last item was deleted, the title moves to the new last one. For
						// example, with 5 photos, deleting index 4 leaves size 4 and shows index
						// 3.
						if (index == photoInfos.size()) {
							selectedIndex = index - 1;
						}
						title.setText(photoInfos.get(selectedIndex).name
								+ photoInfos.get(selectedIndex).form);
					} else {
						finish();
					}
					// With the panel open, doInfo flips isShowExifed to false and hides the stale
					// EXIF list.
					if (isShowExifed)
						doInfo();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				UITools.hideWaitDialog();
				UITools.showSimpleDialog(null, getResources().getString(R.string.info_delete_failed), PhotoDetailActivity.this);
			}
		});
	}

	public void getImages() throws Exception {
		UITools.showWaitDialog(null, this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = Backend.imagesurl;
		client.setTimeout(15 * 1000);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				if (statusCode == 200) {
					String images = new String(content);
					List<String> image_list = null;
					if (null != images && !images.isEmpty()) {
						// The body is read as a bracketed, comma-separated list. The first and
						// last characters are dropped before splitting, so ["a.jpg","b.jpg"] gives
						// "a.jpg" and "b.jpg", with the quotes still on until they are stripped
						// below.
						image_list = Arrays.asList(images.substring(1, images.length() - 1).split(","));
						if (!image_list.isEmpty()) {
							// The shared list is cleared and refilled in place rather than
							// replaced, so PhotoWallActivity and this screen keep holding the same
							// object.
							synchronized (PhotoWallActivity.images) {
								if (PhotoWallActivity.images != null) {
									PhotoWallActivity.images.clear();
								} else {
									PhotoWallActivity.images = new ArrayList<PhotoInfo>();
								}
								// This walks the server list backwards, so the last entry in the
								// response becomes the first photo.
								for (int i = image_list.size() - 1; i >= 0; i--) {
									if (!image_list.get(i).isEmpty()) {
										String singleurl = image_list.get(i).replace("\"", "");
										if (!singleurl.isEmpty()) {
											PhotoInfo photoInfo = new PhotoInfo();
											String url = BaseTools.toURLEncoded(singleurl);
											photoInfo.singleUrl = url;
											photoInfo.thumUrl = Backend.thumbnailurl + "/" + url;
											photoInfo.imageurl = Backend.imageurl + "/" + url;
											photoInfo.RawUrl = Backend.RawUrl + "/"+url;
											try {
												// The name runs from two characters past the last
												// '%' up to the last '.', and the form from that '.'
												// to the end, dot included (".jpg"), which is the
												// shape checkUrl compares against. Any failure here,
												// such as a URL with no '.', is swallowed and leaves
												// name and form null.
												int start = url.lastIndexOf("%") + 2;
												int end = url.lastIndexOf(".");
												int last = url.length();
												String name = url.substring(start, end);
												String form = url.substring(end, last);
												photoInfo.name = name;
												photoInfo.form = form;
											} catch (Exception e) {
											}

											// Videos are left out, so this list can be shorter
											// than the server's.
											if (PhotoWallActivity.images != null && !BaseTools.isVideo(photoInfo.form)) {
												PhotoWallActivity.images.add(photoInfo);
											}
										}
									}
								}
								photoInfos = PhotoWallActivity.images;
								Log.e("Briberix", "photoInfos.size = " + photoInfos.size());
							}
						}
					}
					// Pulls position back into the new list. The title update below is still
					// guarded, because position == size is not clamped here.
					if(position>photoInfos.size()){
						position=photoInfos.size()-1;
					}
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}else {
						adapter = new PhotoDetailsAdapter(photoInfos,PhotoDetailActivity.this);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(position);
					}
					if (photoInfos.size()>position) {
						title.setText(photoInfos.get(position).name + photoInfos.get(position).form);
					}
					UITools.hideWaitDialog();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				UITools.hideWaitDialog();
			}
		});
	}

	private void getExif(final int item) throws Exception {

		AsyncHttpClient client = new AsyncHttpClient();

		if (photoInfos == null || item > photoInfos.size() || photoInfos.get(item) == null) {
			Toast.makeText(this, getResources().getString(R.string.info_get_exif_no_photo), Toast.LENGTH_SHORT).show();
			return;
		}
		String singleimage = photoInfos.get(item).singleUrl;
		if (singleimage == null || singleimage.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.info_get_exif_no_photo), Toast.LENGTH_SHORT).show();
			return;
		}
		UITools.showWaitDialog(getResources().getString(R.string.info_get_photo_exif), this);
		String url = Backend.exifurl + "/" + singleimage;

		client.setTimeout(30 * 1000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				UITools.hideWaitDialog();
				if (statusCode == 200) {
					String json = new String(content);
					// item was fixed when the request started, so the image URL is read from that
					// index when the reply arrives.
					PhotoDetailActivity.this.parseExif(json, item);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				UITools.hideWaitDialog();
				UITools.showSimpleDialog(null, getResources().getString(R.string.info_get_photo_failed),  PhotoDetailActivity.this);
			}
		});
	}

	private void parseExif(String json, int item) {
		ExifInfo exif = new ExifInfo(json);
		exif.setImageURL(photoInfos.get(item).imageurl);
		showExifList(exif);
	}

	private void showExifList(ExifInfo exif) {
		exifView.setVisibility(View.VISIBLE);
		ExifAdapter exifAdapter = new ExifAdapter(exif, this);
		exifView.setAdapter(exifAdapter);
	}
}

/*
 * Shows a grid of photos fetched from a backend listing and lets the user pick photos in a
 * selection mode, then delete them on the server or save them through ToolPopActivity. getImages
 * downloads a bracketed list of quoted names, turns each into a PhotoInfo with thumbnail, image
 * and raw URLs, and refills the public static images list that the inner PhotoWallAdapter renders.
 * Selection state lives in two places that must agree: the isSelected flag on each PhotoInfo and
 * the selectedInfos list. Deletion runs one request at a time, each started from the previous
 * one's callback, and the grid is refreshed only after the whole chain ends.
 */
package com.briberix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.config.DownloadInfo;
import com.briberix.config.PhotoInfo;
import com.briberix.util.Backend;
import com.briberix.util.BaseTools;
import com.briberix.util.ImageTools;
import com.briberix.util.UITools;
import com.briberix.views.OptimizeGridView;
import com.briberix.views.PopupActivity.PopupActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * the wall of photos
 */
public class PhotoWallActivity extends PopupActivity implements View.OnClickListener {

    /**
     * Tag that pairs the wait dialog opened in getImages with the hides after a 200 response and
     * after non-200 retries run out.
     */
    private static final String LOADING_TAG = "photoWallLoading";
	private GridView mPhotoWall;
	private PhotoWallAdapter adapter;
	private ImageButton trash, option, selectAllButton;
	private LinearLayout back;
	private TextView title, beginChooseButton;
	private ImageView btn_refresh;
    private RelativeLayout bottom;
	/**
	 * Photos picked in selection mode; each entry should also have isSelected set. deleteImages
	 * receives this very list and empties it as it goes.
	 */
	private List<PhotoInfo> selectedInfos = new ArrayList<PhotoInfo>();
	/**
	 * List backing the adapter. initViews replaces it on each creation, and getImages clears and
	 * refills it in place so the adapter, which holds the same reference, sees the new entries.
	 */
	public static List<PhotoInfo> images ;
	/**
	 * Selection mode flag, changed only by doChoose; while true, a tap on a photo toggles its
	 * selection instead of opening the detail screen.
	 */
	private boolean isChoosing = false;
	/**
	 * Request code for ToolPopActivity, matched in onActivityResult.
	 */
	private final int SAVE_REQUEST = 1;
	/**
	 * Counts automatic re-requests in getImages and is reset to 0 by a 200 response. Starting from
	 * 0, two failures raise it to 2, and the third failure gives up, so one load makes at most
	 * three requests.
	 */
	int retry = 0;
	
	private boolean deleted ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photowall_activity);

		findViews();
		initViews();
		
		try {
		    getImages();
		} catch (Exception e) {
		    Log.e("Briberix", "@photoWallActivity getImages() Exception " + e.toString());
		}
	}

	private void findViews(){
		back = (LinearLayout) findViewById(R.id.photoWallBack);
		beginChooseButton = (TextView) findViewById(R.id.photoWallChoose);
		mPhotoWall = (OptimizeGridView) findViewById(R.id.photo_wall);
        bottom = (RelativeLayout) findViewById(R.id.photoWallBottom);
		title = (TextView) findViewById(R.id.photoWallTitle);
		trash = (ImageButton) findViewById(R.id.toolTrash);
		option = (ImageButton) findViewById(R.id.toolOption);
		selectAllButton = (ImageButton) findViewById(R.id.toolInfo);
		btn_refresh = (ImageView) findViewById(R.id.btn_refresh);
	}

	private void initViews(){
		// A fresh list on every creation; the adapter and the static field share this one
		// reference.
		images = new ArrayList<PhotoInfo>();
		adapter = new PhotoWallAdapter(
				PhotoWallActivity.this, images, mPhotoWall);
		mPhotoWall.setAdapter(adapter);
        
        // The select-all icon starts in the none state to match isSelectedAll being false in a new
        // adapter.
        selectAllButton.setImageResource(R.drawable.selected_none);
        selectAllButton.setOnClickListener(this);
		back.setOnClickListener(this);
		beginChooseButton.setOnClickListener(this);
		trash.setOnClickListener(this);
		option.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		
	}

    /**
     * change the title to: "Selected x photo"
     */
	private void updateToSelectedTitle() {
		// Counts above one use the plural string; zero and one both use the singular. For example,
		// 3 selected gives the wall_selected text, then "3", then the clock_number text.
		if (selectedInfos != null) {
		    if (selectedInfos.size() > 1)
		        title.setText(getResources().getString(R.string.wall_selected) 
		                + " " + selectedInfos.size() 
		                + " " + getResources().getString(R.string.clock_number));
		    else
		        title.setText(getResources().getString(R.string.wall_selected) 
                        + " " + selectedInfos.size() 
                        + " " + getResources().getString(R.string.clock_one_number));
		}
	}

    /** change the title to "x photo"
     */
	private void updateNormalTitle() {
		if (images != null) {
		    if (images.size() == 0)
		        title.setText("");
			else if (images.size() == 1)
				title.setText(images.size() + " " 
						+ getResources().getString(R.string.clock_one_number));
			else if (images.size() > 1)
				title.setText(images.size() + " " 
						+ getResources().getString(R.string.clock_number));
            beginChooseButton.setEnabled(!images.isEmpty());
		}
	}

	/**
	 * click listener of the buttons on the photo wall activity
	 */
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the stored views. Trash and option first
		// check for an empty selection and show a message instead of acting.
		if (v == back) {
			// The result must be set before finish so the caller receives the first thumbnail URL.
			setImageResult();
			finish();
		} else if (v == beginChooseButton) {
		    doChoose();
		} else if (v == trash) {
			if (selectedInfos.size() == 0) {
				showSimpleDialog(
						null,
						getResources().getString(R.string.wall_no_delete_image));
			} else {
				showDeleteDialog();
			}
		} else if (v == option) {
			if (selectedInfos.size() == 0) {
				showSimpleDialog(null, getResources().getString(R.string.wall_no_save_image));
			} else {
			    Intent intent = new Intent(this, ToolPopActivity.class);
			    intent.putExtra("from", "wall");
	            startActivityForResult(intent, SAVE_REQUEST);
			}
		} else if (v == selectAllButton) {
			// The adapter changes flags and selectedInfos first, so the title and icon that follow
			// read the new state.
			adapter.toogleAll();
			updateToSelectedTitle();
			if (adapter.isSelectedAll)
				selectAllButton.setImageResource(R.drawable.selected_all);
			else
                selectAllButton.setImageResource(R.drawable.selected_none);
		} else if (v == btn_refresh) {
            // A new list instead of clear(). getImages then rebuilds every PhotoInfo, so old
            // isSelected flags go away together with the old entries.
            selectedInfos = new ArrayList<PhotoInfo>();
            getImages();
		}

	}

    /**
     * Leaving selection mode hides the toolbar, empties selectedInfos, clears flags and markers
     * through cancelChoose, and restores the photo count title. Entering it shows the toolbar and
     * a selected title that already counts any photo chosen beforehand, such as a long-pressed
     * one.
     */
    private void doChoose() {
        if (isChoosing) {
            isChoosing = false;
            bottom.setVisibility(View.GONE);
            beginChooseButton.setText(getResources().getString(R.string.selected_str));
            selectedInfos.clear();
            adapter.cancelChoose();
            updateNormalTitle();
        } else {
            isChoosing = true;
            bottom.setVisibility(View.VISIBLE);
            beginChooseButton.setText(getResources().getString(R.string.cancel_str));
            updateToSelectedTitle();
        }
    }

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		builder.setMessage(getResources().getString(R.string.delete_selected_image));

		builder.setNegativeButton(
				getResources().getString(R.string.delete_image_cancel),
				null);

		builder.setPositiveButton(
				getResources().getString(R.string.delete_image_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The wait dialog stays up across the whole deletion chain and is hidden
						// only in the final callback.
						UITools.showWaitDialog(null, PhotoWallActivity.this);
						// The callback runs once, after every selected photo has been attempted;
						// it redraws the grid and leaves selection mode, which clears the
						// selection.
						deleteImages(selectedInfos, new DeleteImageCallBack() {
							
							@Override
							public void onFinish(String errMessage) {
								adapter.notifyDataSetChanged();
								UITools.hideWaitDialog();
								if(isChoosing) {
									doChoose();
								}
							}
						});
					}
		});
		builder.show();

	}
	
	/**
	 * Either argument may be null to leave that part out. The only button uses the
	 * briberix_update_updatebtn string and has no handler.
	 */
	public void showSimpleDialog(String title,String message){

		AlertDialog.Builder builder =new AlertDialog.Builder(this);    
		if(title != null)
			builder.setTitle(title);
		if(message != null)
			builder.setMessage(message);

		builder.setPositiveButton(getResources().getString(R.string.briberix_update_updatebtn),
				null).show();
	}
	
	/**
	 * The caller receives the thumbnail URL of the first photo, or "-1" when there are none. -1 is
	 * the value of RESULT_OK.
	 */
	private void setImageResult() {
		Intent i = new Intent();
		if (images != null && images.size() > 0) { 
			i.putExtra("url",images.get(0).thumUrl);
		} else {
			i.putExtra("url","-1");
		}
		setResult(-1, i);
		
	}

	@Override
	public void onBackPressed() {
		setImageResult();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Coming back to the front redraws the grid and recomputes the title, so both match the
	 * current contents of images and the selection flags.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    if (adapter != null) {
	        adapter.notifyDataSetChanged();
	        mPhotoWall.postInvalidate();
	    }
	    updateNormalTitle();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Every event hides the general wait dialog. Intermediate events show or update the progress
	 * display. The final event waits 1000 ms, then hides the progress and reports success and
	 * failure counts unless the run was cancelled or did not finish.
	 */
	public void onEventMainThread(final DownloadInfo info) {
		UITools.hideWaitDialog();
		if (!info.isEnd()) {
			ImageTools.showOrUpdateDownloadProgress(info, PhotoWallActivity.this);
		} else {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ImageTools.hideDownloadProgress();
					if (!info.cancel && info.finish) {
						UITools.showSimpleDialog(null, getString(R.string.downloading_success) + ":" 
								+ info.success + "\n" + getString(R.string.downloading_fail) + ":" + info.failed, 
								PhotoWallActivity.this);
					}
				}
			}, 1000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a positive result from the save picker is handled; its "data" extra picks the save
	    // routine.
	    if (requestCode == SAVE_REQUEST && resultCode == RESULT_OK) {
	        String saveTo = data.getExtras().getString("data");
	        // A copy is handed to ImageTools because doChoose below clears selectedInfos. The copy
	        // keeps the list being saved unaffected by that clear.
	        final List<PhotoInfo> temp = new ArrayList<PhotoInfo>();
            temp.addAll(selectedInfos);
            UITools.showWaitDialog(getResources().getString(R.string.downloading_img), this);
	        // "SD" and "original" choose between the two ImageTools save routines; any other value
	        // starts no save.
	        if (saveTo != null && saveTo.equals("SD")) {
	            ImageTools.downloadAndSaveSDImages(temp, this);
	        } else if (saveTo != null && saveTo.equals("original")) {
	            ImageTools.downloadAndSaveImages(temp, this);
	        }
	        if (isChoosing) {
	            doChoose();
	        }
	    }
	}


	/**
	 * Binds PhotoInfo entries to grid cells and reads and writes the activity's selectedInfos,
	 * isChoosing and mPhotoWall directly, so it only works as an inner class of this activity.
	 */
	public class PhotoWallAdapter extends BaseAdapter {

		private final List<PhotoInfo> infos;
		private final LayoutInflater layoutInflater;
		/**
		 * Set by chooseAll and cleared by cancelChoose; single taps never change it, so the
		 * select-all button toggles based on the last bulk action.
		 */
		public boolean isSelectedAll ;


		public PhotoWallAdapter() {
			// Takes the activity's current images list rather than a passed one.
			infos = images;
			layoutInflater = LayoutInflater.from(PhotoWallActivity.this);
			isSelectedAll = false;
		}

		public PhotoWallAdapter(Context context, List<PhotoInfo> infos) {
			this.infos = infos;
			layoutInflater = LayoutInflater.from(context);
			isSelectedAll = false;
		}

		/**
		 * The grid argument is accepted but not stored; the methods below use the activity's
		 * mPhotoWall.
		 */
		public PhotoWallAdapter(Context context, List<PhotoInfo> infos, GridView gv) {
			this.infos = infos;
			layoutInflater = LayoutInflater.from(context);
			isSelectedAll = false;
		}
		@Override
		public int getCount() {
			// A null list is shown as an empty grid.
			return (infos != null) ? infos.size() : 0;
		}

		/**
		 * Flags and selectedInfos are cleared for every entry, but markers are hidden only on
		 * cells currently attached to the grid. Other cells pick up the cleared flag when getView
		 * binds them again.
		 */
		public void cancelChoose() {
		    for (PhotoInfo info : infos) {
                if (info.isSelected) {
                    info.isSelected = false;
                }
            }
            isSelectedAll = false;
            selectedInfos.clear();
            int viewCount = mPhotoWall.getChildCount();
            for (int i = 0; i < viewCount; i ++) {
                ImageView flag = (ImageView) mPhotoWall.getChildAt(i).findViewById(R.id.photoClickFlag);
                flag.setVisibility(View.GONE);
            }
		}

		/**
		 * selectedInfos is refilled from the activity's images rather than infos. The two are the
		 * same list when the adapter was built by initViews or getImages.
		 */
		public void chooseAll() {
			for (PhotoInfo info : infos) {
				if (!info.isSelected) {
					info.isSelected = true;
				}
			}
	        int viewCount = mPhotoWall.getChildCount();
	        for (int i = 0; i < viewCount; i ++) {
	            ImageView flag = (ImageView) mPhotoWall.getChildAt(i).findViewById(R.id.photoClickFlag);
                flag.setVisibility(View.VISIBLE);
	        }
	        isSelectedAll = true;
	        selectedInfos.clear();
	        selectedInfos.addAll(images);
		}

		public void toogleAll() {
			// The choice follows the last bulk action, not the current number of selected photos.
			if (isSelectedAll) {
				cancelChoose();
			} else {
				chooseAll();
			}
		}
		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; ids are not stable across a refill of the list.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.one_wall_photo, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photoView);
				viewHolder.checkedMarker = (ImageView) convertView.findViewById(R.id.photoClickFlag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			
			if (infos.get(position).thumUrl != null) {
			    // custom DisplayImageOptions for the wall; thumbnails are upscaled three times
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.img_default)
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .postProcessor(new BitmapProcessor() {
                    
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Nearest-neighbour scaling (filter false) of the loaded bitmap; for
                        // example, a 100×80 thumbnail becomes 300×240 before display.
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 
                                bitmap.getWidth() * 3,  
                                bitmap.getHeight() * 3, 
                                false);
                        return newBitmap;
                    }
                })
                .build();
                
                ImageLoader.getInstance().displayImage(infos.get(position).thumUrl, 
                        viewHolder.imageView,
                        options);
                
			}
			
			// The marker is set on every bind because a recycled view may still show another
			// photo's state.
			if(infos.get(position).isSelected){
				viewHolder.checkedMarker.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkedMarker.setVisibility(View.GONE);
			}
			
			final ViewHolder finalViewHolder = viewHolder;
			
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // In selection mode the flag and list membership are flipped together, then
				    // the title and this cell's marker are updated. Otherwise the detail screen
				    // opens with this photo's index as the "position" extra.
				    if (isChoosing) {
						if (infos.get(position).isSelected) {
							infos.get(position).isSelected = false;
							selectedInfos.remove(infos.get(position));
						} else {
							infos.get(position).isSelected = true;
							selectedInfos.add(infos.get(position));
						}
						updateToSelectedTitle();
						finalViewHolder.checkedMarker.setVisibility(infos.get(position).isSelected ? View.VISIBLE : View.INVISIBLE);
					} else {
						Intent intent = new Intent(PhotoWallActivity.this, PhotoDetailActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}

			});
			// Outside selection mode a long press selects this photo and enters the mode, so the
			// title shows a count of one. It returns true to consume the press so the click
			// listener does not also toggle it off. In selection mode it returns false and the
			// normal click handling applies.
			viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean handled = false;
					if(!isChoosing) {
						infos.get(position).isSelected = true;
						selectedInfos.add(infos.get(position));
						updateToSelectedTitle();
						doChoose();
						// Rebinds the cells so the pressed photo's marker appears through getView.
						notifyDataSetChanged();
						handled = true;
					}
					return handled;
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView checkedMarker;

		}

	}
	
	/**
	 * Shows a tagged wait dialog and GETs Backend.imagesurl with a 60 s timeout. On failure or on
	 * a non-200 status it calls itself again until retry reaches 2.
	 */
	public void getImages() {
		UITools.showWaitDialog(getResources().getString(
				R.string.updating_pic), this, LOADING_TAG);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String urlstr = Backend.imagesurl;
		client.setTimeout(60 * 1000);
		client.get(urlstr, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// Only a 200 response is parsed; the dialog hide and the adapter refresh at the
				// end of this branch run even when the body is empty.
				if (statusCode == 200) {
					retry = 0;
					String result = new String(responseBody);
					if (result != null && !result.isEmpty()) {
						// strip the surrounding brackets and split the quoted names
						String json  = result.substring(1, result.length() - 1);
        		    	List<String> image_list = Arrays.asList(json.split(","));
        		    	if (!image_list.isEmpty()) {
        		    	    synchronized (images) {
        		    	        if (images != null) {
        		                    images.clear();
        		                } else {
        		                    images = new ArrayList<PhotoInfo>();
        		                }
        		    	        
        		    	        // Walks the names from last to first, so images holds them in
        		    	        // reverse server order; the example above yields b.png, then
        		    	        // a.jpg.
        		    	        for (int i = image_list.size() - 1; i >= 0; i--) {
        		                    if (!image_list.get(i).isEmpty()) {
        		                        String singleurl = image_list.get(i).replace("\"", "");
        		                        if (!singleurl.isEmpty()) {
        		                            PhotoInfo photoInfo = new PhotoInfo();
        		                            // The name is URL-encoded once, and that encoded form
        		                            // is both stored and appended to each base URL.
        		                            String url = BaseTools.toURLEncoded(singleurl);
        		                            photoInfo.singleUrl = url;
        		                            photoInfo.thumUrl = Backend.thumbnailurl + "/" + url;
        		                            photoInfo.imageurl = Backend.imageurl + "/" + url;
        		                            photoInfo.RawUrl   = Backend.RawUrl + "/" + url;
        		                            try {
        		                                // The name runs from two characters past the last
        		                                // '%' up to the last '.', and form runs from the
        		                                // last '.' to the end, dot included, for example
        		                                // ".jpg". If an index is out of range, the exception
        		                                // is swallowed and name and form stay unset.
        		                                int start = url.lastIndexOf("%") + 2;
        		                                int end = url.lastIndexOf(".");
        		                                int last = url.length();
        		                                String name = url.substring(start,  end);
        		                                String form = url.substring(end, last);
        		                                photoInfo.name = name;
        		                                photoInfo.form = form;
        		                            } catch (Exception e) {
        		                            }
        		                            Log.e("Briberix", "" + photoInfo.imageurl);
        		                            // Only entries for which BaseTools.isVideo reports
        		                            // false are added to the wall.
        		                            if (images != null && !BaseTools.isVideo(photoInfo.form)) {
                                                images.add(photoInfo);
        		                            }
        		                        }
        		                    }
        		                }    
        		            }
                        
        	    		}
					}
			    	UITools.hideWaitDialog(LOADING_TAG);
					// The adapter is rebuilt only if it is missing; otherwise a notify is enough
					// because it shares the images list.
					if(adapter != null){
						adapter.notifyDataSetChanged();
					} else {
						adapter = new PhotoWallAdapter(PhotoWallActivity.this, images, mPhotoWall);
						mPhotoWall.setAdapter(adapter);
					}
					updateNormalTitle();
				} else {
					// A non-200 success retries right away while the counter is below 2, like a failure.
					if (retry < 2) {
						retry ++;
						getImages();
					} else {
						UITools.hideWaitDialog(LOADING_TAG);
						Toast.makeText(PhotoWallActivity.this, getResources().getString(R.string.info_get_photo_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			    // Same retry rule as the non-200 branch; the error is logged on every failure,
			    // including retried ones.
			    if (retry < 2) {
			        retry ++;
			        getImages();
			    } else {
    				UITools.hideWaitDialog();
    				Log.e("Briberix", "at PhotoWallActivity get imageView url failure" +error.toString());
    				Toast.makeText(PhotoWallActivity.this, getResources().getString(R.string.info_get_photo_failed), Toast.LENGTH_SHORT).show();
			    }
				Log.e("Briberix", "Get Image error: " + error.toString());
			}
		});
	}
	
	/**
	 * Deletes serially by recursion: the head entry is deleted, and its callback, on success or
	 * failure alike, removes it from the given list and recurses. callBack fires once with null
	 * when the list is empty, so the passed list ends up empty.
	 */
	public void deleteImages(final List<PhotoInfo> infos, final DeleteImageCallBack callBack) {
		if (infos.size() > 0) {
			final PhotoInfo info = infos.get(0);
			try {
				deleteImage(info, new DeleteImageCallBack() {
					
					@Override
					public void onFinish(String errMessage) {
						infos.remove(info);
						deleteImages(infos, callBack);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			callBack.onFinish(null);
		}
	}
	
	public void deleteImage(final PhotoInfo itemInfo, final DeleteImageCallBack callBack) throws Exception {

		AsyncHttpClient client = new AsyncHttpClient();

		// These early returns do not invoke callBack.
		if (images == null || itemInfo == null) {
			Log.e("Briberix", "at PhotoWallActivity deleteImage ,imageView or itemInfo is null");
			return;
		}	

		String singleimage = itemInfo.singleUrl;

		if (singleimage == null || singleimage.isEmpty()) {
			Log.e("Briberix", "at PhotoWallActivity deleteImage,url is null or empty");
			return;
		}
		// The server address of a photo is Backend.imageurl plus its encoded name, and removal is
		// an HTTP DELETE with a 15 s timeout.
		String urlstr = Backend.imageurl + "/" + singleimage;
		client.setTimeout(15 * 1000);
		client.delete(urlstr, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					// The photo is dropped from images only on a 200 response. Other success codes
					// keep it and call back with an error, so the chain started by deleteImages
					// goes on.
					images.remove(itemInfo);	
					if (callBack != null) {
						callBack.onFinish(null);
					}
				} else if (callBack != null) {
					callBack.onFinish("delete image fail");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request keeps the photo in images and reports an error message through
				// the callback.
				Log.e("Briberix", "at PhotoWallActivity delete imageView fail" +error.toString());
				if (callBack != null) {
					callBack.onFinish("delete image fail");
				}
			}
		});

	}
	
	/**
	 * onFinish receives null on success or a message on failure. The final call from deleteImages
	 * always passes null.
	 */
	interface DeleteImageCallBack {
		public void onFinish(String errMessage);
	}
}

/*
 * Pages a list of photos in a ViewPager, one zoomable PhotoView per entry, loading each entry's
 * URL through the shared ImageLoader and showing a circular progress bar until loading ends.
 * instantiateItem builds and attaches a page and returns that page view as its key, which
 * isViewFromObject compares by identity. destroyItem cancels the pending load for that view before
 * detaching it. A failed load is retried once per page, and getItemPosition forces every page to
 * be rebuilt when the data set changes.
 */
package com.briberix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briberix.R;
import com.briberix.config.PhotoInfo;
import com.briberix.views.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ReceivePhotoViewPagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, not copied; getCount and the loaders read it live, so it should only
	 * change before notifyDataSetChanged is called.
	 */
	private List<PhotoInfo> mPhotoArray;
	LayoutInflater layoutInflater;
	/**
	 * Shared by every page: the view is cleared before loading so a reused page shows no stale
	 * photo, results are cached on disk, and images are scaled exactly to the view with a 300 ms
	 * fade-in.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true) 
            .cacheOnDisk(true) 
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new FadeInBitmapDisplayer(300)) 
            .considerExifParams(true)
            .build();
	private Context mContext;
	
	public ReceivePhotoViewPagerAdapter(List<PhotoInfo> array, Context context) {
		this.mPhotoArray = array;
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * With an empty list the pager shows no pages.
	 */
	public int getCount() {
		return mPhotoArray.size();
	}

	/**
	 * instantiateItem returns the inflated page itself as the key, so an identity check is enough.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent; container.addView below attaches it.
		View imageLayout = layoutInflater.inflate(R.layout.one_detail_photo, null);
		final PhotoView image = (PhotoView)imageLayout.findViewById(R.id.one_photoview);
		
		final CircleProgressBar progressBar = (CircleProgressBar) imageLayout.findViewById(R.id.one_loading);
		// set a tag to identify the imageview
		image.setTag(position);
		// A one-element array lets the anonymous listener change the flag; a new one is made per
		// page, giving each page instance one retry.
		final boolean[] retried = {false};
		// load the image through the Image loader core
		ImageLoader.getInstance().displayImage(mPhotoArray.get(position).imageurl, image, options,new ImageLoadingListener() {   
	        @Override   
	        public void onLoadingStarted(String imageUri, View view) {  
	            progressBar.setVisibility(View.VISIBLE);
	        }   
	   
	        @Override   
	        public void onLoadingFailed(String imageUri, View view,FailReason failReason) {   
	        	// Hidden on each failure; onLoadingStarted shows it again when the retry begins.
	        	progressBar.setVisibility(View.GONE);
	        	//On failure, retry once
	        	if (!retried[0]) {
	        		retried[0] = true;
	        		// Passes this same listener, so a second failure finds retried already set and
	        		// stops.
	        		ImageLoader.getInstance().displayImage(mPhotoArray.get(position).imageurl, image, options, this);
	        	}
	        }   
	   
	        @Override   
	        public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) { 
	        	progressBar.setVisibility(View.GONE);
	        }   
	   
	        @Override   
	        public void onLoadingCancelled(String imageUri, View view) {   
	        	progressBar.setVisibility(View.GONE);
	        }   
	    }, new ImageLoadingProgressListener() {   
	        @Override   
	        public void onProgressUpdate(String imageUri, View view, int current,int total) {   
	            // Percentage received, e.g. 512 of 2048 gives 25.
	            float temp = (((float)current / total) * 100);
	            progressBar.setProgress((int)temp);
	        }   
	    });
		// add to viewpager
		container.addView(imageLayout);

		// Becomes the key that isViewFromObject and destroyItem receive.
		return imageLayout;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		/*
		 * cancel the pending display task of the image before removing the page
		 */
		PhotoView image = (PhotoView)((View)object).findViewById(R.id.one_photoview);
		// Cancelled before removal so a late result is not written into a page that is gone.
		ImageLoader.getInstance().cancelDisplayTask(image);
		((ViewPager) container).removeView((View) object);
	}

	public int getItemPosition(Object object) {
		// -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every existing page is
		// destroyed and re-instantiated instead of kept.
		return 0-2;
	}
}

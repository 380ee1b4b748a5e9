/*
 * Shows a list of camera photos as full-screen ViewPager pages, one PhotoDetailView per page. The
 * adapter keeps the caller's list reference, so the list and the adapter share one state; addItem
 * puts new media at the front and redraws. Each page posts an EventBus event when its image is
 * tapped. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes the ViewPager
 * drop and rebuild its pages.
 */
package com.briberix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briberix.R;
import com.briberix.bean.CameraMedia;
import com.briberix.eventMessage.EventMessagePhotoViewTaped;
import com.briberix.views.CircleProgressBar;
import com.briberix.views.PhotoDetailView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AutoViewPagerAdapter extends PagerAdapter{


	private List<CameraMedia> mPhotoArray;
	private Context mContext;
	private ViewPager mViewPager;

    LayoutInflater layoutInflater;


    @Override
	public int getCount() {
		// Reads the shared list on every call, so changes made through the caller's reference show
		// up on the next rebuild.
		return this.mPhotoArray.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // PhotoDetailView inflates one_detail_photo and downloads and shows the photo in it.
        PhotoDetailView detailView = new PhotoDetailView(mContext, mPhotoArray.get(position));
        // The page root returned here is the same object that destroyItem later receives and
        // removes.
        View viewLayout = detailView.captureRootView();
        SubsamplingScaleImageView mSubScalePhotoView = (SubsamplingScaleImageView) detailView.getImageView();
        // Lets the scale view rotate the image from its EXIF orientation tag.
        mSubScalePhotoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        mSubScalePhotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Subscribers react to a tap on any page without a reference to this adapter.
                EventBus.getDefault().post(new EventMessagePhotoViewTaped());
            }
        });

        CircleProgressBar loadingDialog = (CircleProgressBar)viewLayout.findViewById(R.id.one_loading);


        // The tag holds the position the page was built for.
        viewLayout.setTag(position);
        // The view is attached before presentMediaContent is called, so the content is loaded into
        // a page that is already in the container.
        container.addView(viewLayout);
        detailView.presentMediaContent();
        return viewLayout;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The container is cast to ViewPager, so this adapter must only be set on a ViewPager.
        View viewLayout = (View) object;
        SubsamplingScaleImageView mSubScalePhotoView = (SubsamplingScaleImageView) viewLayout
                .findViewById(R.id.one_photoview);

        ((ViewPager) container).removeView(viewLayout);

    }



	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as gone, so after addItem shifts all indexes by one the ViewPager
		// recreates every page instead of reusing pages at stale positions.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void addItem(CameraMedia item) {
		// Index 0 makes the newest item the first page. Every existing item moves up by one
		// position.
		this.mPhotoArray.add(0, item);
		notifyDataSetChanged();
	}

	public AutoViewPagerAdapter(List<CameraMedia> mPhotoArray, Context mContext,
			ViewPager mViewPager) {
		this.mPhotoArray = mPhotoArray;
        this.layoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.mViewPager = mViewPager;
	}
}

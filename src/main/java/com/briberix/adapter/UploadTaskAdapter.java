/*
 * Shows the upload tasks held by UploadTaskManager in a RecyclerView. The item count and the model
 * at each position both come from the manager. Binding a row loads its thumbnail, hands the holder
 * to the manager under the model's id, and draws the task's current status. The holder's update
 * methods post their view changes through runOnUiThread, which needs the context to be an
 * Activity. Tapping the progress area stops that row's upload, and tapping the retry icon restarts
 * it, both by looking up the model at the holder's current adapter position.
 */
package com.briberix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.UploadModel;
import com.briberix.manager.CameraManager;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.briberix.util.StrengthTransform;
import com.briberix.views.CircleProgressBar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class UploadTaskAdapter extends RecyclerView.Adapter<UploadTaskAdapter.UploadViewHolder> {

    private Context mContext;
    private final String TAG = "upload task adapter";
    private Picasso mPicasso;

    public UploadTaskAdapter(Context mContext) {
        this.mContext = mContext;
        // Thumbnails load through the Picasso instance that BaseUtils.getAuthorizedPicasso builds
        // for this context, not through the default singleton.
        this.mPicasso = BaseUtils.getAuthorizedPicasso(mContext);
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new UploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {

        // A position maps straight to the manager's task list. The model's id is stored on the
        // holder so the holder can be matched to its task.
        UploadModel model = UploadTaskManager.getImpl().getUploadModel(position);
        holder.setId(model.getId());

        if (model != null) {
            holder.fileName.setText(model.getName());
            String loadUrl;
            // On a Sony camera the thumbnail comes from the path that
            // ImageUtils.getPicassoSaveFilePath gives. On other cameras it comes from the model's
            // thumb URL.
            boolean isSonyCamera = CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony;
            if(isSonyCamera) {
                loadUrl = ImageUtils.getPicassoSaveFilePath(model);
            } else {
                loadUrl = model.getThumbUrl();
            }

            File cacheFile = new File(ImageUtils.getDefaultCacheSaveFilePath(model));

            if(CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony){
                // A raw file already saved to the cache path, on API 21 or later, gets its
                // thumbnail from the bytes ImageUtils.getThumbnailFromFile returns. Those bytes
                // are decoded on this bind call. Every other Sony case loads through Picasso at
                // 250x250, skipping the disk cache, with the default image shown while loading and
                // on error.
                if(BaseUtils.isRawFormat(model) && cacheFile.exists() && Build.VERSION.SDK_INT >= 21){
                    byte[] data = ImageUtils.getThumbnailFromFile(ImageUtils.getDefaultCacheSaveFilePath(model));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data ,0, data.length);
                    holder.thumbImage.setImageBitmap(bitmap);
                }else{
                    mPicasso.load(loadUrl).transform(new StrengthTransform()).placeholder(R.drawable.img_default).resize(250, 250).centerInside()
                            .error(R.drawable.img_default).networkPolicy(NetworkPolicy.NO_CACHE).into(holder.thumbImage);
                }
            }else{

                // For other cameras the load has no placeholder, no error image, no resize and no
                // cache policy.
                mPicasso.load(loadUrl).transform(new StrengthTransform()).into(holder.thumbImage);

            }
        }

        // Passes this holder to the manager under the model's id on every bind, so a recycled
        // holder is registered again for the task it now shows.
        UploadTaskManager.getImpl().updateViewHolder(model.getId(), holder);
        final UploadModel.Status status = UploadTaskManager.getImpl().getStatus(model.getId());

        // PENDING and PROGRESS draw the progress view with bytes so far and total, COMPLETED draws
        // the finished state, and every other status goes to updateNotDownloaded.
        if (status == UploadModel.Status.PENDING || status == UploadModel.Status.PROGRESS) {
            holder.updateUploading(status, UploadTaskManager.getImpl().getSoFar(model.getId()), UploadTaskManager.getImpl().getTotal(model.getId()));
        } else if (status == UploadModel.Status.COMPLETED) {
            holder.updateDownloaded();
        } else {
            holder.updateNotDownloaded(status, UploadTaskManager.getImpl().getSoFar(model.getId()), UploadTaskManager.getImpl().getTotal(model.getId()));
        }

    }

    @Override
    public int getItemCount() {
        return UploadTaskManager.getImpl().getTaskCounts();
    }


    public class UploadViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private TextView fileName;
        private TextView fileSize;
        private CircleProgressBar progressBar;
        private View progressLayout;
        private ImageView retryView;
        /**
         * Set on each bind from the model at that position.
         */
        private int id;

        public UploadViewHolder(View itemView) {
            super(itemView);
            assignViews();
        }

        private void assignViews() {
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_image);
            fileName = (TextView) itemView.findViewById(R.id.tv_name);
            fileSize = (TextView) itemView.findViewById(R.id.tv_size);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress_bar);
            progressLayout = (View) itemView.findViewById(R.id.layout_progress);
            retryView = (ImageView) itemView.findViewById(R.id.iv_retry);
            // getAdapterPosition returns -1 when the holder has no current position, for example
            // during a layout change, so the click is ignored rather than looking up a wrong task.
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();

                    Log.d(TAG, "onClick: position = " + position);

                    if (position != -1) {
                        UploadModel model = UploadTaskManager.getImpl().getUploadModel(position);
                        UploadTaskManager.getImpl().stopUpload(model);
                    }
                }
            });
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    if (position != -1) {
                        UploadModel model = UploadTaskManager.getImpl().getUploadModel(position);
                        UploadTaskManager.getImpl().restartUpload(model);
                    }

                }
            });
        }

        /**
         * Progress is so far divided by total, scaled to 0 to 100. For example, 512 of 2048 bytes
         * gives 0.25, which shows as 25. With a total of zero the float division gives NaN or
         * infinity instead of throwing. PENDING sets the bar back to 0 whatever the byte counts
         * are.
         */
        public void updateUploading(final UploadModel.Status status, final long soFarBytes, final long totalBytes) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressLayout.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);

                    final float progress = (soFarBytes) / ((float) totalBytes);
                    progressBar.setMaxProgress(100);
                    progressBar.setProgress((int) (progress * 100));
                    switch (status) {
                        case PENDING:
                            fileSize.setText(R.string.tasks_manager_upload_status_pending);
                            progressBar.setProgress(0);
                            break;
                        case PROGRESS:
                            fileSize.setText(R.string.tasks_manager_upload_status_progress);
                            break;
                        default:
                            // Any other status is passed as a format argument to the string
                            // resource, so its text appears in the label.
                            fileSize.setText(mContext.getString(R.string.tasks_manager_upload_status_downloading, status));
                            break;
                    }
                    retryView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * A max of 1 with progress 1 draws a full bar. Both the progress area and the retry icon
         * are then hidden, and only the completed label remains.
         */
        public void updateDownloaded() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMaxProgress(1);
                    progressBar.setProgress(1);
                    progressLayout.setVisibility(View.GONE);
                    retryView.setVisibility(View.GONE);
                    fileSize.setText(R.string.tasks_manager_upload_status_completed);
                }
            });
        }

        /**
         * The bar shows a percentage only when both counts are positive. For example, 300 of 1200
         * gives 25. Otherwise the bar is set to an empty 0 of 1.
         */
        public void updateNotDownloaded(final UploadModel.Status status, final long sofar, final long total) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sofar > 0 && total > 0) {
                        final float percent = sofar
                                / (float) total;
                        progressBar.setMaxProgress(100);
                        progressBar.setProgress((int) (percent * 100));
                    } else {
                        progressBar.setMaxProgress(1);
                        progressBar.setProgress(0);
                    }

                    switch (status) {
                        case ERROR:
                            fileSize.setText(R.string.tasks_manager_upload_status_error);
                            break;
                        // PAUSE returns early, so the progress area stays visible and retry stays
                        // hidden. ERROR and the remaining statuses fall through to hide the
                        // progress area and show the retry icon.
                        case PAUSE:
                            fileSize.setText(R.string.tasks_manager_upload_status_pending);
                            progressLayout.setVisibility(View.VISIBLE);
                            retryView.setVisibility(View.GONE);
                            return;
                        default:
                            fileSize.setText(R.string.tasks_manager_upload_status_not_downloaded);
                            break;
                    }

                    progressLayout.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }
            });
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}

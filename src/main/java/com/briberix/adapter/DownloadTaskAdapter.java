/*
 * Shows the download tasks held by DownloadTaskManager in a RecyclerView. Each row has a
 * thumbnail, a name, a status text and a progress ring. The manager owns the task list, and the
 * adapter reads the count and each model by position from it. While binding, the adapter hands
 * each holder to the manager under the model's id. The holder's update methods switch between a
 * progress state, a completed state and an error or retry state. Its two buttons call back into
 * the manager to stop or restart the task at the row's current position.
 */
package com.briberix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.DownloadModel;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.StrengthTransform;
import com.briberix.views.CircleProgressBar;
import com.squareup.picasso.Picasso;

public class DownloadTaskAdapter extends
    RecyclerView.Adapter<DownloadTaskAdapter.DownloadViewHolder> {

  private Context mContext;

  private Picasso mPicasso;

  public DownloadTaskAdapter(Context context) {
    mContext = context;
    // Thumbnails load through the Picasso instance returned by BaseUtils.getAuthorizedPicasso.
    mPicasso = BaseUtils.getAuthorizedPicasso(mContext);
  }

  @Override
  public DownloadTaskAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View v;
    v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.download_item, parent, false);
    return new DownloadViewHolder(v);
  }

  @Override
  public void onBindViewHolder(DownloadTaskAdapter.DownloadViewHolder holder, int position) {
    // Models are looked up by position in the manager, so the order of rows follows the manager's
    // task order.
    final DownloadModel model = DownloadTaskManager.getImpl().getDownloadModel(position);
    holder.setId(model.getId());
    if (model != null) {

      holder.fileName.setText(model.getName());
      mPicasso.load(model.getThumbUrl()).transform(new StrengthTransform()).into(holder.thumbImage);
    }
    // Registers this holder with the manager under the model's id. After this, updates for that
    // task are tied to this holder.
    DownloadTaskManager.getImpl().updateViewHolder(model.getId(), holder);
    final DownloadModel.Status status = model.getStatus();
    // PENDING and START draw the progress state and COMPLETED draws the done state. Every other
    // status, for example ERROR or PAUSE, goes to updateNotDownloaded.
    if (status == DownloadModel.Status.PENDING || status == DownloadModel.Status.START) {
      holder.updateDownloading(status, DownloadTaskManager.getImpl().getSoFar(model.getId()),
          DownloadTaskManager.getImpl().getTotal(model.getId()));
    } else if (status == DownloadModel.Status.COMPLETED) {
      holder.updateDownloaded();
    } else {
      holder.updateNotDownloaded(status, DownloadTaskManager.getImpl().getSoFar(model.getId()),
          DownloadTaskManager.getImpl().getTotal(model.getId()));
    }
  }

  @Override
  public int getItemCount() {
    // The manager owns the task list, so the count always matches what getDownloadModel can index.
    return DownloadTaskManager.getImpl().getTaskCounts();
  }

  public class DownloadViewHolder extends RecyclerView.ViewHolder  {

    /**
     * Id of the download model bound most recently. It is set on every bind.
     */
    private int id;
    private ImageView thumbImage;
    private TextView fileName;
    private TextView fileSize;
    private CircleProgressBar progressBar;
    private View progressLayout;
    private ImageView retryView;

    public DownloadViewHolder(View itemView) {
      super(itemView);
      assignViews();
    }

    private void assignViews() {
      thumbImage = (ImageView) itemView.findViewById(R.id.iv_image);
      fileName = (TextView) itemView.findViewById(R.id.tv_name);
      fileSize = (TextView) itemView.findViewById(R.id.tv_size);
      progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress_bar);
      progressLayout = itemView.findViewById(R.id.layout_progress);
      retryView = (ImageView) itemView.findViewById(R.id.iv_retry);
      progressLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition gives the row's current index, so the click acts on the task shown
          // now even after the rows have shifted.
          final int position = getAdapterPosition();
          final DownloadModel model = DownloadTaskManager.getImpl().getDownloadModel(position);
          DownloadTaskManager.getImpl().stopDownload(model);
        }
      });
      retryView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          final int position = getAdapterPosition();
          final DownloadModel model = DownloadTaskManager.getImpl().getDownloadModel(position);
          // The retry button asks the manager to start the same model again.
          DownloadTaskManager.getImpl().restartDownload(model);
        }
      });
    }

    @SuppressLint("StringFormatInvalid")
    public void updateDownloading(DownloadModel.Status status, long sofar,
        long total) {
      progressLayout.setVisibility(View.VISIBLE);
      retryView.setVisibility(View.GONE);
      progressBar.setMaxProgress(100);
      // The ring shows a percentage, for example 250 of 1000 bytes gives 25.
      progressBar.setProgress((int) (((float) sofar / (float) total) * 100));
      switch (status) {
        case START:
          fileSize.setText(R.string.tasks_manager_download_status_started);
          break;
        case PENDING:
          fileSize.setText(R.string.tasks_manager_download_status_pending);
          // A pending task always shows an empty ring, whatever byte counts were passed in.
          progressBar.setProgress(0);
          break;
        default:
          fileSize.setText(
              mContext.getString(R.string.tasks_manager_download_status_downloading,
                  status));
          break;
      }

    }

    public void updateDownloaded() {
      // A maximum and progress of 1 draws a full ring without needing byte counts.
      progressBar.setMaxProgress(1);
      progressBar.setProgress(1);
      progressLayout.setVisibility(View.GONE);
      retryView.setVisibility(View.GONE);
      fileSize.setText(R.string.tasks_manager_download_status_completed);
    }

    public void updateNotDownloaded(DownloadModel.Status status, long sofar,
        long total) {
      // A percentage is shown only when both counts are positive. Otherwise a maximum of 1 with
      // progress 0 draws an empty ring.
      if (sofar > 0 && total > 0) {
        progressBar.setMaxProgress(100);
        progressBar.setProgress((int) (((float) sofar / (float) total) * 100));
      } else {
        progressBar.setMaxProgress(1);
        progressBar.setProgress(0);
      }

      switch (status) {
        // An error hides the progress ring and shows the retry button. A pause keeps the ring
        // visible. Any other status shows the retry button.
        case ERROR:
          fileSize.setText(R.string.tasks_manager_download_status_error);
          progressLayout.setVisibility(View.GONE);
          retryView.setVisibility(View.VISIBLE);
          break;
        case PAUSE:
          fileSize.setText(R.string.tasks_manager_download_status_paused);
          progressLayout.setVisibility(View.VISIBLE);
          retryView.setVisibility(View.GONE);
          break;
        default:
          fileSize.setText(R.string.tasks_manager_download_status_not_downloaded);
          progressLayout.setVisibility(View.GONE);
          retryView.setVisibility(View.VISIBLE);
          break;
      }
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }
  }



}

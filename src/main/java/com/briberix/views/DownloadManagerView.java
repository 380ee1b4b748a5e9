/*
 * Lists download tasks in a vertical RecyclerView. Its item count and each row's model come from
 * the DownloadTaskManager singleton, not from data held in this view. updateView() rebinds every
 * row after the manager's task list changes. Each row holder keeps the task id and position it was
 * last bound to. It offers three update methods, for downloading, downloaded and not downloaded,
 * which set the progress bar, the status text and the action button label. Which one to call is
 * decided by the caller, not by the adapter.
 */
package com.briberix.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.DownloadModel;
import com.briberix.manager.DownloadTaskManager;

public class DownloadManagerView extends LinearLayout {

	private TaskItemAdapter adapter;
	private Context mContext;

	public DownloadManagerView(Context context) {
		super(context);
		initView(context);
	}

	public DownloadManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DownloadManagerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_download_manager, this, true);
		RecyclerView rvMediaFiles = (RecyclerView) view
				.findViewById(R.id.rv_download);
		adapter = new TaskItemAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		rvMediaFiles.setLayoutManager(layoutManager);
		rvMediaFiles.setAdapter(adapter);
	}

	public void updateView() {
		adapter.notifyDataSetChanged();
	}

	private class TaskItemAdapter extends
			RecyclerView.Adapter<TaskItemViewHolder> {

		@Override
		public TaskItemViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int position) {
			// Inflating with a null parent means layout_* attributes on the row layout's root are
			// not applied.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_tasks_manager, null, false);
			return new TaskItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TaskItemViewHolder taskItemViewHolder,
				int position) {
			// Position indexes straight into the manager's list, so getItemCount and
			// getDownloadModel must refer to the same list. A change in that list needs updateView
			// before the next bind.
			DownloadModel model = DownloadTaskManager.getImpl()
					.getDownloadModel(position);
			taskItemViewHolder.taskNameTv.setText(model.getName());
			// A recycled holder has its id and position overwritten with those of the task it now
			// shows.
			taskItemViewHolder.update(model.getId(), position);
		}

		@Override
		public int getItemCount() {
			return DownloadTaskManager.getImpl().getTaskCounts();
		}
	}

	public class TaskItemViewHolder extends RecyclerView.ViewHolder {
		public TextView taskNameTv;
		public TextView taskStatusTv;
		public ProgressBar taskPb;
		public Button taskActionBtn;
		public int id;
		public int position;

		public TaskItemViewHolder(View itemView) {
			super(itemView);
			assignViews(itemView);
		}

		private void assignViews(View itemView) {

			taskNameTv = (TextView) itemView.findViewById(R.id.task_name_tv);
			taskStatusTv = (TextView) itemView.findViewById(R.id.task_status_tv);

			taskPb = (ProgressBar) itemView.findViewById(R.id.task_pb);
			taskActionBtn = (Button) itemView.findViewById(R.id.task_action_btn);
		}

		public void update(int id, int position) {
			this.id = id;
			this.position = position;
		}

		public void updateDownloading(int status, int sofar, int total) {
			taskPb.setMax(100);
			// For example, 250 of 1000 gives 0.25 * 100 = 25. With total 0, the float division
			// gives Infinity or NaN, which casts to Integer.MAX_VALUE or 0, and the bar is kept
			// within its max of 100.
			taskPb.setProgress((int) ((sofar / (float) total) * 100));
			// Codes 1, 6, 2 and 3 each map to a fixed string. Any other code is formatted into the
			// downloading string as its argument.
			switch (status) {
				case 1:
					taskStatusTv.setText(R.string.tasks_manager_download_status_pending);
					break;
				case 6:
					taskStatusTv.setText(R.string.tasks_manager_download_status_started);
					break;
				case 2:
					taskStatusTv.setText(R.string.tasks_manager_download_status_connected);
					break;
				case 3:
					taskStatusTv.setText(R.string.tasks_manager_download_status_progress);
					break;
				default:
					taskStatusTv.setText(mContext.getString(R.string.tasks_manager_download_status_downloading, status));
					break;
			}
			taskActionBtn.setText(R.string.pause);
		}

		public void updateDownloaded() {
			// Max and progress both 1 show a full bar, whatever the file's size.
			taskPb.setMax(1);
			taskPb.setProgress(1);
			taskStatusTv
					               .setText(R.string.tasks_manager_download_status_completed);
			taskActionBtn.setText(R.string.delete);
		}

		public void updateNotDownloaded(int status, int sofar, int total) {
			// A percentage is shown only when both counts are positive; 300 of 1200 gives 25.
			// Otherwise the bar is set empty with max 1.
			if (sofar > 0 && total > 0) {
				final float percent = sofar / (float) total;
				taskPb.setMax(100);
				taskPb.setProgress((int) (percent * 100));
			} else {
				taskPb.setMax(1);
				taskPb.setProgress(0);
			}
			// Status -1 shows the error text and -2 the paused text. Every other code shows not
			// downloaded, and in every case the button reads start.
			switch (status) {
				case -1:
					taskStatusTv
							               .setText(R.string.tasks_manager_download_status_error);
					break;
				case -2:
					taskStatusTv
							               .setText(R.string.tasks_manager_download_status_paused);
					break;
				default:
					taskStatusTv
							               .setText(R.string.tasks_manager_download_status_not_downloaded);
			}
			taskActionBtn.setText(R.string.start);
		}
	}
}

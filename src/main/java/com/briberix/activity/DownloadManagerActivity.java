/*
 * Lists download tasks and offers one button that either stops all running tasks or restarts all
 * failed ones. The activity registers itself with the DownloadTaskManager singleton on create and
 * unregisters on destroy; in between it receives progress and status events. Each status change
 * refreshes the list and relabels the button through checkDownloadStatus. The click handler
 * chooses its action by comparing the button's label text, so the label decides what a click does.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.DownloadTaskAdapter;
import com.briberix.bean.DownloadModel;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.views.NavigationBar;

public class DownloadManagerActivity extends PopupActivity implements DownloadTaskManager.DownloadQueueEventListener {

    private RecyclerView recyclerView;
    private NavigationBar navigationBar;
    private TextView rightView;
    private DownloadTaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        initViews();
        DownloadTaskManager.getImpl().addEventListener(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadTaskAdapter(this);
        recyclerView.setAdapter(adapter);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightView = (TextView) findViewById(R.id.txt_right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = rightView.getText().toString();
                // The action depends on the current label; when the label is empty, a click does
                // nothing.
                if (str.equals(getString(R.string.manager_start_all))) {
                    DownloadTaskManager.getImpl().restartAllErrorTask();
                } else if (str.equals(getString(R.string.manager_stop_all))) {
                    DownloadTaskManager.getImpl().stopAllTask();
                }
            }
        });

        rightView.setVisibility(View.VISIBLE);
        checkDownloadStatus();
    }

    @Override
    public void progressUpdated(DownloadModel taskModel, int progress, int tmp, int total, int soFarBytes) {

        // When tmp equals soFarBytes the manager is told to clear all tasks; other progress events
        // are ignored here.
        if(tmp == soFarBytes){

            DownloadTaskManager.getImpl().clearAllTask();
        }
    }

    @Override
    public void taskStatusChanged(DownloadModel taskModel) {
        adapter.notifyDataSetChanged();
        checkDownloadStatus();
    }

    /**
     * Sets the label from two counts, and failures win over active tasks because the fail check
     * runs second: one active and one failed task shows start-all. With neither kind of task, the
     * label is emptied.
     */
    private void checkDownloadStatus() {
        boolean isStart = DownloadTaskManager.getImpl().getActiveCount() > 0;
        if (isStart) {
            rightView.setText(R.string.manager_stop_all);
        }

        boolean isFail = DownloadTaskManager.getImpl().getFailCount() > 0;
        if (isFail) {
            rightView.setText(R.string.manager_start_all);
        }

        if (!isStart && !isFail) {
            rightView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling back into a destroyed activity.
        DownloadTaskManager.getImpl().removeEventListener(this);
    }
}

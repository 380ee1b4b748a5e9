/*
 * Lists the upload queue in a RecyclerView and offers one header action whose label and meaning
 * come from the UploadTaskManager counts: stop all while tasks are active, or restart failed tasks
 * when any have failed. The activity listens to the queue from onResume until onDestroy, and each
 * task status change refreshes the adapter and recomputes the header label on the UI thread.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.UploadTaskAdapter;
import com.briberix.bean.UploadModel;
import com.briberix.manager.UploadTaskManager;
import com.briberix.views.NavigationBar;

public class UploadManagerActivity extends PopupActivity implements UploadTaskManager.UploadQueueEventListener {

    private RecyclerView recyclerView;
    private NavigationBar navigationBar;
    private TextView rightView;
    private UploadTaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_manager);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on each resume but removed only in onDestroy.
        UploadTaskManager.getImpl().addEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadTaskManager.getImpl().removeEventListener(this);
    }

    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UploadTaskAdapter(this);
        recyclerView.setAdapter(adapter);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightView = (TextView) findViewById(R.id.txt_right);

        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is picked by comparing the current label with the localized strings,
                // so an empty label makes a click do nothing.
                String rightTxt = rightView.getText().toString();

                if (rightTxt.equals(getString(R.string.manager_start_all))) {
                    UploadTaskManager.getImpl().restartAllErrorTask();
                    checkUploadStatus();
                } else if (rightTxt.equals(getString(R.string.manager_stop_all))) {
                    UploadTaskManager.getImpl().stopAllTask();
                    checkUploadStatus();
                }
            }
        });

        rightView.setVisibility(View.VISIBLE);
        checkUploadStatus();

    }

    /**
     * The fail check runs after the active check, so when both are true the label ends as "start
     * all"; with neither, the label is blank.
     */
    private void checkUploadStatus() {
        boolean hasActive = UploadTaskManager.getImpl().getActiveCount() > 0;
        boolean hasFail = false;

        if (hasActive) {
            rightView.setText(R.string.manager_stop_all);
        }

        hasFail = UploadTaskManager.getImpl().getFailCount() > 0;

        if (hasFail) {
            rightView.setText(R.string.manager_start_all);
        }

        if (!hasActive && !hasFail) {
            rightView.setText("");
        }
    }

    @Override
    public void progressUpdated(UploadModel mTask, int progress, int currentFailCount,
                                int sumActiveTasks, int currentActiveTask) {
        // When the reported fail count equals currentActiveTask, for example 2 and 2, the whole
        // task list is cleared.
        if (currentFailCount == currentActiveTask) {
            UploadTaskManager.getImpl().clearAllTask();
        }
    }

    @Override
    public void taskStatusChanged(UploadModel uploadModel) {
        // Adapter and label are views, so the refresh is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                checkUploadStatus();
            }
        });
    }
}

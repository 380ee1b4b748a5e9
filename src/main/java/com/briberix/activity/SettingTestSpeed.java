/*
 * Measures download speed by starting four downloads of the server's speed-test file at the same
 * time, all saved into the external cache directory and all reporting to one shared listener. The
 * listener's pending callback resets the timing state and locks the button. Its progress callback
 * updates a live rate every half second and keeps a running average. Its completed callback shows
 * that average once the last tracked task finishes. An error drops every tracked task, pauses
 * downloads on this listener and shows the exception text. The four downloads start when the
 * screen opens and again on each button press, and the cache directory is emptied when the screen
 * is destroyed.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.ClientInfo;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.GlobalContext;
import com.briberix.views.NavigationBar;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import okhttp3.Credentials;

public class SettingTestSpeed extends PopupActivity {
    private NavigationBar navigationBar;
    private Button test;
    private TextView lastSpeed;
    private TextView speed;
    private LinearLayout speedLayout;
    private TextView mbs;
    private long curTime;
    private float usedTime;
    private float secSpeed;
    private float downloadSpeed = 0.0f;
    /**
     * Bytes per megabyte (1024 × 1024 = 1048576), used to turn byte counts over milliseconds into
     * MB/s.
     */
    private float MB = (1024.0f * 1024.0f);
    /**
     * Downloads still in flight, keyed by task id; completed uses its size to know when the whole
     * test has ended.
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * One listener object serves all four tasks, so its fields below hold the state of whichever
     * task reported last rather than one set per task.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        int lastBytes = 0;
        int id;
        long startTime;
        long lastTime;
        // Byte baselines parked for tasks that are not reporting right now; a task id never stored
        // reads back 0.
        SparseIntArray lastBytesById = new SparseIntArray();

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Each of the four tasks passes through pending, so the start time ends up being that
            // of the last task to enter it, and lastBytes and id are reset for that task.
            startTime = System.currentTimeMillis();
            lastTime = System.currentTimeMillis();
            speedLayout.setVisibility(View.VISIBLE);
            lastSpeed.setVisibility(View.GONE);
            // Disabling the button keeps a second batch from starting while this one runs.
            test.setEnabled(false);
            test.setText(getResources().getString(R.string.speed_test_testing));
            lastBytes = 0;
            id = task.getId();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A callback from a different task than the previous one swaps in that task's own byte
            // baseline, so the interval rate is worked out from that task's own count.
            if (task.getId() != id) {
                lastBytesById.put(id, lastBytes);
                lastBytes = lastBytesById.get(task.getId(), 0);
                id = task.getId();
            }
            curTime = System.currentTimeMillis();
            do {
                usedTime = curTime - startTime;
                if (usedTime == 0) {
                    // A zero elapsed time is bumped to 1 ms so the division below cannot divide by
                    // zero.
                    usedTime = 1;
                }
                // four parallel downloads of the same size
                downloadSpeed = totalBytes * 4 / (float) (usedTime * MB / 1000);
                // The live figure is only recomputed once at least 500 ms have passed since the
                // last update, e.g. 1048576 new bytes over 500 ms gives 1048576 / (500 × 1048576 /
                // 1000) = 2.0 MB/s.
                if (curTime - lastTime >= 500) {
                    secSpeed = (float) (soFarBytes - lastBytes) / (float) ((curTime - lastTime) * MB / 1000);
                    // Moving the baseline forward makes the next interval count only the bytes
                    // received after this update.
                    lastBytes = soFarBytes;
                    lastTime = curTime;
                    speed.setText("" + String.format("%.1f", secSpeed));
                    mbs.setText("MB/s");
                }
                // One pass: nothing in this body changes soFarBytes or totalBytes, so repeating
                // while they are equal never ended once a task reported its last bytes.
                break;
            } while (soFarBytes == totalBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Each finished task leaves the set, so only the last one to finish reaches the
            // summary branch.
            taskSparseArray.remove(task.getId());
            if (taskSparseArray.size() == 0) {
                speedLayout.setVisibility(View.GONE);
                lastSpeed.setVisibility(View.VISIBLE);
                // Shows the last running average worked out in progress, to one decimal place.
                lastSpeed.setText(getString(R.string.speed_test_average_speed) + " " + String.format("%.1f", downloadSpeed) + " MB/s");
                test.setEnabled(true);
                test.setText(getResources().getString(R.string.speed_test_retry));
            }

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Clearing the set and pausing every task that uses this listener stops the other
            // downloads along with the failed one.
            taskSparseArray.clear();
            FileDownloader.getImpl().pause(this);
            speedLayout.setVisibility(View.GONE);
            lastSpeed.setVisibility(View.VISIBLE);
            lastSpeed.setText(e.toString());
            test.setEnabled(true);
            test.setText(getResources().getString(R.string.speed_test_retry));
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_test_speed);
        findViews();
        initViews();
        // Runs the test as soon as the screen opens, one download per call.
        for (int i = 0; i < 4; i++) {
            TestSpeed();
        }

    }

    private void findViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        test = (Button) findViewById(R.id.button_test_speed);
        lastSpeed = (TextView) findViewById(R.id.tv_last_show);
        speed = (TextView) findViewById(R.id.tv_speed);
        speedLayout = (LinearLayout) findViewById(R.id.speed_linearLayout);
        mbs = (TextView) findViewById(R.id.test_speed_mbs);
    }

    private void initViews() {
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 4; i++) {
                    TestSpeed();
                }

            }
        });

    }


    private void TestSpeed() {
        // A random number below 1000 gives each download its own file name, e.g. test512.bin.
        float id = (float) Math.random() * 1000;
        String url = BriberixServerUtils.getSpeedTestUrl();
        // Forced re-download makes each run fetch the file again even if one already exists at the
        // path, and up to 100 progress callbacks are requested per task.
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(GlobalContext.getInstance().getExternalCacheDir() + "/test" + (int) id + ".bin")
                .setCallbackProgressTimes(100)
                .setForceReDownload(true)
                .setListener(listener);
        // The task is registered before it starts, so completed can find and remove it.
        taskSparseArray.put(task.getId(), task);
        ClientInfo client = BriberixClientManager.getInstance().getCurrentClient();
        // Sends the current client's user name and password as an HTTP Basic Authorization header.
        task.addHeader("Authorization", Credentials.basic(client.getUserName(), client.getPassword()));
        task.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteCacheImage();
    }

    private void deleteCacheImage() {
        File out = GlobalContext.getInstance().getExternalCacheDir();
        // Deletes every file listed in the external cache directory, not only the test*.bin files
        // this screen writes.
        File[] files = new File(out + "").listFiles();
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}

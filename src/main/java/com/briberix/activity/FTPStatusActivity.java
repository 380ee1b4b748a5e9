/*
 * Shows the progress of an FTP upload from an FtpStatusBean and lets the user cancel the upload or
 * retry failed files. The bean first comes from the intent. initView reads it and finds the views,
 * and findViews then writes the bean's fields into them, so initView must run first. Later status
 * events replace the bean and call findViews again to redraw. Cancel and retry both send requests
 * to the server, and only a successful cancel closes the screen.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.FtpStatusBean;
import com.briberix.eventMessage.EventMessageFtpStatus;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.SharePreferenceUtils;

public class FTPStatusActivity extends PopupActivity {

    private TextView path;
    private TextView fileName;
    private TextView speed;
    private TextView progressInt;
    private TextView notUpload;
    private TextView done;
    private TextView fail;
    private ProgressBar progressBar;
    private Button cancel;
    private TextView reupload;

    /**
     * Read once when the activity object is created, so the shown path does not follow later
     * changes to the preference.
     */
    private String pathStr = SharePreferenceUtils.getValueFromSharedPreference("AUTO FTP PATH", "");
    private FtpStatusBean ftpStatusBean;

    public final static String FTP_STATUS_BEAN = "FTP STATUS BEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_status);
        initView();
        findViews();
    }

    private void initView() {
        ftpStatusBean = getIntent().getParcelableExtra(FTP_STATUS_BEAN);
        path = (TextView) findViewById(R.id.ftp_status_path);
        fileName = (TextView) findViewById(R.id.ftp_status_upload);
        speed = (TextView) findViewById(R.id.ftp_status_speed);
        progressInt = (TextView) findViewById(R.id.ftp_status_progress);
        notUpload = (TextView) findViewById(R.id.ftp_status_not_upload);
        done = (TextView) findViewById(R.id.ftp_status_done);
        fail = (TextView) findViewById(R.id.ftp_status_failed);
        progressBar = (ProgressBar) findViewById(R.id.ftp_status_progress_bar);
        cancel = (Button) findViewById(R.id.ftp_status_btn_cancel);
        reupload = (TextView) findViewById(R.id.ftp_status_reupload);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes only when the stop request succeeds.
                BriberixServerUtils.stopUploadFTP(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(byte[] body) {
                        super.onSuccess(body);
                        finish();
                    }
                });
            }
        });
        reupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only sends the request; this handler leaves the screen and its counts
                // unchanged.
                BriberixServerUtils.reUploadFailTask(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    private void findViews() {
        path.setText(pathStr);
        String format = getResources().getString(R.string.upload_current_file);
        String str = String.format(format, ftpStatusBean.getCurrentFile());
        fileName.setText(str);
        speed.setText(ftpStatusBean.getSpeed());
        progressInt.setText(ftpStatusBean.getProgress() + "%");
        // Files still waiting are total minus done minus failed: 10 total, 6 done and 1 failed
        // shows 3.
        notUpload.setText((ftpStatusBean.getTotal() - ftpStatusBean.getDone() - ftpStatusBean.getFailed()) + "");
        done.setText(ftpStatusBean.getDone() + "");
        fail.setText(ftpStatusBean.getFailed() + "");
        progressBar.setProgress(ftpStatusBean.getProgress());


        // Retry is enabled only when at least one file has failed.
        if (ftpStatusBean.getFailed() > 0) {
            reupload.setEnabled(true);
        } else {
            reupload.setEnabled(false);
        }
    }

    /**
     * Replaces the shown status with the bean carried by the event and redraws every field.
     */
    public void onEventMainThread(EventMessageFtpStatus ftpStatus) {
        ftpStatusBean = ftpStatus.getFtpStatusBean();
        findViews();
    }
}

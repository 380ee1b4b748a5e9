/*
 * Shows the camera's photos and videos as a paged grid and lets the user select items to delete,
 * share, save to the phone, upload to Dropbox or FTP, or print. Pages are fetched through
 * CameraMediaManager with getImages, which advances offsetPosition and feeds the adapter;
 * onLoadMore and the refresh button drive further fetches. A selection mode, toggled by doChoose,
 * swaps the title, the choose button text and the sliding bottom tool bar, while the shared
 * selection lives in CameraMediaManager. Upload and download queue progress arrives through the
 * task-manager listener callbacks, registered in onResume and removed in onStop, and drives the
 * bottom progress indicator.
 */
package com.briberix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;
import com.briberix.adapter.PhotoWallGridAdapter;
import com.briberix.adapter.PopupAdapter;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.DownloadModel;
import com.briberix.bean.UploadModel;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.manager.UploadTaskManager;
import com.briberix.util.DropboxClientFactory;
import com.briberix.util.ErrorHandler;
import com.briberix.util.FTP;
import com.briberix.util.ScreenTools;
import com.briberix.util.ShareHelper;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.util.UITools;
import com.briberix.views.ActionItem;
import com.briberix.views.ShareEntryFragment;
import com.briberix.views.TotalProgressIndicatorView;
import com.dropbox.client2.android.AndroidAuthSession;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own buttons, to the grid's load-more footer and to both transfer queues, so one
 * instance is wired into all three sources of events.
 */
public class PhotoWallActivity extends PopupActivity implements View.OnClickListener, RecyclerArrayAdapter.OnLoadMoreListener,
        DownloadTaskManager.DownloadQueueEventListener, UploadTaskManager.UploadQueueEventListener {
    private static int screenW;
    private static int screenH;
    private static final String SAVED_STATE_SELECTED_MODE = "selected_mode";
    private static final String SAVED_STATE_SELECTED_NUMBER = "selected_number";
    private static final String SAVED_STATE_SELECTED_ALL = "selected_all";
    /**
     * Page size for each fetch from the camera: 50 by default, raised to 1000 in onCreate when the
     * device type is "pro".
     */
    public int PAGE_NUMBER = 50; // 读取照片数量
    /**
     * Holds the most recent non-empty page handed to the adapter.
     */
    private List<CameraMedia> filterList;
    private ImageButton option;
    private PhotoWallGridAdapter adapter;
    private TextView title;
    private LinearLayout back;
    private FragmentManager fragmentManager;
    private EasyRecyclerView mPhotoWall;
    private TextView beginChooseButton;
    private RelativeLayout toolView;
    private LinearLayout bottom;
    private ImageButton trash;
    private ImageButton selectAllButton;
    /**
     * Mirrors whether every loaded item is selected; it picks the select-all icon and is the only
     * selection state saved across recreation.
     */
    private boolean isSelectedAll;
    /**
     * Tag shared by every show and hide of the loading dialog, so a fetch's onFinished can close
     * the dialog opened by whichever path started it.
     */
    private static final String LOADING_TAG = "photoWallLoading";
    /**
     * Offset for the next page request. It starts at 0, grows by PAGE_NUMBER per received page, is
     * reset to 0 on refresh and can be overwritten by the detail screen's result.
     */
    private int offsetPosition; // 加载偏移量
    private ImageView refreshBtn;
    private ImageView selectAll;
    private PopupWindow popupWindow;
    private PopupAdapter popupAdapter;
    private TotalProgressIndicatorView progressView;
    private GridLayoutManager layoutManager;
    /**
     * Progress dialog used only by uploadAndPrint.
     */
    UITools.DownloadDialog downloadDialog;

    private final int SAVE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media list is a shared singleton, so it is emptied first to keep items from an
        // earlier session out of this grid.
        CameraMediaManager.getInstance().clearMediaList();

        fragmentManager = getFragmentManager();
        setContentView(R.layout.photowall_activity);

        // Pro devices fetch 1000 items per page instead of 50, so one request usually covers a
        // whole card.
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            PAGE_NUMBER = 1000;
        }

        findViews();
        initViews();
        // The wait dialog is opened before branching; every branch either starts a fetch, whose
        // onFinished hides it, or hides it directly.
        UITools.showWaitDialog(getResources().getString(R.string.updating_pic),
                PhotoWallActivity.this, LOADING_TAG);

        // Nikon needs the control mode set to 0 before listing; the first page is requested only
        // from onFinish, so it runs whether or not the setting succeeded.
        if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
            BriberixServerUtils.setConfig("controlmode", 0, new BribeRixCallBack() {
                @Override
                public void onFinish() {
                    getImages(0, PAGE_NUMBER);
                }

                @Override
                public void onSuccess(byte[] responseBody) {
                }
            });
            trash.setVisibility(View.VISIBLE);
        } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon) {
            getImages(0, PAGE_NUMBER);
            trash.setVisibility(View.VISIBLE);
        } else if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
            // 如果是无遥控模式，则提示不支持
            if (!CameraManager.getInstance().isMTPMode()) {
                UITools.hideWaitDialog(LOADING_TAG);
                refreshBtn.setEnabled(false);
                refreshBtn.setAlpha(0.5f);
                updateNoMoreView();

                return;
            }
            // Sony is switched into browse mode before listing; onDestroy switches it back. Delete
            // is hidden for Sony.
            BriberixServerUtils.setBrowsemodeTrue(null);
            getImages(0, PAGE_NUMBER);

            trash.setVisibility(View.GONE);
        } else {
            UITools.hideWaitDialog(LOADING_TAG);
        }
    }

    /**
     * Binds the views and builds the select-filter popup menu and its handlers; initViews must run
     * after this because it uses these references.
     */
    private void findViews() {
        back = (LinearLayout) findViewById(R.id.layout_back);
        beginChooseButton = (TextView) findViewById(R.id.tv_choose);
        mPhotoWall = (EasyRecyclerView) findViewById(R.id.photo_wall);
        bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        title = (TextView) findViewById(R.id.tv_title);
        trash = (ImageButton) findViewById(R.id.toolTrash);
        option = (ImageButton) findViewById(R.id.toolOption);
        selectAllButton = (ImageButton) findViewById(R.id.toolInfo);
        refreshBtn = (ImageView) findViewById(R.id.btn_refresh);
        selectAll = (ImageView) findViewById(R.id.btn_select);
        toolView = (RelativeLayout) findViewById(R.id.tool_view);
        progressView = (TotalProgressIndicatorView) findViewById(R.id.progress_view);
        // Tapping the progress bar opens the manager screen for whichever queue the bar currently
        // shows.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressView.getType() == TotalProgressIndicatorView.ProgressType.TYPE_DOWNLOAD) {
                    Intent i = new Intent(PhotoWallActivity.this, DownloadManagerActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(PhotoWallActivity.this, UploadManagerActivity.class);
                    startActivity(i);
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        final View menuLayout = inflater.inflate(R.layout.top_popup, null);

        ListView popupMenu = menuLayout.findViewById(R.id.popup_lv);
        final LinearLayout popupLL = menuLayout.findViewById(R.id.popup_layout);


        popupAdapter = new PopupAdapter(this, getItemsName());
        popupMenu.setAdapter(popupAdapter);

        // The popup has a fixed 300 by 400 pixel size.
        popupWindow = new PopupWindow(menuLayout, 300, 400);
        // Consumes every touch on the popup content and dismisses only on ACTION_UP outside the
        // list container. It compares y against popupWidth and x against popupHeight and
        // popupRight, which hold popupLL's bottom, left and right edges, so a release below or to
        // either side of the menu closes it.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int popupWidth = popupLL.getBottom();
                int popupHeight = popupLL.getLeft();
                int popupRight = popupLL.getRight();

                int y = (int) event.getY();
                int x = (int) event.getX();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((y > popupWidth || x < popupHeight || x > popupRight)) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });

        // Each filter first clears all selections, so the result holds only items matching the
        // chosen filter rather than adding to an earlier choice.
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedAllData(false);

                // Position 0 selects items not yet uploaded, position 1 only the not-uploaded
                // JPGs, following the order built in getItemsName.
                switch (position) {
                    case 0:
                        adapter.selectedNotUploadData(CameraMediaManager.getInstance().getCameraMedias());
                        break;
                    case 1:
                        adapter.selectedNotUploadJpg(CameraMediaManager.getInstance().getCameraMedias());
                        break;
                }
                // Slides the tool bar in only if it is not already shown, so re-filtering while
                // selecting does not replay the animation.
                if (toolView.getVisibility() != View.VISIBLE) {
                    setBottomBarVisible(false);
                }
                setBottomProgressVisible(false);

                beginChooseButton.setText(getResources().getString(R.string.cancel_str));
                // After a filter the screen is always in selection mode, whatever mode it was in
                // before.
                adapter.setSelectedState(true);
                updateBottomItemState();
                updateToSelectedTitle();
                popupWindow.dismiss();

            }
        });
    }

    /**
     * Wires the click handlers, creates the adapter over the manager's media list and picks the
     * grid width from the current orientation.
     */
    private void initViews() {
        selectAllButton.setImageResource(R.drawable.selected_none);
        selectAllButton.setOnClickListener(this);

        back.setOnClickListener(this);
        beginChooseButton.setOnClickListener(this);

        trash.setOnClickListener(this);
        option.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        toolView.setVisibility(View.GONE);

        adapter = new PhotoWallGridAdapter(this, CameraMediaManager.getInstance().getCameraMedias());
        // Automatic notifications are off, so every data change in this class is followed by an
        // explicit notify call.
        adapter.setNotifyOnChange(false);

        // Landscape uses 6 columns and portrait 4; the span lookup from the adapter lets footer
        // rows span the full width.
        if (ScreenTools.isLandScape(PhotoWallActivity.this)) {
            layoutManager = new GridLayoutManager(this, 6);
            layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(6));
            mPhotoWall.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(4));
            mPhotoWall.setLayoutManager(layoutManager);
        }

        mPhotoWall.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles that item, refreshes only its cell, then
                // recomputes the title, the select-all flag and the tool button states, in that
                // order, so the icon reflects the new flag.
                if (adapter.isSelectedState()) {
                    CameraMedia media = adapter.getItem(position);
                    media.setSelected(!media.isSelected());
                    adapter.notifyItemChanged(position);

                    updateToSelectedTitle();
                    checkIsSelectedAllItem();
                    updateBottomItemState();
                    selectAllButton.setImageResource(isSelectedAll ? R.drawable.selected_none : R.drawable.selected_all);
                } else {
                    // 加载照片期间刷新按钮不可用，此时不进入详情页
                    if (!refreshBtn.isEnabled()) {
                        return;
                    }
                    // The detail screen gets the tapped position and current offset, and returns
                    // an updated offset under request code 201.
                    Intent intent = new Intent(PhotoWallActivity.this, PhotoDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("offset", offsetPosition);
                    intent.putExtra("shotAndDisplay", false);
                    startActivityForResult(intent, 201);
                }
            }
        });

        updateProgressView();
        // Enables the load-more footer; onLoadMore on this activity fetches the next page.
        adapter.setMore(R.layout.layout_load_more, this);
    }

    /**
     * Delete and options are enabled only with at least one selected item and are dimmed to half
     * opacity otherwise.
     */
    private void updateBottomItemState() {
        boolean canChoose = CameraMediaManager.getInstance().getSelectedMedias().size() > 0;
        option.setAlpha(canChoose ? 1f : 0.5f);
        trash.setAlpha(canChoose ? 1f : 0.5f);
        option.setEnabled(canChoose);
        trash.setEnabled(canChoose);
    }

    /**
     * Builds the title from the selected photo and video counts. Examples: 1 photo gives the
     * selected label, "1" and the singular unit; 3 photos give "3" with the plural unit; 2 photos
     * plus 1 video give a total of 3 with the mixed label; nothing selected shows the plain select
     * prompt.
     */
    private void updateToSelectedTitle() {
        int selectedPhotoNum = CameraMediaManager.getInstance().getSelectedPhotos().size();
        int selectedVideoNum = CameraMediaManager.getInstance().getSelectedVideos().size();
        int total = selectedPhotoNum + selectedVideoNum;
        if (selectedPhotoNum == 1 && selectedVideoNum == 0) {
            title.setText(
                    getResources().getString(R.string.wall_selected) + " " + selectedPhotoNum + " " + getResources().getString(R.string.clock_one_number));
        } else if (selectedPhotoNum > 1 && selectedVideoNum == 0) {
            title.setText(
                    getResources().getString(R.string.wall_selected) + " " + selectedPhotoNum + " " + getResources().getString(R.string.clock_number));
        } else if (selectedVideoNum == 1 && selectedPhotoNum == 0) {
            title.setText(
                    selectedVideoNum + " " + getResources().getString(R.string.wall_selected_video));
        } else if (selectedVideoNum > 1 && selectedPhotoNum == 0) {
            title.setText(
                    selectedVideoNum + " " + getResources().getString(R.string.wall_selected_videos));
        } else if (selectedVideoNum > 0 && selectedPhotoNum > 0) {
            title.setText(
                    getResources().getString(R.string.wall_selected) + " " + total + " "
                            + getResources().getString(R.string.wall_one)
            );
        } else {
            title.setText(getResources().getString(R.string.wall_select));
        }
    }


    @Override
    public void onClick(final View view) {
        // Any button press closes the filter popup first, so it never stays open over a following
        // action.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (view == back) {
            // Leaving is immediate only when both queues have no active task; otherwise the user
            // must confirm.
            if (DownloadTaskManager.getImpl().getActiveCount() <= 0
                    && UploadTaskManager.getImpl().getActiveCount() <= 0) {
                finish();
            } else {
                showExitConfirm();
            }
        } else if (view == beginChooseButton) {
            doChoose();
        } else if (view == trash) {
            // Delete with no selection shows a notice instead of a confirmation.
            if (CameraMediaManager.getInstance().getSelectedMedias().size() == 0) {
                showSimpleDialog(null, getResources().getString(R.string.wall_no_delete_image));
            } else {
                showDeleteDialog();
            }
        } else if (view == option) {
            doOptions();
        } else if (view == selectAllButton) {
            // Toggles select-all; the icon shows selected_none while everything is selected and
            // selected_all otherwise.
            isSelectedAll = !isSelectedAll;
            adapter.selectedAllData(isSelectedAll);
            selectAllButton.setImageResource(isSelectedAll ? R.drawable.selected_none : R.drawable.selected_all);
            updateToSelectedTitle();
            updateBottomItemState();
        } else if (view == refreshBtn) {
            // Refresh does nothing for Fuji cameras. Otherwise it re-arms the footer, empties the
            // shared list, rewinds the offset to 0 and fetches the first page again.
            if (!CameraManager.getInstance().isFujiCamera()) {
                UITools.showWaitDialog(getResources().getString(R.string.updating_pic), PhotoWallActivity.this, LOADING_TAG);
                adapter.setMore(R.layout.layout_load_more, this);
                CameraMediaManager.getInstance().clearMediaList();
                offsetPosition = 0;
                getImages(offsetPosition, PAGE_NUMBER);
                // A refresh also leaves selection mode, since the reloaded items carry no
                // selection.
                if (adapter.isSelectedState()) {
                    doChoose();
                }
            }

        } else if (view == selectAll) {
            // The filter popup opens as a drop-down under this button only on API 19 and above; on
            // older versions the tap does nothing.
            if (!popupWindow.isShowing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int gravity = Gravity.CENTER;
                    popupWindow.showAsDropDown(view, gravity, 0, 0);
                }
            }
        }
    }

    /**
     * Item order here must match the positions handled in the popup item click listener.
     */
    private ArrayList<String> getItemsName() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.select_images_not_upload));
        list.add(getResources().getString(R.string.select_JPG_not_upload));

        return list;
    }

    /**
     * Builds the actions sheet for the current selection, enabling each action by the state of the
     * transfer queues, the connection mode and the kinds of media selected.
     */
    private void doOptions() {
        // A blank preference counts as standard (JPEG-sized) download; otherwise only the value
        // AUTO_DOWNLOAD_JPEG selects it.
        boolean isStandard = false;
        // 是否自动下载Jpeg尺寸的照片,首次加载取决于JPEG
        String value = SharePreferenceUtils.getValueFromSharedPreference("AUTO_VIEW_AUTO_DOWNLOAD", "");
        if (value.isEmpty()) {
            isStandard = true;
        } else {
            isStandard = value.equalsIgnoreCase("AUTO_DOWNLOAD_JPEG");
        }
        final PhotoOptionDialog dialog = new PhotoOptionDialog();
        // 保存的数据
        final List<CameraMedia> selectedMedias = CameraMediaManager.getInstance().getSelectedMedias();
        final List<CameraMedia> selectedPhotos = CameraMediaManager.getInstance().getSelectedPhotos();
        final List<CameraMedia> selectedVideos = CameraMediaManager.getInstance().getSelectedVideos();
        final boolean includePlayList = CameraMediaManager.getInstance().isSelectedCR3();

        ActionItem shareItem = new ActionItem(getString(R.string.global_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToWeChat(selectedPhotos);
            }
        });
        // Share is allowed only when no transfer is running and exactly one photo and no video are
        // selected. The options button needs at least one selection, so the list passed to
        // shareToWeChat then holds one photo.
        if (DownloadTaskManager.getImpl().getActiveCount() > 0 || UploadTaskManager.getImpl().getActiveCount() > 0
                || selectedMedias.size() > 1 || selectedVideos.size() > 0) {
            shareItem.setEnable(false);
        }
        dialog.addActionItem(shareItem);

        ActionItem actSDCardItem = new ActionItem(getString(R.string.setting_pic_save_sd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                savePicAsStandard(selectedPhotos);
            }
        });
        // Saving at standard size is blocked while uploading, and when videos or CR3 files are
        // selected.
        if (UploadTaskManager.getImpl().getActiveCount() > 0 || selectedVideos.size() > 0 || includePlayList) {
            actSDCardItem.setEnable(false);
        }
        dialog.addActionItem(actSDCardItem);

        // The label changes to the generic items label when videos are in the selection; the
        // action itself saves every selected medium at original size.
        ActionItem actOriginItem = new ActionItem(
                getString(selectedVideos.size() > 0 ? R.string.setting_save_items : R.string.setting_save_original),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        savePicAsOriginal(selectedMedias);
                    }
                });
        // Saving originals is blocked only while an upload is running.
        actOriginItem.setEnable(UploadTaskManager.getImpl().getActiveCount() == 0);
        dialog.addActionItem(actOriginItem);

        // Copied to a final local so the listener below can capture it.
        final boolean finalIsStandard = isStandard;
        ActionItem dropboxItem = new ActionItem(getString(R.string.setting_upload_drop_box), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With no stored token the user is sent to set up Dropbox first and nothing is
                // queued.
                if (SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null) == null) {
                    Intent intent = new Intent(PhotoWallActivity.this, SettingDropboxFolderActivity.class);
                    startActivity(intent);
                } else {
                    DropboxClientFactory.init(SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null));
                    // If the preference is set, both queues are emptied before the new uploads are
                    // added.
                    if (UploadTaskManager.getImpl().isDropboxClearBeforeUpload()) {
                        UploadTaskManager.getImpl().clearAllTask();
                        DownloadTaskManager.getImpl().clearAllTask();
                    }
                    for (CameraMedia media : selectedMedias) {
                        UploadTaskManager.getImpl().addTaskWithCameraMediaViaDropbox(media, finalIsStandard, false);
                    }
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setType(TotalProgressIndicatorView.ProgressType.TYPE_UPLOAD);
                    // intoBrowseModel already leaves selection mode, so the doChoose below acts
                    // only on the no-token path.
                    intoBrowseModel();
                }
                if (adapter.isSelectedState()) {
                    doChoose();
                }
            }
        });
        // Dropbox upload is blocked while downloading, in AP mode, or while an FTP or DNP upload
        // is running.
        dropboxItem.setEnable(
                DownloadTaskManager.getImpl().getActiveCount() == 0 &&
                        !CameraManager.getInstance().isApMode() &&
                        !UploadTaskManager.getImpl().isFtpUploading() &&
                        !UploadTaskManager.getImpl().isDNPUploading());
        dialog.addActionItem(dropboxItem);

        ActionItem ftpItem = new ActionItem(getString(R.string.upload_auto_upload_ftp_only), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // FTP upload sends the media paths to the device and returns to browsing without
                // showing the progress bar.
                List<String> mediaNamesList = new ArrayList<String>();
                for (CameraMedia media : selectedMedias) {
                    mediaNamesList.add(media.getMediaPath());
                }
                BriberixServerUtils.ftpAddFile(mediaNamesList, null);
                intoBrowseModel();
            }
        });

        // FTP is enabled only when no Dropbox or DNP upload or download is running and the camera
        // is not in AP mode.
        ftpItem.setEnable(UploadTaskManager.getImpl().isDropboxUploading() ||
                UploadTaskManager.getImpl().isDNPUploading() || DownloadTaskManager.getImpl().getActiveCount() != 0 ||
                CameraManager.getInstance().isApMode() ? false : true);

        // The FTP action is offered only on "pro" devices.
        if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
            dialog.addActionItem(ftpItem);
        }

        ActionItem dNPItem = new ActionItem(getString(R.string.setting_pic_print), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The clear-before-print preference empties both queues before printer detection.
                if (UploadTaskManager.getImpl().isDNPClearBeforeUpload()) {
                    UploadTaskManager.getImpl().clearAllTask();
                    DownloadTaskManager.getImpl().clearAllTask();
                }
                try {
                    BriberixServerUtils.getWpsPrinterInfo(new BribeRixCallBack() {
                        @Override
                        public void onSuccess(byte[] responseBody) {
                            super.onSuccess(responseBody);
                            // A response with a body means a DNP printer answered, and each
                            // selected photo is queued for printing; an empty response shows the
                            // not-a-printer warning.
                            if (responseBody != null) {
                                for (CameraMedia media : selectedPhotos) {
                                    UploadTaskManager.getImpl().addTaskWithCameraMediaViaDNP(media, false, false);
                                }
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setType(TotalProgressIndicatorView.ProgressType.TYPE_UPLOAD);
                            } else {
                                showWarnPrompt(getString(R.string.not_a_NDP_printer_wifi));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] responseBody) {
                            super.onFailure(statusCode, responseBody);
                            // A failed query also clears the camera manager's DNP flag before
                            // warning.
                            CameraManager.getInstance().setDNP(false);
                            showWarnPrompt(getString(R.string.not_a_NDP_printer_wifi));
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (Exception e) {
                    System.out.print("DNP EXCEPTION : !!!!" + e);
                }
            }
        });
        // Printing is blocked during Dropbox or FTP upload, while downloading, in AP mode, or when
        // any video is selected.
        if ((UploadTaskManager.getImpl().isDropboxUploading() ||
                UploadTaskManager.getImpl().isFtpUploading() ||
                DownloadTaskManager.getImpl().getActiveCount() != 0 || CameraManager.getInstance().isApMode()) || selectedVideos.size() > 0 ? true : false) {
            dNPItem.setEnable(false);
        }
        dialog.addActionItem(dNPItem);

        dialog.show(getSupportFragmentManager(), "option_dialog");
    }

    /**
     * Returns to browsing after an upload starts: same steps as the leave branch of doChoose,
     * without recomputing the select-all flag.
     */
    private void intoBrowseModel() {
        setBottomBarVisible(true);
        setBottomProgressVisible(true);
        beginChooseButton.setText(getResources().getString(R.string.selected_str));
        adapter.selectedAllData(false);
        adapter.setSelectedState(false);
        title.setText(getString(R.string.main_browse_photos));
    }

    /**
     * Toggles between browse and selection mode. Leaving clears every selection and restores the
     * browse title; entering hides the tool bar and progress bar, sets the title from the current
     * selection and updates the tool buttons.
     */
    private void doChoose() {
        if (adapter.isSelectedState()) {
            setBottomBarVisible(true);
            setBottomProgressVisible(true);
            beginChooseButton.setText(getResources().getString(R.string.selected_str));
            adapter.selectedAllData(false);
            adapter.setSelectedState(false);
            title.setText(getString(R.string.main_browse_photos));
        } else {
            setBottomBarVisible(false);
            setBottomProgressVisible(false);
            beginChooseButton.setText(getResources().getString(R.string.cancel_str));
            updateToSelectedTitle();
            adapter.setSelectedState(true);
            updateBottomItemState();
        }
        // Runs after either branch so the select-all icon matches the selection just cleared or
        // kept.
        checkIsSelectedAllItem();
    }

    /**
     * A true argument slides the tool bar down by its own height, out of view; false slides it up
     * from that offset to 0. The view is made visible when the animation starts, since it starts
     * GONE in initViews.
     */
    private void setBottomBarVisible(boolean isToRestore) {
        ObjectAnimator objectAnimator;
        if (isToRestore) {
            objectAnimator = ObjectAnimator.ofFloat(toolView, "translationY", 0, toolView.getHeight());
        } else {
            objectAnimator = ObjectAnimator.ofFloat(toolView, "translationY", toolView.getHeight(), 0);
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                toolView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }


    /**
     * Same 300 ms slide for the progress bar, using the tool bar's height as the distance so both
     * bars move together; visibility is left unchanged.
     */
    private void setBottomProgressVisible(boolean isToRestore) {
        ObjectAnimator objectAnimator;
        if (isToRestore) {
            objectAnimator = ObjectAnimator.ofFloat(progressView, "translationY", 0, toolView.getHeight());
        } else {
            objectAnimator = ObjectAnimator.ofFloat(progressView, "translationY", toolView.getHeight(), 0);
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.delete_selected_image));
        builder.setNegativeButton(getResources().getString(R.string.delete_image_cancel), null);
        // On confirm, deletes the current selection and shows a wait dialog that
        // deletePhotoCallBack closes when the whole queue has finished.
        builder.setPositiveButton(getResources().getString(R.string.delete_image_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        UITools.showWaitDialog(null, PhotoWallActivity.this);
                        CameraMediaManager.getInstance().deleteMedias(
                                CameraMediaManager.getInstance().getSelectedMedias(), deletePhotoCallBack);
                    }
                });
        builder.show();
    }

    /**
     * Either argument may be null, in which case that part of the dialog is left out.
     */
    public void showSimpleDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) builder.setTitle(title);
        if (msg != null) builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.briberix_update_updatebtn), null)
                .show();
    }

    private void showExitConfirm() {
        // Sony in controller mode exits without asking.
        if (CameraManager.getInstance().isSonyInControllerMode()) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message names the queue the progress bar is showing; confirming clears download
            // tasks and their observers before closing.
            boolean isUpload = (progressView.getType() == TotalProgressIndicatorView.ProgressType.TYPE_UPLOAD);
            builder.setMessage(isUpload ? R.string.upload_manager_clear_all : R.string.download_manager_clear_all);
            builder.setPositiveButton(R.string.global_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            DownloadTaskManager.getImpl().clearAllTaskAndObserver();
                            finish();
                        }
                    }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back leaves selection mode first; only in browse mode does it act like the back button,
        // including the exit confirmation.
        if (adapter.isSelectedState()) {
            doChoose();
        } else {
            back.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared media list and detaches from both queues, so no callback reaches a
        // destroyed screen.
        CameraMediaManager.getInstance().clearMediaList();
        UploadTaskManager.getImpl().removeEventListener(this);
        DownloadTaskManager.getImpl().removeEventListener(this);
        // 退出浏览模式
        // 只有索尼这款才需要切换浏览模式
        if (CameraManager.getInstance().isMTPMode()
                && CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony) {
            // Undoes the browse mode set in onCreate for Sony in MTP mode.
            BriberixServerUtils.setBrowsemodeFalse(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached on every resume and removed in onStop, so progress events are
        // handled only while the screen is visible.
        DownloadTaskManager.getImpl().addEventListener(this);
        UploadTaskManager.getImpl().addEventListener(this);
        // After a successful Dropbox sign-in, the token is stored before the authentication is
        // finished.
        if (UploadTaskManager.getImpl().getDropBoxAPI() != null && ((AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession()).authenticationSuccessful()) {
            SharePreferenceUtils.saveToSharedPreference("DROP_BOX_TOKEN", ((AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession()).getOAuth2AccessToken());
            ((AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession()).finishAuthentication();
        }
    }

    /**
     * Upload takes priority: when both queues have tasks, the bar shows upload progress.
     */
    private void updateProgressView() {
        if (isUploadActive()) {
            progressView.setType(TotalProgressIndicatorView.ProgressType.TYPE_UPLOAD);
            progressView.setVisibility(View.VISIBLE);
        } else if (isDownloadActive()) {
            progressView.setType(TotalProgressIndicatorView.ProgressType.TYPE_DOWNLOAD);
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private boolean isUploadActive() {
        return UploadTaskManager.getImpl().hasTask();
    }

    private boolean isDownloadActive() {
        return DownloadTaskManager.getImpl().hasTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadTaskManager.getImpl().removeEventListener(this);
        UploadTaskManager.getImpl().removeEventListener(this);
    }

    /**
     * Handles the return from the detail screen, which may have changed the shared media list and
     * the paging offset.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (adapter != null) {
                // Keeps the current offset when the result carries none.
                offsetPosition = data.getIntExtra("offset", offsetPosition);
                updateNoMoreView();
                // The manager's list is copied before the adapter is cleared and the copy
                // re-added; if the adapter holds that same list instance, clearing first would
                // leave nothing to re-add.
                List<CameraMedia> medias = new ArrayList<>(CameraMediaManager.getInstance().getCameraMedias());
                adapter.clear();

                adapter.addAll(medias);
                updateBeginChooseButton();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Prints the given photos through the DNP path on a worker thread and shows a progress dialog.
     */
    private void uploadAndPrint(final List<CameraMedia> selectedList) {
        downloadDialog = UITools.DownloadDialog.getInstance(0);
        downloadDialog.show(getSupportFragmentManager(), "upload_dialog");

        downloadDialog.setListener(new UITools.DownloadDialog.DownloadActionCallBack() {
            @Override
            public void onDownloadWasCanceled() {
            }
        });
        // Counters are reset before the worker starts, since its progress callbacks read and
        // change them on the UI thread.
        finishedUpload = 0;
        uploadTaskCount = selectedList.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraMediaManager.getInstance().printPhotoListWithDNP(selectedList, new FTP.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(final String currentStep, final long uploadSize, final File file) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (file != null) {
                                        // Progress is the current file's share of one task slot
                                        // plus the share already finished. Example: 2 tasks, none
                                        // finished, 500 of 1000 bytes sent gives 500/1000*100/2 =
                                        // 25, plus 0, so 25.
                                        int currentProgress = (int) ((int) uploadSize * 1.0f / ((int) file.length() * 1.0f) * 100.0f / uploadTaskCount) + (int) (finishedUpload * 1.0f / (uploadTaskCount * 1.0f) * 100.0f);
                                        downloadDialog.updateDownloadProgress(currentProgress, String.format(getString(R.string.upload_dialog_tip), finishedUpload + 1, selectedList.size()));
                                    }

                                    // Either of the two result step labels ends one file,
                                    // advancing the finished count; once it equals the list size
                                    // the dialog closes and a completion notice is shown.
                                    if (currentStep.equalsIgnoreCase("ftp文件上传失败") || currentStep.equalsIgnoreCase("ftp文件上传成功")) {
                                        finishedUpload++;
                                        uploadTaskCount--;
                                        if (finishedUpload == selectedList.size()) {
                                            downloadDialog.dismiss();
                                            UITools.showSimpleDialog(null, getString(R.string.upload_dialog_finish), getSupportFragmentManager());
                                        }
                                    }
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Selection mode is left right away, without waiting for printing to finish.
        if (adapter.isSelectedState()) {
            doChoose();
        }
    }


    private void savePicAsOriginal(List<CameraMedia> mediaList) {
        downloadPictureList(mediaList, false, false);
    }

    private void savePicAsStandard(List<CameraMedia> mediaList) {
        downloadPictureList(mediaList, true, false);
    }

    /**
     * Clears upload tasks other than downloads, queues every medium for download at the requested
     * size and shows the download progress bar. isSaveToDisk is not read here.
     */
    private void downloadPictureList(List<CameraMedia> mediaList, boolean isStandard, boolean isSaveToDisk) {
        UploadTaskManager.getImpl().clearAllTaskExceptDownload();
        DownloadTaskManager impl = DownloadTaskManager.getImpl();
        for (CameraMedia media : mediaList) {
            impl.addTaskWithCameraMedia(media, isStandard);
        }

        progressView.setVisibility(View.VISIBLE);
        progressView.setType(TotalProgressIndicatorView.ProgressType.TYPE_DOWNLOAD);

        if (adapter.isSelectedState()) {
            doChoose();
        }
    }

    /**
     * Receives per-item delete results and the end of the delete queue.
     */
    PhotoWallActivity.DeletePhotoCallBack deletePhotoCallBack = new PhotoWallActivity.DeletePhotoCallBack() {
        ArrayList<CameraMedia> succeedList = new ArrayList<>();
        ArrayList<CameraMedia> failureList = new ArrayList<>();

        @Override
        public void onDeleteItemSucceed(CameraMedia media) {
            succeedList.add(media);
            // One fewer item is on the camera for each successful delete.
            offsetPosition--; // 刷新之前先递减偏移量
        }

        @Override
        public void onDeleteItemFailed(CameraMedia media) {
            failureList.add(media);
        }

        // The result lists are emptied so the next delete run starts fresh; the screen then leaves
        // selection mode and reloads through the refresh button, which rewinds the offset to 0
        // except on Fuji cameras.
        @Override
        public void onDeleteTaskQueueFinished() {
            UITools.hideWaitDialog();
            succeedList.clear();
            failureList.clear();
            if (adapter.isSelectedState()) {
                doChoose();
            }

            refreshBtn.performClick();
        }
    };


    /**
     * Pauses active downloads so the single photo downloads at once; both completion and error
     * resume them and close the wait dialog.
     */
    private void shareToWeChat(List<CameraMedia> selectedPhotos) {
        UITools.showWaitDialog(null, this);
        DownloadTaskManager.getImpl().pauseAllActiveDownload();
        // 只发送单个
        CameraMediaManager.getInstance().downloadMediaToLocal(selectedPhotos.get(0), true, new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask baseDownloadTask, int i, int i2) {

            }

            @Override
            protected void progress(BaseDownloadTask baseDownloadTask, int i, int i2) {

            }

            @Override
            protected void completed(BaseDownloadTask baseDownloadTask) {
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                // The share sheet gets the local file the download task wrote.
                showShareFragment(new File(baseDownloadTask.getPath()));
                UITools.hideWaitDialog();
            }

            @Override
            protected void paused(BaseDownloadTask baseDownloadTask, int i, int i2) {

            }

            @Override
            protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                DownloadTaskManager.getImpl().continueAllActiveDownload();
                UITools.hideWaitDialog();
            }

            @Override
            protected void warn(BaseDownloadTask baseDownloadTask) {

            }
        });
    }

    /**
     * Contract for a page fetch: onReceived or onFailed delivers the outcome, and onFinished is
     * where getImages closes the loading dialog and re-enables refresh.
     */
    public interface ReceivePhotoCallBack {
        void onFailed();

        void onReceived(List<CameraMedia> medias);

        void onFinished();
    }

    /**
     * Contract for a batch delete: one call per item, then a single call when the queue is done.
     */
    public interface DeletePhotoCallBack {
        void onDeleteItemSucceed(CameraMedia media);

        void onDeleteItemFailed(CameraMedia media);

        void onDeleteTaskQueueFinished();
    }

    /**
     * Passes each download progress event to the bar. When soFarBytes equals totalBytes, including
     * 0 of 0, the queue matching the bar's type is cleared and the bar slides out 2 seconds later.
     */
    @Override
    public void progressUpdated(DownloadModel model, int what, int soFarBytes, int ex, int totalBytes) {
        progressView.updateProgress(model, what, soFarBytes, ex, totalBytes);
        if (soFarBytes == totalBytes) {
            // 下载完成
            if (progressView.getType() == TotalProgressIndicatorView.ProgressType.TYPE_DOWNLOAD) {
                DownloadTaskManager.getImpl().clearAllTask();
            } else {
                UploadTaskManager.getImpl().clearAllTask();
            }

            progressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(PhotoWallActivity.this, R.anim.anim_action_sheet_bottom_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    progressView.startAnimation(animation);
                }
            }, 2000);
        }
    }

    @Override
    public void taskStatusChanged(DownloadModel model) {

    }

    /**
     * Same handling for upload progress; the queue cleared is still chosen by the bar's type, not
     * by the event source.
     */
    @Override
    public void progressUpdated(UploadModel model, int what, int soFarBytes, int ex, int totalBytes) {
        progressView.updateProgress(model, what, soFarBytes, ex, totalBytes);
        if (soFarBytes == totalBytes) {
            // 传输完成
            if (progressView.getType() == TotalProgressIndicatorView.ProgressType.TYPE_DOWNLOAD) {
                DownloadTaskManager.getImpl().clearAllTask();
            } else {
                UploadTaskManager.getImpl().clearAllTask();
            }

            progressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(PhotoWallActivity.this, R.anim.anim_action_sheet_bottom_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    progressView.startAnimation(animation);
                }
            }, 2000);
        }
    }

    @Override
    public void taskStatusChanged(UploadModel model) {

    }

    /**
     * Progress counters for uploadAndPrint; uploadTaskCount is the divisor in its progress
     * formula.
     */
    int finishedUpload = 0;
    int uploadTaskCount = 0;

    /**
     * Requests limitSize items from offset; the callbacks run on the thread CameraMediaManager
     * uses to deliver them and touch views directly.
     */
    public void getImages(final int offset, final int limitSize) {
        CameraMediaManager.getInstance().receiveMediasFromServer(offset, limitSize, new ReceivePhotoCallBack() {
            @Override
            public void onFailed() {
                showWarnPrompt(getString(R.string.error_list_files_io_error));
            }

            @Override
            public void onReceived(List<CameraMedia> medias) {

                // Offset 0 means a first page or a refresh, so the old grid content is dropped
                // before the new items are added.
                if (offsetPosition == 0) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                // Advances by the page size, not by the number received. Example: with PAGE_NUMBER
                // 50, three pages move the offset 0, 50, 100, 150.
                offsetPosition = offsetPosition + PAGE_NUMBER; // 偏移量增加读取照片的数量

                // The footer is rebuilt with the current total before the adapter decides whether
                // to show it.
                updateNoMoreView();

                if (!medias.isEmpty()) {
                    filterList = medias;
                    if (filterList.isEmpty()) {
                        adapter.resumeMore();
                        return;
                    }
                    adapter.addAll(filterList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page ends paging, so the adapter shows the no-more footer set just
                    // above.
                    adapter.stopMore();
                }

                // Runs only after a non-empty or empty page is handled, keeping the choose button
                // and select-all icon consistent with the new list.
                updateBeginChooseButton();
                checkIsSelectedAllItem();
            }

            @Override
            public void onFinished() {
                // Called after either outcome, so the dialog and the refresh button are always
                // restored when a fetch ends.
                UITools.hideWaitDialog(LOADING_TAG);
                refreshBtn.setEnabled(true);
                refreshBtn.setAlpha(1f);
            }
        });
    }

    /**
     * Selection mode can be entered only when the grid has at least one item.
     */
    private void updateBeginChooseButton() {
        beginChooseButton.setEnabled(adapter.getCount() > 0);
    }

    /**
     * Builds a new no-more footer each call from the load-more layout with its spinner hidden. Its
     * text is the no-photo message for an empty list, otherwise the count with the unit, such as
     * "57" plus the photo unit.
     */
    private void updateNoMoreView() {
        View view = getLayoutInflater().inflate(R.layout.layout_load_more, null);
        TextView textView = (TextView) view.findViewById(R.id.load_more_title);
        ProgressBar progressBar = view.findViewById(R.id.bottom_progress_bar);
        progressBar.setVisibility(View.GONE);
        int size = CameraMediaManager.getInstance().getCameraMedias().size();
        if (size == 0) {
            textView.setText(getString(R.string.info_no_photo));//无图片显示
        } else {
            textView.setText(size + " " + getString(R.string.clock_number));//57张照片
        }
        adapter.setNoMore(view);
    }

    private void checkIsSelectedAllItem() {
        // Compares counts only. With nothing loaded, 0 equals 0, so the flag is true.
        isSelectedAll = (CameraMediaManager.getInstance().getCameraMedias().size() == CameraMediaManager.getInstance().getSelectedMedias().size());
        selectAllButton.setImageResource(isSelectedAll ? R.drawable.selected_none : R.drawable.selected_all);
    }

    private void showShareFragment(final File sharedFile) {
        ShareEntryFragment fragment = new ShareEntryFragment();
        fragment.show(getSupportFragmentManager(), "share_entry");
        fragment.setListener(new ShareEntryFragment.EntryEventClickedListener() {
            @Override
            public void onWeChatSessionClicked() {
                ShareHelper.shareTicketToWXSession(sharedFile);
            }

            @Override
            public void onWeChatCircleClicked() {
                ShareHelper.shareTicketToWXTimeLine(sharedFile);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the select-all flag is saved; the grid is refilled from the shared manager list.
        outState.putBoolean(SAVED_STATE_SELECTED_ALL, isSelectedAll);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The icon is set here because onCreate has already drawn it from the default flag.
        isSelectedAll = savedInstanceState.getBoolean(SAVED_STATE_SELECTED_ALL);
        selectAllButton.setImageResource(isSelectedAll ? R.drawable.selected_none : R.drawable.selected_all);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid for the new orientation, with 6 columns in landscape and 4 otherwise.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
            layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(6));
            mPhotoWall.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(4));
            mPhotoWall.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onLoadMore() {
        // Fetches from the current offset; refresh stays disabled and dimmed until this fetch's
        // onFinished.
        getImages(offsetPosition, PAGE_NUMBER);
        refreshBtn.setEnabled(false);
        refreshBtn.setAlpha(0.5f);
    }

    private void showWarnPrompt(String message) {
        ErrorHandler.showWarnPrompt(this, findViewById(R.id.layout_title), message);
    }

    /**
     * On return to the screen the progress bar is re-evaluated, since listeners were detached
     * while stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        updateProgressView();
        // If the shared list was emptied while away, the grid is reloaded from offset 0 the same
        // way refresh does it.
        if (CameraMediaManager.getInstance().getCameraMedias().size() == 0) {
            UITools.showWaitDialog(getResources().getString(R.string.updating_pic), PhotoWallActivity.this, LOADING_TAG);
            adapter.setMore(R.layout.layout_load_more, this);
            CameraMediaManager.getInstance().clearMediaList();
            offsetPosition = 0;
            getImages(offsetPosition, PAGE_NUMBER);
        }

        String accessToken = null;

        if (UploadTaskManager.getImpl().getDropBoxAPI() != null) {
            AndroidAuthSession session = (AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession();
            if (session != null) {
                // Failures to finish authentication are ignored and leave accessToken null.
                try {
                    session.finishAuthentication();
                    accessToken = session.getOAuth2AccessToken();
                } catch (Exception e) {

                }
            }

            // When a token was obtained now or one is already stored, the session's current token
            // is saved again and the Dropbox switch preference is set.
            if (accessToken != null || (SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null)) != null) {
                saveDropboxToken(((AndroidAuthSession) UploadTaskManager.getImpl().getDropBoxAPI().getSession()).getOAuth2AccessToken());
                SharePreferenceUtils.saveToSharedPreference("IS_DROPBOX_SWITCH_OPEN", "IS DROPBOX UPLOAD CHECK");
            }

        }

    }

    private void saveDropboxToken(String accessToken) {
        SharePreferenceUtils.saveToSharedPreference("DROP_BOX_TOKEN", accessToken);
    }

}

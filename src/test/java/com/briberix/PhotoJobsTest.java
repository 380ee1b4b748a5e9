/*
 * Drives the app's photo wall, photo detail screen, receive mode, download and upload queues,
 * sharing and printing under Robolectric, against the device reachable at DEVICE_IP through the
 * fields and helpers inherited from DeviceTest (device, waitFor, click, started, settle). Each
 * test asks the device for a new photo over HTTP, opens screens from the main screen, acts through
 * select and option, then polls with waitFor until the bytes arrive on the phone, the FTP home,
 * the printer or the Dropbox server. The printer and FTP servers are started once in startServers
 * and kept in static fields across tests. Dropbox is started only inside its own test and stopped
 * in that test's finally. Before each test the download service is created and storage space
 * registered; after each, the teardown waits for the downloader and both task managers to drain,
 * then clears their queues.
 */
package com.briberix;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.AutoViewActivity;
import com.briberix.activity.DownloadManagerActivity;
import com.briberix.activity.PhotoDetailActivity;
import com.briberix.activity.PhotoOptionDialog;
import android.view.ViewGroup;
import com.briberix.activity.PhotoWallActivity;
import com.briberix.activity.ToolPopActivity;
import com.briberix.activity.UploadManagerActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import com.briberix.adapter.PhotoWallGridAdapter;
import com.briberix.bean.CameraMedia;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.DownloadTaskManager;
import com.briberix.util.ImageUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.SaveNewPhotoPromptView;
import devicestub.DnpPrinter;
import devicestub.DropboxStandIn;
import com.briberix.activity.SettingDropboxFolderActivity;
import com.dropbox.client2.android.AndroidAuthSession;
import org.robolectric.android.controller.ActivityController;
import com.briberix.views.ShareEntryFragment;
import com.briberix.manager.UploadTaskManager;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19 to 24: the photo wall, the detail screen, receive mode, downloads, uploads, sharing.
 */
public class PhotoJobsTest extends DeviceTest {

    @Before
    public void hostStartsDownloadService() {
        // Android starts FileDownloader's service in the app's process when the app asks for it;
        // under Robolectric the host does it here.
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, and startCommand(0, 1) runs onStartCommand with
        // flags 0 and start id 1. The storage registration below then reports 1 << 20 (1,048,576)
        // blocks as total, free and available for "/".
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                new Intent(app, FileDownloadService.SharedMainProcessService.class)).create().startCommand(0, 1);
        // and the phone's storage has room
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void downloadsDelivered() throws Exception {
        // the downloader's callbacks reach the app on this test's looper, before the next test:
        // no download running and nothing left in its message station
        java.lang.reflect.Method running = FileDownloadList.class.getDeclaredMethod("size");
        running.setAccessible(true);
        java.lang.reflect.Field waiting = FileDownloadMessageStation.class.getDeclaredField("waitingQueue");
        java.lang.reflect.Field disposing = FileDownloadMessageStation.class.getDeclaredField("disposingList");
        waiting.setAccessible(true);
        disposing.setAccessible(true);
        try {
            // All five conditions must hold in the same poll: no download in the list, both
            // message-station queues empty, no active download task and no active upload.
            waitFor("the downloads to end", () -> {
                try {
                    FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
                    return (int) running.invoke(FileDownloadList.getImpl()) == 0
                            && ((java.util.Collection<?>) waiting.get(station)).isEmpty()
                            && ((java.util.Collection<?>) disposing.get(station)).isEmpty()
                            && DownloadTaskManager.getImpl().getActiveCount() == 0 && !UploadTaskManager.getImpl().hasActiveUpload();
                } catch (ReflectiveOperationException e) {
                    // Reflection errors are checked exceptions, so they are wrapped to be thrown
                    // from inside the waitFor lambda.
                    throw new RuntimeException(e);
                }
            });
        } finally {
            // a test that failed leaves no queue behind for the next one
            DownloadTaskManager.getImpl().clearAllTask();
            // Uploads are cleared too, since the print and Dropbox tests queue them and the
            // failure tests count them with getFailCount.
            UploadTaskManager.getImpl().clearAllTask();
        }
    }

    @Test
    public void photoWallListsPhotosWithThumbnailsAndDeletesSelected() {
        // takePhoto returns the card paths the device created; the first entry is the photo to
        // look for.
        String shot = takePhoto().get(0);
        PhotoWallActivity wall = openWall(mainScreen());
        PhotoWallGridAdapter grid = grid(wall);
        assertTrue(paths(grid).contains(shot));
        // The first page must hold at least the card's file count, capped at 50. With 12 files it
        // needs 12 rows; with 80 files it needs 50.
        assertTrue(grid.getCount() >= Math.min(50, device.files().size()));
        assertTrue(device.files().containsAll(paths(grid)));
        // The row is located by path through find and getPosition, so the test assumes no ordering
        // of the wall.
        View thumb = item(wall, grid.getPosition(find(grid, shot))).findViewById(R.id.iv_photo);
        // The drawable is matched by simple class name, so the wait ends only once the image
        // loader has put its own drawable into the thumbnail.
        waitFor("the thumbnail", () -> ((android.widget.ImageView) thumb).getDrawable()
                .getClass().getSimpleName().equals("PicassoDrawable"));

        // tv_choose enters selection mode, so the next tap on a row selects it instead of opening
        // the detail screen.
        click(wall, R.id.tv_choose);
        item(wall, grid.getPosition(find(grid, shot))).performClick();
        click(wall, R.id.toolTrash);
        confirmDialog();
        waitFor("the photo gone from the card", () -> !device.files().contains(shot));
        // && binds tighter than ||, so either the reloaded wall lacks the shot and still has rows,
        // or the card is empty.
        waitFor("the wall reloaded", () -> !paths(grid).contains(shot) && grid.getCount() > 0 || device.files().isEmpty());
    }

    @Test
    public void trashWithEmptySelectionDeletesNothing() {
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen());
        int before = device.files().size();
        click(wall, R.id.tv_choose);
        wall.findViewById(R.id.toolTrash).performClick();
        settle();
        // With nothing selected, trash shows the no-delete message in the latest dialog. The
        // card's file count must stay as it was before.
        assertEquals(wall.getString(R.string.wall_no_delete_image), shadowOf(ShadowDialog.getLatestDialog()) == null ? null
                : ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, device.files().size());
    }

    @Test
    public void photoDetailShowsSwipesExifDeletesAndSaves() throws Exception {
        takePhoto();
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen());
        PhotoWallGridAdapter grid = grid(wall);
        // Both items are read before any screen change, so they name the photos at pager positions
        // 0 and 1.
        CameraMedia first = grid.getItem(0), second = grid.getItem(1);
        int onWall = grid.getCount();
        // The detail screen is opened only after paging ends, so its pager holds the full list.
        waitFor("paging to end", () -> wall.findViewById(R.id.btn_refresh).isEnabled());
        item(wall, 0).performClick();
        PhotoDetailActivity detail = started(wall, PhotoDetailActivity.class).get();
        TextView title = detail.findViewById(R.id.detailsTitle);
        assertEquals(first.getFullFileName(), title.getText().toString());
        // full size: the device's image is downloaded and shown
        File shown = new File(ImageUtils.getDefaultCacheSaveFilePath(first));
        // The full-size image counts as shown once its cache file has the same length as the
        // device's bytes for that path.
        waitFor("the full-size photo", () -> shown.length() == device.fileData(first.getMediaPath()).length);

        click(detail, R.id.toolInfo);
        ListView exif = detail.findViewById(R.id.detailsExifInfo);
        waitFor("the EXIF list", () -> exif.getVisibility() == View.VISIBLE && exif.getAdapter() != null
                && exif.getAdapter().getCount() > 0);
        // The second tap on toolInfo hides the EXIF list again before the swipe.
        click(detail, R.id.toolInfo);

        ((ViewPager) detail.findViewById(R.id.detailsPhoto)).setCurrentItem(1);
        // settle lets the pager's page-change callback update the title to the second photo's
        // name.
        settle();
        assertEquals(second.getFullFileName(), title.getText().toString());

        // save the shown photo in standard size through the option screen
        click(detail, R.id.toolOption);
        ToolPopActivity options = started(detail, ToolPopActivity.class).get();
        click(options, R.id.tool_second);
        // Robolectric does not deliver activity results by itself, so the option screen's result
        // code and intent are handed to the detail screen by hand.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // true selects the standard-size download path. The original-size path uses false.
        File saved = new File(ImageUtils.getDefaultDownloadFilePath(second, true));
        waitFor("the saved photo", () -> saved.length() == device.fileData(second.getMediaPath()).length);

        click(detail, R.id.toolTrash);
        confirmDialog();
        waitFor("the photo gone from the card", () -> !device.files().contains(second.getMediaPath()));
        // After the delete the pager moves to another photo, so the title no longer names the
        // deleted one.
        waitFor("the next photo shown", () -> !title.getText().toString().equals(second.getFullFileName()));
        detail.finish();
        // The detail screen's result is passed to the wall, which then drops the deleted photo
        // from its adapter.
        shadowOf(wall).receiveResult(new Intent(wall, PhotoDetailActivity.class),
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // the wall keeps the photos left, without the deleted one
        assertEquals(onWall - 1, grid.getCount());
        assertFalse(paths(grid).contains(second.getMediaPath()));
    }

    @Test
    public void savesSelectedPhotosToThePhoneInStandardAndOriginalSize() {
        takePhoto();
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen());
        PhotoWallGridAdapter grid = grid(wall);
        CameraMedia a = grid.getItem(0), b = grid.getItem(1);
        // select enters selection mode each time, so the second photo is picked again below after
        // the first save has run.
        select(wall, 0);
        option(wall, R.string.setting_pic_save_sd);
        File standard = new File(ImageUtils.getDefaultDownloadFilePath(a, true));
        waitFor("the standard-size photo", () -> standard.length() == device.fileData(a.getMediaPath()).length);

        select(wall, 1);
        option(wall, R.string.setting_save_original);
        File original = new File(ImageUtils.getDefaultDownloadFilePath(b, false));
        waitFor("the original photo", () -> original.length() == device.fileData(b.getMediaPath()).length);
        // The original-size copy must be byte-for-byte the device's file, not only the same
        // length.
        assertArrayEquals(device.fileData(b.getMediaPath()), readFile(original));
    }

    @Test
    public void downloadOfPhotoDeletedMeanwhileFailsInTheQueue() throws Exception {
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen());
        CameraMedia gone = grid(wall).getItem(0);
        select(wall, 0);
        // DELETE on the raw media URL removes the photo from the card before the app asks for it,
        // so the queued download fails.
        HttpURLConnection c = (HttpURLConnection) new URL(gone.getMediaRawURL()).openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
        option(wall, R.string.setting_save_original);
        // One failure is expected; any other count would mean an earlier download was left in the
        // manager.
        waitFor("the download to fail", () -> DownloadTaskManager.getImpl().getFailCount() == 1);

        click(wall, R.id.progress_view);
        DownloadManagerActivity queue = started(wall, DownloadManagerActivity.class).get();
        RecyclerView rows = queue.findViewById(R.id.rv_list);
        // The queue keeps the failed task as its single row.
        assertEquals(1, rows.getAdapter().getItemCount());
        // The right-hand button reads start-all because no task is running.
        assertEquals(queue.getString(R.string.manager_start_all),
                ((TextView) queue.findViewById(R.id.txt_right)).getText().toString());
        // The failed download leaves no file at the original-size path.
        assertFalse(new File(ImageUtils.getDefaultDownloadFilePath(gone, false)).exists());
        DownloadTaskManager.getImpl().clearAllTask();
    }

    /**
     * Job 9 on a Sony in controller mode: the title shows the Sony's settings; the shutter button's
     * new photo is offered for saving and, saved, lands on the phone; the next one, within the
     * window after that download, is saved without asking.
     */
    @Test
    public void sonyInControllerModeOffersTheNewPhotoAndSavesIt() {
        // The camera that withCamera sets up is the one whose settings the title must show.
        withCamera("ILCE-7M3", "Sony Corporation", main -> {
            SaveNewPhotoPromptView prompt = main.findViewById(R.id.save_new_photo);
            TextView title = main.findViewById(R.id.titleInfo);
            // The title is polled until it carries the device's ISO value, which means the
            // camera's config has reached the main screen.
            waitFor("the Sony's settings in the title", () -> title.getText().toString().contains("ISO " + device.configValue("iso")));
            // The "null" check makes sure no config value was left unset when the title was built.
            assertTrue(title.getText().toString(), title.getText().toString().contains("F " + device.configValue("f-number"))
                    && !title.getText().toString().contains("null"));
            View shutter = main.findViewById(R.id.briberixShot);
            waitFor("the shutter", shutter::isEnabled);
            click(main, R.id.briberixShot);
            waitFor("the save prompt", prompt::isShown);
            // The prompt keeps the new media in a private field, which is read by reflection.
            CameraMedia first = ReflectionHelpers.getField(prompt, "cameraMedia");
            // the banner's second child is its save button
            ((ViewGroup) prompt).getChildAt(1).performClick();
            // The save tap hides the banner straight away, before the download finishes.
            assertFalse(prompt.isShown());
            // outside MTP mode a Sony's photo is saved in its original size
            File saved = new File(ImageUtils.getDefaultDownloadFilePath(first, false));
            waitFor("the saved photo", () -> saved.length() == device.fileData(first.getMediaPath()).length);
            // Once the file is complete, the app reports the download with the saved file's name.
            waitFor("the download told", () -> main.getString(R.string.download_complete_sony, saved.getName()).equals(prompt()));

            // the screen drops a tap within 200 ms of the last one; a user's next shot comes later
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            click(main, R.id.briberixShot);
            // A new CameraMedia object in the prompt's field marks the second shot; the check
            // compares references, not paths.
            waitFor("the next photo", () -> ReflectionHelpers.getField(prompt, "cameraMedia") != first);
            CameraMedia second = ReflectionHelpers.getField(prompt, "cameraMedia");
            File next = new File(ImageUtils.getDefaultDownloadFilePath(second, false));
            waitFor("the next photo saved", () -> next.length() == device.fileData(second.getMediaPath()).length);
            // The second photo is saved without the banner ever being left visible.
            assertFalse(prompt.isShown());
        });
    }

    @Test
    public void receiveModeShowsNewPhotosAsTheyArrive() {
        takePhoto();
        BriberixActivity main = mainScreen();
        click(main, R.id.briberixReceive);
        AutoViewActivity receive = started(main, AutoViewActivity.class).get();
        TextView title = receive.findViewById(R.id.receiveTitle);
        // A non-empty title means receive mode has loaded the photos already on the card.
        waitFor("the photos so far", () -> title.getText().length() > 0);

        String shot = takePhoto().get(0);
        // The file name is the part after the last slash; for "/DCIM/100/IMG_0002.JPG" it would be
        // "IMG_0002.JPG".
        String name = shot.substring(shot.lastIndexOf('/') + 1);
        waitFor("the new photo shown", () -> title.getText().toString().equals(name));
        ViewPager pager = receive.findViewById(R.id.photo_view_pager);
        // The newest photo is shown at pager position 0.
        assertEquals(0, pager.getCurrentItem());
        // The pager holds every card file except those ending in .MOV.
        assertEquals(device.files().stream().filter(p -> !p.endsWith(".MOV")).count(), pager.getAdapter().getCount());
    }

    @Test
    public void sharesPhotoToWeChat() {
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen());
        CameraMedia shared = grid(wall).getItem(0);
        select(wall, 0);
        option(wall, R.string.global_share);
        // The share choices come up as a fragment tagged share_entry.
        waitFor("the share choices", () -> wall.getSupportFragmentManager().findFragmentByTag("share_entry") != null);
        ShareEntryFragment entry = (ShareEntryFragment) wall.getSupportFragmentManager().findFragmentByTag("share_entry");
        android.widget.ListView choices = ((android.support.v7.app.AlertDialog) entry.getDialog()).getListView();
        // The first list item is the share target this test checks.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        settle();

        // Other activities may have been started before the share, so the queue is drained until
        // the first ACTION_SEND intent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) {
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("the share intent was sent", sent != null);
        // The share intent targets the package com.tencent.mm directly, with an image MIME type
        // and a stream extra.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("image/*", sent.getType());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // A standard-size copy is saved on the phone as part of sharing.
        assertTrue(new File(ImageUtils.getDefaultDownloadFilePath(shared, true)).exists());
    }

    @Test
    public void uploadsSelectedPhotoOverFtp() throws Exception {
        String shot = takePhoto().get(0);
        // The FTP server stores the upload under the shot's file name in the FTP home.
        File received = new File(ftpHome(), shot.substring(shot.lastIndexOf('/') + 1));
        // A file left by an earlier run is deleted, so it cannot satisfy the wait below.
        received.delete();
        // The device's FTP settings are set through its /ftpconfig query string to point at this
        // class's FTP server.
        deviceGet("/ftpconfig?host=" + DEVICE_IP + "&port=" + FTP_PORT + "&user=photos&password=secret&remoteDir=/&passive=true");
        try {
            PhotoWallActivity wall = openWall(mainScreen(true));
            // The row is chosen by the shot's path, since the new photo's position on the wall is
            // not assumed.
            select(wall, paths(grid(wall)).indexOf(shot));
            option(wall, R.string.upload_auto_upload_ftp_only);
            waitFor("the photo on the FTP server", () -> received.length() == device.fileData(shot).length);
            assertArrayEquals(device.fileData(shot), readFile(received));
        } finally {
            // The device's settings go back to their start values, even when the upload fails.
            deviceGet(FTP_SETTINGS_BEFORE);
        }
    }

    @Test
    public void ftpUploadWithRefusedLoginLeavesNothingOnTheServer() throws Exception {
        String shot = takePhoto().get(0);
        File received = new File(ftpHome(), shot.substring(shot.lastIndexOf('/') + 1));
        deviceGet("/ftpconfig?host=" + DEVICE_IP + "&port=" + FTP_PORT + "&user=photos&password=wrong&remoteDir=/&passive=true");
        // The device's failed-upload counter is read first, so the wait below looks for exactly
        // one more failure.
        int failed = com.alibaba.fastjson.JSON.parseObject(deviceGet("/ftp/status")).getIntValue("failed");
        try {
            PhotoWallActivity wall = openWall(mainScreen(true));
            select(wall, paths(grid(wall)).indexOf(shot));
            option(wall, R.string.upload_auto_upload_ftp_only);
            waitFor("the upload to fail", () -> com.alibaba.fastjson.JSON.parseObject(deviceGet("/ftp/status")).getIntValue("failed") == failed + 1);
            // A refused login must leave no file on the server.
            assertFalse(received.exists());
        } finally {
            deviceGet(FTP_SETTINGS_BEFORE);
        }
    }

    @Test
    public void printsSelectedPhotoOnTheDnpPrinter() {
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen(true));
        // The printer's address and port are stored before the print option is used.
        SharePreferenceUtils.saveToSharedPreference("DNP IP ADDRESS", DEVICE_IP + ":" + PRINTER_PORT);
        CameraMedia photo = grid(wall).getItem(0);
        // The printer's count before the print is the baseline.
        int before = printer.prints().size();
        select(wall, 0);
        option(wall, R.string.setting_pic_print);
        waitFor("the photo at the printer", () -> printer.prints().size() == before + 1);
        // The entry at index before is taken as the one this print added.
        byte[] printed = new ArrayList<>(printer.prints().values()).get(before);
        assertArrayEquals(device.fileData(photo.getMediaPath()), printed);
        // The print goes through the upload manager, so the test waits for it to go idle before
        // the teardown check.
        waitFor("the upload done", () -> !UploadTaskManager.getImpl().hasActiveUpload());
    }

    @Test
    public void uploadsSelectedPhotoToDropboxAfterSigningIn() throws Exception {
        // Started here rather than in startServers; see the method's comment.
        startDropbox();
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen(true));
        // The app is pointed at DEVICE_IP, where the Dropbox server listens.
        SharePreferenceUtils.saveToSharedPreference("DROP_BOX_HOST", DEVICE_IP);
        // The sign-in result is set up front, so the sign-in flow returns this token without any
        // user step.
        AndroidAuthSession.setSignInResultForTests(DROPBOX_TOKEN);
        try {
            CameraMedia photo = grid(wall).getItem(0);
            select(wall, 0);
            option(wall, R.string.setting_upload_drop_box);
            // not signed in yet: the Dropbox settings; the switch starts the sign-in, which returns here
            Intent settings = null;
            // Every started activity is drained and the last one kept, which should be the Dropbox
            // settings screen.
            for (Intent i; (i = shadowOf(wall).getNextStartedActivity()) != null; ) {
                settings = i;
            }
            ActivityController<SettingDropboxFolderActivity> signIn =
                    shown(SettingDropboxFolderActivity.class, settings);
            assertEquals(SettingDropboxFolderActivity.class.getName(), settings.getComponent().getClassName());
            signIn.get().findViewById(R.id.switch_dropbox_upload).performClick();
            // The lifecycle is cycled so the settings screen's restart and resume run and pick up
            // the sign-in result.
            signIn.pause().stop().restart().start().resume();
            // The token from the sign-in is stored under DROP_BOX_TOKEN.
            assertEquals(DROPBOX_TOKEN, SharePreferenceUtils.getValueFromSharedPreference("DROP_BOX_TOKEN", null));
            signIn.get().finish();

            // With a token stored, the same option now uploads instead of opening the settings.
            select(wall, 0);
            option(wall, R.string.setting_upload_drop_box);
            // The name is that of the standard-size upload cache file, which is the name the
            // server stores.
            String name = new File(ImageUtils.getDefaultUploadCacheFilePath(photo, true)).getName();
            // Uploads land under the /BribeRix/ folder on the server.
            waitFor("the photo at Dropbox", () -> dropbox.files().containsKey("/BribeRix/" + name));
            assertArrayEquals(device.fileData(photo.getMediaPath()), dropbox.files().get("/BribeRix/" + name));
        } finally {
            // The sign-in result and the manager's API object are reset so later tests start
            // signed out.
            AndroidAuthSession.setSignInResultForTests(null);
            UploadTaskManager.getImpl().setDropBoxAPI(null);
            // its port 443 is the device stand-in's HTTPS address in other tests
            dropbox.stop();
            dropbox = null;
        }
    }

    @Test
    public void printOfPhotoDeletedMeanwhileStaysFailedInTheUploadQueue() throws Exception {
        takePhoto();
        PhotoWallActivity wall = openWall(mainScreen(true));
        SharePreferenceUtils.saveToSharedPreference("DNP IP ADDRESS", DEVICE_IP + ":" + PRINTER_PORT);
        CameraMedia gone = grid(wall).getItem(0);
        int before = printer.prints().size();
        select(wall, 0);
        HttpURLConnection c = (HttpURLConnection) new URL(gone.getMediaRawURL()).openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
        option(wall, R.string.setting_pic_print);
        // The photo was deleted first, so the print upload fails once and stays in the upload
        // queue.
        waitFor("the upload to fail", () -> UploadTaskManager.getImpl().getFailCount() == 1);

        click(wall, R.id.progress_view);
        UploadManagerActivity queue = started(wall, UploadManagerActivity.class).get();
        // The failed print is the single row of the upload queue, and start-all shows because
        // nothing is running.
        assertEquals(1, ((RecyclerView) queue.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals(queue.getString(R.string.manager_start_all),
                ((TextView) queue.findViewById(R.id.txt_right)).getText().toString());
        // The printer received nothing.
        assertEquals(before, printer.prints().size());
    }

    // ------------------------------------------------------------------ helpers

    private static final int FTP_PORT = 2121, PRINTER_PORT = 8631;
    /** The device's FTP settings as it starts, set back after the FTP tests. */
    private static final String FTP_SETTINGS_BEFORE = "/ftpconfig?host=&port=21&user=&password=&remoteDir=/&passive=true";
    private static org.apache.ftpserver.FtpServer ftpServer;
    private static File ftpHome;
    private static DnpPrinter printer;
    /**
     * The same token is given to the Dropbox server and to the app's sign-in, so the server
     * accepts the app's uploads.
     */
    private static final String DROPBOX_TOKEN = "stand-in-token-d";
    /**
     * dropbox is null whenever the Dropbox server is not running; startDropbox and the Dropbox
     * test's finally keep it that way.
     */
    private static DropboxStandIn dropbox;

    @BeforeClass
    public static void startServers() throws Exception {
        // The null checks start each server only if it was not already started.
        if (printer == null) {
            printer = new DnpPrinter(DEVICE_IP, PRINTER_PORT);
            printer.start();
        }
        if (ftpServer == null) {
            // A fresh temporary directory serves as the FTP user's home and is where the upload
            // tests look for files.
            ftpHome = Files.createTempDirectory("ftp-home").toFile();
            org.apache.ftpserver.FtpServerFactory server = new org.apache.ftpserver.FtpServerFactory();
            org.apache.ftpserver.listener.ListenerFactory listener = new org.apache.ftpserver.listener.ListenerFactory();
            listener.setServerAddress(DEVICE_IP);
            listener.setPort(FTP_PORT);
            server.addListener("default", listener.createListener());
            org.apache.ftpserver.usermanager.PropertiesUserManagerFactory users = new org.apache.ftpserver.usermanager.PropertiesUserManagerFactory();
            // The users file sits beside the home directory and is created empty, so the
            // properties user manager has a file to read and write.
            File userFile = new File(ftpHome.getParentFile(), ftpHome.getName() + ".users");
            userFile.createNewFile();
            users.setFile(userFile);
            // Clear-text encryption stores and compares the password as given.
            users.setPasswordEncryptor(new org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor());
            org.apache.ftpserver.ftplet.UserManager manager = users.createUserManager();
            org.apache.ftpserver.usermanager.impl.BaseUser user = new org.apache.ftpserver.usermanager.impl.BaseUser();
            user.setName("photos");
            user.setPassword("secret");
            user.setHomeDirectory(ftpHome.getAbsolutePath());
            // WritePermission lets the user store the app's uploads.
            user.setAuthorities(java.util.Collections.singletonList(new org.apache.ftpserver.usermanager.impl.WritePermission()));
            manager.save(user);
            server.setUserManager(manager);
            ftpServer = server.createServer();
            ftpServer.start();
        }
    }

    /** Started within a test, so its TLS comes from the same provider as the app's (Conscrypt). */
    private static void startDropbox() throws Exception {
        if (dropbox == null) {
            // the stand-in's certificate, which the tests' copy of the SDK's trusted-certs.raw trusts
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12", "SUN");
            keys.load(PhotoJobsTest.class.getResourceAsStream("/dropbox-stand-in.p12"), "standin".toCharArray());
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "standin".toCharArray());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            // Null trust managers and a null random source make the context use the provider's
            // defaults.
            tls.init(kmf.getKeyManagers(), null, null);
            // Port 443 is the HTTPS port on DEVICE_IP.
            dropbox = new DropboxStandIn(DEVICE_IP, 443, tls, DROPBOX_TOKEN);
            dropbox.start();
        }
    }

    private static File ftpHome() {
        return ftpHome;
    }

    /** The main screen once it shows the camera; with a router, the device has joined one (not its own access point). */
    private static BriberixActivity mainScreen(boolean router) {
        // The device is told to join the router before the main screen is opened.
        deviceGet("/networkmode?mode=sta&ssid=StudioRouter&password=studio123");
        try {
            return mainScreen();
        } finally {
            // The device goes back to its own access point in a finally block, once the main
            // screen has been returned or has failed.
            deviceGet("/networkmode?mode=ap");
        }
    }

    private static String deviceGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + path).openConnection();
            // The device's answer is read whole and decoded as UTF-8.
            return new String(read(c.getInputStream()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Enters selection mode and selects the item at that position. */
    private static void select(PhotoWallActivity wall, int position) {
        // The first item call scrolls the row into view and waits until it is laid out, before any
        // click.
        item(wall, position);
        waitFor("paging to end", () -> wall.findViewById(R.id.btn_refresh).isEnabled());
        click(wall, R.id.tv_choose);
        item(wall, position).performClick();
        settle();
        // The adapter's item must report itself selected, not only the view.
        assertTrue("item " + position + " selected", grid(wall).getItem(position).isSelected());
    }

    /** Opens the wall's options and clicks the action with that label. */
    private static void option(PhotoWallActivity wall, int label) {
        // The option dialog is a fragment tagged option_dialog whose view's children are the
        // action rows.
        click(wall, R.id.toolOption);
        PhotoOptionDialog dialog = (PhotoOptionDialog) wall.getSupportFragmentManager().findFragmentByTag("option_dialog");
        ViewGroup rows = (ViewGroup) dialog.getView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals(wall.getString(label))) {
                // An action is clicked only if its row is enabled; a disabled row fails the test.
                assertTrue(wall.getString(label) + " enabled", row.isEnabled());
                row.performClick();
                settle();
                return;
            }
        }
        // No row had the label's text.
        throw new AssertionError("no option " + wall.getString(label));
    }

    private static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static PhotoWallActivity openWall(BriberixActivity main) {
        click(main, R.id.briberixImg);
        PhotoWallActivity wall = started(main, PhotoWallActivity.class).get();
        // The refresh button is enabled again once the first page has finished loading.
        waitFor("the first page", () -> grid(wall).getCount() > 0 && wall.findViewById(R.id.btn_refresh).isEnabled());
        return wall;
    }

    private static PhotoWallGridAdapter grid(PhotoWallActivity wall) {
        return (PhotoWallGridAdapter) ((RecyclerView) wall.findViewById(R.id.photo_wall)).getAdapter();
    }

    /**
     * The media paths in adapter order, so indexOf gives a row's position.
     */
    private static List<String> paths(PhotoWallGridAdapter grid) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add(grid.getItem(i).getMediaPath());
        }
        return paths;
    }

    private static CameraMedia find(PhotoWallGridAdapter grid, String path) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItem(i).getMediaPath().equals(path)) {
                return grid.getItem(i);
            }
        }
        // Thrown when no row on the wall has that path.
        throw new AssertionError(path + " not on the wall");
    }

    private static View item(PhotoWallActivity wall, int position) {
        RecyclerView list = wall.findViewById(R.id.photo_wall);
        // The RecyclerView lays out only visible rows, so the position is scrolled to before its
        // view holder is looked up.
        list.scrollToPosition(position);
        // The array carries the view out of the lambda, which cannot assign a local variable.
        View[] found = new View[1];
        waitFor("item " + position + " laid out", () -> list.findViewHolderForAdapterPosition(position) != null
                && (found[0] = list.findViewHolderForAdapterPosition(position).itemView) != null);
        return found[0];
    }

    private static void confirmDialog() {
        // The latest dialog may be a framework or a support AlertDialog, and each has its own
        // getButton.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** Takes a photo on the stand-in as the shutter would; returns the new card paths. */
    private static List<String> takePhoto() {
        try {
            // The /takepic endpoint creates a photo on the card and answers with a JSON array of
            // the new paths.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + "/takepic").openConnection();
            String body = new String(read(c.getInputStream()), "UTF-8");
            return com.alibaba.fastjson.JSON.parseArray(body, String.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reading stops at end of stream, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // The stream is closed here, so callers pass the connection's stream and do not close it
        // themselves.
        in.close();
        return out.toByteArray();
    }
}

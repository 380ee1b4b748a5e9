/*
 * Runs Robolectric tests of the settings screen and the screens it opens against the device
 * provided by DeviceTest. Covered are virtual USB, the device's FTP upload with its status screen,
 * Sony auto download, the Nikon burst length, the cache and shot-and-display switches, and
 * firmware upgrade. A real Apache FtpServer, started once for the class, receives the device's
 * uploads in a temporary folder, so test methods can check the uploaded files. Many tests change
 * the device's firmware, camera or password and restore them in a finally block so later tests
 * start from the same state.
 */
package com.briberix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briberix.activity.BriberixActivity;
import com.briberix.activity.PhotoDetailActivity;
import com.briberix.activity.SettingCameraActivity;
import com.briberix.activity.SettingSonyDownloadActivity;
import com.briberix.activity.UpgradeActivity;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraMediaManager;
import com.briberix.manager.GlobalContext;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.activity.FTPStatusActivity;
import com.briberix.activity.SettingAutoFtpActivity;
import com.briberix.activity.SettingMainActivity;
import com.briberix.activity.SettingVirtualUsbActivity;
import com.briberix.views.TitleDetailCell;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;



import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 31 to 35: the settings screen and what it opens (virtual USB, the device's own FTP upload,
 * auto download, its own switches, firmware upgrade).
 */
public class SettingsJobsTest extends DeviceTest {

    /**
     * Port the embedded FTP server listens on; configureFtp sends the same value to the device, so
     * uploads reach this server.
     */
    private static final int FTP_PORT = 2121;
    /**
     * Shared by all tests in the class and stopped only after the last one.
     */
    private static FtpServer ftpServer;
    /**
     * Home folder of the FTP user; upload checks look for files under it, such as photos/ or
     * retry/.
     */
    private static File ftpHome;

    /**
     * Starts one FTP server for the whole class, bound to DEVICE_IP, with a single user whose home
     * is a fresh temporary folder.
     */
    @BeforeClass
    public static void startFtpServer() throws Exception {
        // Each run gets a new temporary folder, so an upload found under it comes from this run.
        ftpHome = Files.createTempDirectory("device-ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Binds to the same address the tests hand to the device as its FTP host.
        listener.setServerAddress(DEVICE_IP);
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("cam");
        user.setPassword("film");
        user.setHomeDirectory(ftpHome.getAbsolutePath());
        // The user gets write permission, which the device's uploads into subfolders need.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user must be saved into the manager before the manager is given to the factory.
        users.save(user);
        factory.setUserManager(users);
        ftpServer = factory.createServer();
        ftpServer.start();
    }

    /**
     * Stops the shared server after the last test of the class.
     */
    @AfterClass
    public static void stopFtpServer() {
        // The field stays null when startFtpServer threw before the server was created.
        if (ftpServer != null) {
            ftpServer.stop();
        }
    }

    // ------------------------------------------------------------------ job 31

    @Test
    public void virtualUsbSwitchStartsAndStopsItOnTheDevice() {
        // Turns virtual USB on from its own screen, checks that the settings cell follows the
        // device, then turns it off again.
        ActivityController<SettingMainActivity> settings = openSettings(mainScreen());
        TitleDetailCell cell = settings.get().findViewById(R.id.setting_virtual_usb);
        // The cell's detail text stays empty until the device's virtual USB state has arrived.
        waitFor("the virtual USB state", () -> cell.getDetailStr().length() > 0);
        assertEquals(settings.get().getString(R.string.close_str), cell.getDetailStr());
        // The cell is enabled with the default firmware; virtualUsbIsOnlyForPlusBoxes checks the
        // opposite case.
        assertTrue(cell.isEnabled());

        click(settings.get(), R.id.setting_virtual_usb);
        SettingVirtualUsbActivity usb = next(settings.get(), SettingVirtualUsbActivity.class);
        SwitchCompat on = usb.findViewById(R.id.switch_virtual_usb_upload);
        pause(500);
        on.performClick();
        waitFor("virtual USB on the device", device::isVirtualUsbOn);
        usb.finish();
        // Steps the settings screen through pause, stop, restart and resume, so it reads the
        // device's state again when it comes back to the front.
        settings.pause().stop().restart().resume();
        waitFor("the settings cell to say open", () -> cell.getDetailStr().equals(settings.get().getString(R.string.open_str)));

        click(settings.get(), R.id.setting_virtual_usb);
        usb = next(settings.get(), SettingVirtualUsbActivity.class);
        SwitchCompat on2 = usb.findViewById(R.id.switch_virtual_usb_upload);
        // The switch on the reopened screen must first show the device's current state; clicking
        // before that would not turn it off.
        waitFor("the switch to show on", on2::isChecked);
        on2.performClick();
        waitFor("virtual USB off on the device", () -> !device.isVirtualUsbOn());
    }

    /**
     * With an empty third firmware value, the virtual USB cell must show up disabled.
     */
    @Test
    public void virtualUsbIsOnlyForPlusBoxes() {
        // Only the third value differs from the firmware that the finally block restores.
        device.setFirmware("6.3.105.342", "pro", "", "us");
        try {
            ActivityController<SettingMainActivity> settings = openSettings(mainScreen());
            TitleDetailCell cell = settings.get().findViewById(R.id.setting_virtual_usb);
            waitFor("the virtual USB state", () -> cell.getDetailStr().length() > 0);
            assertFalse(cell.isEnabled());
        } finally {
            // Puts back the default firmware that the other tests expect.
            device.setFirmware("6.3.105.342", "pro", "plus", "us");
        }
    }

    // ------------------------------------------------------------------ job 32

    @Test
    public void deviceFtpUploadsANewPhotoAndShowsItsStatus() throws Exception {
        // Sets up an upload with the correct password, checks the file on the FTP server and the
        // counts on the status screen, then clears the log and turns auto FTP off.
        BriberixActivity main = mainScreen();
        SettingAutoFtpActivity ftp = openAutoFtp(main);
        configureFtp(ftp, "film", "/photos");
        click(ftp, R.id.auto_ftp_test);
        waitFor("the test result", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the failure message, so a failed test result shows up in the
        // report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("FTP test OK"));

        // The done count is read before the switch is turned on, because the shared device may
        // still count uploads from earlier tests; only the rise of one is checked.
        int doneBefore = device.ftpStatus().getIntValue("done");
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP on the device", () -> device.ftpConfig().getBooleanValue("autoftp"));
        String photo = shoot(main);
        // The device is expected to put the file under the remote folder with its own name; a
        // photo at /DCIM/100/A.JPG, for example, should appear as ftpHome/photos/A.JPG.
        File uploaded = new File(ftpHome, "photos/" + photo.substring(photo.lastIndexOf('/') + 1));
        waitFor("the upload", () -> device.ftpStatus().getIntValue("done") == doneBefore + 1);
        assertTrue(uploaded.exists());
        // A matching byte count shows that the whole file arrived.
        assertEquals(device.fileData(photo).length, uploaded.length());
        assertTrue(device.ftpUploadLog().contains(photo));

        FTPStatusActivity status = openStatus(ftp);
        assertEquals("/photos", ((TextView) status.findViewById(R.id.ftp_status_path)).getText().toString());
        assertEquals(String.valueOf(doneBefore + 1), ((TextView) status.findViewById(R.id.ftp_status_done)).getText().toString());
        // The re-upload button stays disabled while no upload has failed.
        assertFalse(status.findViewById(R.id.ftp_status_reupload).isEnabled());

        // clear empties the device's upload log
        click(ftp, R.id.auto_ftp_clear);
        // Clearing is a round trip to the device, so the test waits for its log to empty.
        waitFor("the log to clear", () -> device.ftpUploadLog().isEmpty());
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        // Auto FTP is turned off so photos taken in later tests are not uploaded.
        waitFor("auto FTP off on the device", () -> !device.ftpConfig().getBooleanValue("autoftp"));
    }

    /**
     * The wrong password makes both the connection test and a real upload fail; the status screen
     * then offers a retry that works once the password is right.
     */
    @Test
    public void wrongFtpPasswordFailsTheTestAndTheUploadUntilRetried() throws Exception {
        BriberixActivity main = mainScreen();
        SettingAutoFtpActivity ftp = openAutoFtp(main);
        configureFtp(ftp, "wrong", "/retry");
        // Clears earlier toasts, so the wait below can only end on this test's result.
        ShadowToast.reset();
        click(ftp, R.id.auto_ftp_test);
        waitFor("the test result", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("FTP test failed"));

        // Failures are counted from the value before this test, for the same reason as the done
        // count above.
        int failedBefore = device.ftpStatus().getIntValue("failed");
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP on the device", () -> device.ftpConfig().getBooleanValue("autoftp"));
        String photo = shoot(main);
        waitFor("the upload to fail", () -> device.ftpStatus().getIntValue("failed") == failedBefore + 1);
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP off on the device", () -> !device.ftpConfig().getBooleanValue("autoftp"));

        FTPStatusActivity status = openStatus(ftp);
        assertEquals(String.valueOf(failedBefore + 1), ((TextView) status.findViewById(R.id.ftp_status_failed)).getText().toString());
        // With one failure recorded, the re-upload button becomes enabled.
        assertTrue(status.findViewById(R.id.ftp_status_reupload).isEnabled());

        // the right password, then retry from the status screen
        edit(ftp, R.id.auto_ftp_password, "film");
        // The retry must not start before the device holds the correct password, or it would fail
        // again.
        waitFor("the password on the device", () -> "film".equals(device.ftpConfig().getString("password")));
        click(status, R.id.ftp_status_reupload);
        // The file is expected under the second remote folder with the same name as on the card.
        File uploaded = new File(ftpHome, "retry/" + photo.substring(photo.lastIndexOf('/') + 1));
        waitFor("the retried upload", uploaded::exists);
        // Once the retry succeeds, the failure count on the status screen drops back to 0.
        waitFor("the status screen to show no failure", () -> ((TextView) status.findViewById(R.id.ftp_status_failed)).getText().toString().equals("0"));

        // stop on the status screen closes it once the device has stopped
        click(status, R.id.ftp_status_btn_cancel);
        // The screen only starts finishing after the device has answered the stop.
        waitFor("the status screen to close", status::isFinishing);
    }

    // ------------------------------------------------------------------ job 33

    @Test
    public void openingTheDeviceFtpSettingsLeavesThemAsTheyAre() throws Exception {
        // another phone set the device's FTP password; the device is in passive mode
        post("/ftpconfig", "{\"password\":\"secret\"}");
        // The finally block clears the password again, even when an assertion fails.
        try {
            SettingAutoFtpActivity ftp = openAutoFtp(mainScreen());
            // The passive switch being checked shows that the screen has loaded the device's
            // settings.
            waitFor("passive mode on the screen", ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp_passive))::isChecked);
            // Gives the screen time to write anything back before the device's password is
            // checked.
            pause(500);
            assertEquals("secret", device.ftpConfig().getString("password"));
        } finally {
            // Clears the device's FTP password so later tests start without one.
            post("/ftpconfig", "{\"password\":\"\"}");
        }
    }

    /**
     * With a Sony camera, the auto download cell switches the device between ignoring and taking
     * the camera's settings.
     */
    @Test
    public void sonyDownloadChoiceTellsTheDeviceWhetherToIgnoreSettings() {
        withCamera("ILCE-7M3", "Sony Corporation", main -> {
            ActivityController<SettingMainActivity> settings = openSettings(main);
            TitleDetailCell cell = settings.get().findViewById(R.id.setting_auto_download);
            assertEquals(View.VISIBLE, cell.getVisibility());
            // By default the cell shows the auto download choice.
            assertEquals(settings.get().getString(R.string.sony_auto_donwload), cell.getDetailStr());

            chooseDownload(settings, R.id.sony_download_no);
            waitFor("the device to ignore settings", device::isIgnoringSettings);
            assertEquals(settings.get().getString(R.string.sony_do_not_download_short), cell.getDetailStr());

            chooseDownload(settings, R.id.sony_download_yes);
            waitFor("the device to take settings again", () -> !device.isIgnoringSettings());
            assertEquals(settings.get().getString(R.string.sony_auto_donwload), cell.getDetailStr());
            // Choosing download again also stores the delay-download value in shared preferences.
            assertEquals(SettingMainActivity.DELAY_DOWNLOAD, SharePreferenceUtils.getValueFromSharedPreference("IS_DELAY_DOWNLOAD_SWITCH_OPEN", null));

            // the camera information is the Sony's own
            click(settings.get(), R.id.setting_camera);
            SettingCameraActivity camera = started(settings.get(), SettingCameraActivity.class).get();
            assertEquals("ILCE-7M3", ((TextView) camera.findViewById(R.id.settingCameraName)).getText().toString());
            // The lens field shows the device's lensname config value.
            assertEquals(device.configValue("lensname"), ((TextView) camera.findViewById(R.id.settingCameraScence)).getText().toString());
        });
    }

    /** Taps the auto download cell, then a choice, and hands its result back to the settings screen. */
    private static void chooseDownload(ActivityController<SettingMainActivity> settings, int choice) {
        // Robolectric does not start activities for real, so started returns a controller for the
        // screen that the tap asked to open.
        click(settings.get(), R.id.setting_auto_download);
        ActivityController<SettingSonyDownloadActivity> sony = started(settings.get(), SettingSonyDownloadActivity.class);
        click(sony.get(), choice);
        // Picking a choice must close the Sony screen at once.
        assertTrue(sony.get().isFinishing());
        // The screen's result is not passed back to its caller on its own, so the result code and
        // intent are handed to the settings screen, as onActivityResult would receive them.
        shadowOf(settings.get()).receiveResult(sony.getIntent(), shadowOf(sony.get()).getResultCode(),
                shadowOf(sony.get()).getResultIntent());
        // Lets the settings screen finish its work on the result before the caller checks the
        // cell.
        settle();
    }

    // ------------------------------------------------------------------ job 34

    @Test
    public void continuousShootLengthGoesToTheNikonBurst() {
        // With a Nikon camera, the continuous shooting cell sets the burst length, and a long
        // press on the shutter sends it to the camera.
        withCamera("D850", "Nikon Corporation", main -> {
            ActivityController<SettingMainActivity> settings = openSettings(main);
            TitleDetailCell cell = settings.get().findViewById(R.id.setting_continue);
            assertEquals(View.VISIBLE, cell.getVisibility());
            // The cell shows 3 before any edit.
            assertEquals("3", cell.getDetailStr());
            edit(settings.get(), R.id.setting_continue, "5");
            assertEquals("5", cell.getDetailStr());
            // out of range and not a number are kept within 2..99
            edit(settings.get(), R.id.setting_continue, "150");
            assertEquals("99", cell.getDetailStr());
            edit(settings.get(), R.id.setting_continue, "x");
            assertEquals("2", cell.getDetailStr());
            edit(settings.get(), R.id.setting_continue, "07");
            // Input with a leading zero is stored without it, so 07 is saved as 7; the burst below
            // uses this value.
            assertEquals("7", SharePreferenceUtils.getValueFromSharedPreference("CONTINUOUS_SHOOTING", null));

            settings.get().finish();
            View shutter = main.findViewById(R.id.briberixShot);
            // A long press on the shutter starts the burst, and the camera's burst setting is
            // expected to carry the saved length of 7.
            shutter.performLongClick();
            waitFor("the burst length on the camera", () -> "7.01".equals(device.configValue("burstnumber")));
            // Releasing the finger ends the burst; the up event uses zero times and coordinates,
            // which is enough to end the press.
            shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor("the burst to end", () -> "1.01".equals(device.configValue("burstnumber")));
        });
    }

    @Test
    public void shotAndDisplayShowsTheNewPhotoAndClearCacheEmptiesTheCache() throws Exception {
        // The file is written into the app's external cache folder, so the cache cell has
        // something to count.
        File cache = GlobalContext.getInstance().getExternalCacheDir();
        File cached = new File(cache, "cached.jpg");
        // 3 << 19 is 3 × 524288 = 1572864 bytes, which is 1.5 × 1048576, so the cell shows 1.5M.
        Files.write(cached.toPath(), new byte[3 << 19]);
        BriberixActivity main = mainScreen();
        ActivityController<SettingMainActivity> settings = openSettings(main);
        TitleDetailCell cacheCell = settings.get().findViewById(R.id.setting_clean_cache);
        assertEquals("1.5M", cacheCell.getDetailStr());
        click(settings.get(), R.id.setting_clean_cache);
        // The confirm dialog's button runs the cleanup.
        simpleDialogButton(settings.get()).performClick();
        settle();
        assertFalse(cached.exists());
        // Once the file is deleted, the cell shows 0M.
        assertEquals("0M", cacheCell.getDetailStr());

        SwitchCompat display = settings.get().findViewById(R.id.switch_shot_and_display);
        assertTrue(display.isEnabled());
        assertFalse(display.isChecked());
        // Turning the switch on stores SHOT_AND_DISPLAY in shared preferences, which the shot
        // below then follows.
        display.performClick();
        assertEquals(SettingMainActivity.SHOT_AND_DISPLAY, SharePreferenceUtils.getValueFromSharedPreference("IS_DISPLAY_SWITCH_OPEN", null));
        settings.get().finish();
        String photo = shoot(main);
        // With shot-and-display on, a new photo opens the photo detail screen.
        PhotoDetailActivity detail = started(main, PhotoDetailActivity.class).get();
        // The first media entry in the list is the photo just taken.
        assertEquals(photo, CameraMediaManager.getInstance().getCameraMedias().get(0).getMediaPath());
        detail.finish();
    }

    /**
     * While auto FTP is on in preferences, the shot-and-display switch is disabled and unchecked,
     * and its saved value is removed.
     */
    @Test
    public void autoFtpGreysOutShotAndDisplay() {
        SharePreferenceUtils.saveToSharedPreference("IS_DISPLAY_SWITCH_OPEN", SettingMainActivity.SHOT_AND_DISPLAY);
        // The key is used exactly as it is written, spaces included.
        SharePreferenceUtils.saveToSharedPreference("IS AUTO FTP SWITCH OPEN", SettingAutoFtpActivity.SWITCH_AUTO_FTP_ON);
        ActivityController<SettingMainActivity> settings = openSettings(mainScreen());
        SwitchCompat display = settings.get().findViewById(R.id.switch_shot_and_display);
        assertFalse(display.isEnabled());
        assertFalse(display.isChecked());
        // The saved display value, set just above, is gone once the settings screen has opened.
        assertEquals(null, SharePreferenceUtils.getValueFromSharedPreference("IS_DISPLAY_SWITCH_OPEN", null));
    }

    // ------------------------------------------------------------------ job 35

    @Test
    public void firmwareUpgradeUploadsAndTheDeviceRunsTheNewVersion() {
        // Older firmware makes the settings screen offer an update; the test installs it and
        // checks that the device reports the new version.
        device.setFirmware("6.3.90.300", "pro", "plus", "us");
        try {
            BriberixActivity main = mainScreen();
            // The camera is unplugged first, because with a camera on the box the update button
            // only shows a warning.
            unplugCamera(main);
            ActivityController<SettingMainActivity> settings = openSettings(main);
            TitleDetailCell upload = settings.get().findViewById(R.id.setting_upload);
            assertTrue(upload.isEnabled());
            // The upload cell shows the version that would be installed, not the device's current
            // one.
            assertEquals("6.3.105.342", upload.getDetailStr());
            click(settings.get(), R.id.setting_upload);
            AlertDialog update = updateDialog(settings.get());
            // The update dialog names the version the device has now.
            assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("6.3.90.300"));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();

            UpgradeActivity upgrade = started(settings.get(), UpgradeActivity.class).get();
            TextView percent = upgrade.findViewById(R.id.progress_tv);
            waitFor("the upgrade to finish", () -> upgrade.findViewById(R.id.upgrade_after_tv).getVisibility() == View.VISIBLE);
            // the install ticker must not go on past 100 once the device has answered
            pause(1500);
            // After the device has answered, the percent text must stay at 100%.
            assertEquals("100%", percent.getText().toString());
            assertEquals(upgrade.getString(R.string.alert_upgrade_finish_message),
                    ((TextView) upgrade.findViewById(R.id.upgrade_tv)).getText().toString());
            assertEquals(View.VISIBLE, upgrade.findViewById(R.id.upgrade_btn_to_wifi).getVisibility());
            assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.upgrade_progress)).getProgress());
            // The version comes straight from the device over HTTP, not from the app's screen.
            assertEquals("6.3.105.342", deviceVersion());
            upgrade.finish();
        } finally {
            // Resets the app's static upgrade flag, which would otherwise still be set in later
            // tests, then plugs the camera back in and restores the default firmware.
            BriberixActivity.isUpgradeInProgress = false;
            device.setCameraConnected(true);
            device.setFirmware("6.3.105.342", "pro", "plus", "us");
        }
    }

    @Test
    public void updateWarnsWhileACameraIsOnAndARefusedUpgradeShowsTheFailure() {
        device.setFirmware("3.5.60.300", "", "plus", "us");
        try {
            BriberixActivity main = mainScreen();
            ActivityController<SettingMainActivity> settings = openSettings(main);
            TitleDetailCell upload = settings.get().findViewById(R.id.setting_upload);
            assertEquals("3.5.82.375", upload.getDetailStr());
            // with the camera on the box, the update button only warns
            click(settings.get(), R.id.setting_upload);
            // Confirming the update while the camera is on brings up a warning instead of an
            // upgrade.
            updateDialog(settings.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            View warning = simpleDialogButton(settings.get());
            warning.performClick();
            settle();
            // Returns null because no UpgradeActivity was started; the search also uses up the
            // queue of started activities.
            assertEquals(null, startedOf(settings.get(), UpgradeActivity.class));

            // the box now says it is a pro box, so the standard firmware the app sends does not fit
            settings.get().finish();
            unplugCamera(main);
            settings = openSettings(main);
            click(settings.get(), R.id.setting_upload);
            // The firmware changes after the dialog has opened but before it is confirmed, so the
            // package the app sends no longer fits the box.
            device.setFirmware("3.5.60.300", "pro", "plus", "us");
            updateDialog(settings.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            UpgradeActivity upgrade = started(settings.get(), UpgradeActivity.class).get();
            waitFor("the failure dialog", () -> upgrade.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
            // The refused upgrade leaves the device on its old version.
            assertEquals("3.5.60.300", deviceVersion());
            simpleDialogButton(upgrade).performClick();
            settle();
            // Closing the failure dialog also closes the upgrade screen.
            assertTrue(upgrade.isFinishing());
        } finally {
            BriberixActivity.isUpgradeInProgress = false;
            device.setCameraConnected(true);
            device.setFirmware("6.3.105.342", "pro", "plus", "us");
        }
    }

    /**
     * A password set on the box makes it answer the upload with 401; the upgrade screen must still
     * show the failure and leave the firmware as it was.
     */
    @Test
    public void anUpgradeTheBoxTurnsAwayWithoutAnErrorShowsTheFailure() {
        device.setFirmware("6.3.90.300", "pro", "plus", "us");
        try {
            BriberixActivity main = mainScreen();
            unplugCamera(main);
            ActivityController<SettingMainActivity> settings = openSettings(main);
            click(settings.get(), R.id.setting_upload);
            AlertDialog update = updateDialog(settings.get());
            // another client has set a password on the box meanwhile, so it answers 401, not 500
            device.setPassword("secret12");
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            UpgradeActivity upgrade = started(settings.get(), UpgradeActivity.class).get();
            waitFor("the failure dialog", () -> upgrade.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
            simpleDialogButton(upgrade).performClick();
            settle();
            assertTrue(upgrade.isFinishing());
            // The password is cleared before the version is read through /info.
            device.setPassword("");
            // The device is still on the old version, so nothing was installed.
            assertEquals("6.3.90.300", deviceVersion());
        } finally {
            // Clears the password again in case an assertion failed before the earlier reset.
            device.setPassword("");
            BriberixActivity.isUpgradeInProgress = false;
            device.setCameraConnected(true);
            device.setFirmware("6.3.105.342", "pro", "plus", "us");
        }
    }

    /**
     * Asks the device's /info endpoint for JSON and returns its version field; readAllBytes needs
     * Java 9 or newer.
     */
    private static String deviceVersion() {
        try (java.io.InputStream in = new java.net.URL("http://" + DEVICE_IP + "/info").openStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getString("version");
        } catch (java.io.IOException e) {
            // A failed request becomes an AssertionError, so the test fails instead of having to
            // declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Pulls the camera out of the box and waits until the main screen has let it go. */
    private static void unplugCamera(BriberixActivity main) {
        // Calls the inherited socketUp first, then disconnects the camera on the device.
        socketUp();
        device.setCameraConnected(false);
        // The main screen is considered free of the camera once CameraManager no longer holds a
        // camera config.
        waitFor("the camera to be gone", () -> CameraManager.getInstance().getCameraConfig() == null);
    }

    /**
     * Returns the AlertDialog held by the fragment tagged update_dialog, and fails the test if no
     * such fragment exists.
     */
    private static AlertDialog updateDialog(SettingMainActivity settings) {
        DialogFragment fragment = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertNotNull("the update dialog", fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Settles pending work first, so a dialog fragment that was just shown can be found by its
     * tag; returns the dialog's ip_dialog_btn button.
     */
    private static View simpleDialogButton(android.support.v4.app.FragmentActivity activity) {
        settle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        assertNotNull("the dialog", fragment);
        return fragment.getDialog().findViewById(R.id.ip_dialog_btn);
    }

    /**
     * Takes intents from Robolectric's queue of started activities until one targets the given
     * class; intents skipped on the way are used up, and null is returned when none match.
     */
    private static Intent startedOf(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // Intents without a component cannot match, so they are passed over.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static SettingAutoFtpActivity openAutoFtp(BriberixActivity main) {
        // Opens settings, checks that the auto FTP cell is enabled, opens that screen, and returns
        // it once the device's FTP settings have loaded.
        ActivityController<SettingMainActivity> settings = openSettings(main);
        assertTrue(settings.get().findViewById(R.id.setting_auto_ftp).isEnabled());
        click(settings.get(), R.id.setting_auto_ftp);
        SettingAutoFtpActivity ftp = next(settings.get(), SettingAutoFtpActivity.class);
        TitleDetailCell port = ftp.findViewById(R.id.auto_ftp_port);
        // The port cell shows 0 until the device's FTP settings have arrived.
        waitFor("the device's FTP settings", () -> !port.getDetailStr().equals("0"));
        return ftp;
    }

    /**
     * Enters host, port, user, password and remote folder on the screen, one field at a time.
     */
    private static void configureFtp(SettingAutoFtpActivity ftp, String password, String path) {
        edit(ftp, R.id.auto_ftp_sever, DEVICE_IP);
        edit(ftp, R.id.auto_ftp_port, String.valueOf(FTP_PORT));
        edit(ftp, R.id.auto_ftp_username, "cam");
        edit(ftp, R.id.auto_ftp_password, password);
        edit(ftp, R.id.auto_ftp_path, path);
        // Waits until all five values have reached the device's FTP config, so a later test or
        // upload runs with the new settings.
        waitFor("the FTP settings on the device", () -> path.equals(device.ftpConfig().getString("remoteDir"))
                && password.equals(device.ftpConfig().getString("password"))
                && device.ftpConfig().getIntValue("port") == FTP_PORT
                && DEVICE_IP.equals(device.ftpConfig().getString("host"))
                && "cam".equals(device.ftpConfig().getString("user")));
    }

    /**
     * Taps the status button on the FTP screen and returns the status screen that the tap started.
     */
    private static FTPStatusActivity openStatus(SettingAutoFtpActivity ftp) {
        click(ftp, R.id.ftp_status_view);
        return started(ftp, FTPStatusActivity.class).get();
    }

    /**
     * The shutter on the main screen; the new file's path on the card.
     */
    private static String shoot(BriberixActivity main) {
        // Counts the device's files before the shot, so the wait below ends only when a new file
        // shows up.
        int before = device.files().size();
        click(main, R.id.briberixShot);
        waitFor("a new photo", () -> device.files().size() > before);
        // The last entry of the device's file list is taken to be the new photo.
        return device.files().get(device.files().size() - 1);
    }
}

/*
 * Walks the settings screens under Robolectric, starting from the main screen. The tests compare
 * what each screen shows with the device's values and check what each choice writes to the shared
 * preferences. Device state changed for a test, such as the firmware version or the network mode,
 * is restored in finally. Helpers read preferences and texts, check a choice cell's mark, start
 * the download service the speed test needs, and drag a seek bar with real touch events so its
 * listeners fire as they would on a phone.
 */
package com.briberix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.SettingAboutActivity;
import com.briberix.activity.SettingAutoUploadActivity;
import com.briberix.activity.SettingCameraActivity;
import com.briberix.activity.SettingDNPActivity;
import com.briberix.activity.SettingDropboxFolderActivity;
import com.briberix.activity.SettingMainActivity;
import com.briberix.activity.SettingStandardImageActivity;
import com.briberix.activity.SettingTestSpeed;
import com.briberix.activity.SettingTransferActivity;
import com.briberix.activity.SettingUploadMethodActivity;
import com.briberix.activity.WebViewActivity;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.TitleDetailCell;
import com.dropbox.client2.android.AndroidAuthSession;

import org.junit.Test;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 27 to 30: camera information, about (firmware, web page), the speed test and the
 * transfer settings.
 */
public class DeviceInfoAndTransferTest extends DeviceTest {

    // ------------------------------------------------------------------ job 27

    @Test
    public void cameraInformationShowsTheDevicesCamera() {
        // The camera cell must be enabled before it is tapped. Each text is compared with the
        // device's config value for the same item.
        SettingMainActivity settings = openSettings(mainScreen()).get();
        assertTrue(settings.findViewById(R.id.setting_camera).isEnabled());
        click(settings, R.id.setting_camera);
        SettingCameraActivity camera = started(settings, SettingCameraActivity.class).get();
        assertEquals(device.configValue("cameramodel"), text(camera, R.id.settingCameraName));
        assertEquals(device.configValue("lensname"), text(camera, R.id.settingCameraScence));
        assertEquals(device.configValue("serialnumber"), text(camera, R.id.settingCameraNumber));
        assertEquals(device.configValue("capturetarget"), text(camera, R.id.settingCameraSDCard));
    }

    // ------------------------------------------------------------------ job 28

    @Test
    public void aboutShowsTheFirmwareVersionAndOpensTheWebPage() {
        // The firmware is set on the device before the screens open and restored in finally. The
        // other three arguments are the same in both calls.
        device.setFirmware("6.3.200.7", "pro", "plus", "us");
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            click(settings, R.id.setting_about);
            SettingAboutActivity about = started(settings, SettingAboutActivity.class).get();
            TitleDetailCell firmware = about.findViewById(R.id.about_firmware_version);
            // The version is fetched from the device after the about screen opens, so it is
            // polled.
            waitFor("the firmware version", () -> "6.3.200.7".equals(firmware.getDetailStr()));
            assertEquals(View.VISIBLE, about.findViewById(R.id.about_test_speed).getVisibility());

            click(about, R.id.about_web_page);
            WebViewActivity web = started(about, WebViewActivity.class).get();
            WebView page = web.findViewById(R.id.webView);
            // The web page opens in WebViewActivity, which loads the URL from the
            // setting_about_offical_web string.
            assertEquals(about.getString(R.string.setting_about_offical_web), shadowOf(page).getLastLoadedUrl());
            assertEquals(about.getString(R.string.setting_about_offical), text(web, R.id.txt_title));
        } finally {
            device.setFirmware("6.3.105.342", "pro", "plus", "us");
        }
    }

    // ------------------------------------------------------------------ job 29

    @Test
    public void speedTestDownloadsFromTheDeviceAndShowsTheSpeed() {
        // Called first, so the service and free storage exist when the speed screen starts its
        // download.
        hostStartsDownloadService();
        SettingMainActivity settings = openSettings(mainScreen()).get();
        click(settings, R.id.setting_about);
        SettingAboutActivity about = started(settings, SettingAboutActivity.class).get();
        click(about, R.id.about_test_speed);
        SettingTestSpeed test = started(about, SettingTestSpeed.class).get();
        TextView result = test.findViewById(R.id.tv_last_show);
        waitFor("the average speed", () -> result.getVisibility() == View.VISIBLE && result.getText().toString().endsWith("MB/s"));
        // The speed is taken from the text by removing the label and the unit. For example, the
        // label followed by 12.5 MB/s leaves 12.5, which must be above zero.
        String speed = result.getText().toString().replace(test.getString(R.string.speed_test_average_speed), "").replace("MB/s", "").trim();
        assertTrue(result.getText().toString(), Float.parseFloat(speed) > 0);
        // After a finished run, the button reads retry and is enabled again.
        assertEquals(test.getString(R.string.speed_test_retry), text(test, R.id.button_test_speed));
        assertTrue(test.findViewById(R.id.button_test_speed).isEnabled());
    }

    // ------------------------------------------------------------------ job 30

    @Test
    public void transferSettingsAreKeptInThePreferences() throws Exception {
        // The device is switched to station mode on a home network, which the test expects to
        // enable the auto transfer entry. The finally block switches it back to access-point mode.
        post("/networkmode", "{\"mode\":\"sta\",\"ssid\":\"HomeNet\",\"password\":\"homenet2024\"}");
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            click(settings, R.id.setting_transfer);
            ActivityController<SettingTransferActivity> transferController = started(settings, SettingTransferActivity.class);
            SettingTransferActivity transfer = transferController.get();
            // Raw plus JPEG is marked at first. Choosing JPEG moves the mark and stores JPEG under
            // AUTO_VIEW_TRANSFER.
            assertTrue(marked(transfer, R.id.transfer_raw_jpeg));
            click(transfer, R.id.transfer_jpeg);
            assertTrue(marked(transfer, R.id.transfer_jpeg));
            assertFalse(marked(transfer, R.id.transfer_raw_jpeg));
            assertEquals("JPEG", pref("AUTO_VIEW_TRANSFER"));
            ((SwitchCompat) transfer.findViewById(R.id.switch_auto)).performClick();
            settle();
            assertEquals("AUTO_DOWNLOAD_JPEG", pref("AUTO_VIEW_AUTO_DOWNLOAD"));
            click(transfer, R.id.auto_original);
            assertTrue(marked(transfer, R.id.auto_original));
            assertEquals("AUTO_DOWNLOAD_ORIGINAL", pref("AUTO_VIEW_AUTO_DOWNLOAD"));

            click(transfer, R.id.layout_standard_image);
            SettingStandardImageActivity image = started(transfer, SettingStandardImageActivity.class).get();
            // Dragging to steps 12 and 16 must show 70% and store 70 and 90. The stored progress
            // values are the percentages, not the steps.
            drag(image.findViewById(R.id.seek_bar_image_size), 12);
            drag(image.findViewById(R.id.seek_bar_image_quality), 16);
            assertEquals("70%", text(image, R.id.tv_image_size));
            assertEquals("70", pref("STANDARD IMAGE SIZE PROGRESS"));
            assertEquals("90", pref("STANDARD IMAGE QUALITY PROGRESS"));
            image.finish();
            // Running the transfer screen through pause, stop, restart and resume reruns its
            // resume code, so the image state line must then show the new size and quality.
            transferController.pause().stop().restart().resume();
            assertEquals(transfer.getString(R.string.setting_image_state, "70%", "90%"), text(transfer, R.id.image_state));

            assertTrue(transfer.findViewById(R.id.auto_transfer).isEnabled());
            click(transfer, R.id.auto_transfer);
            ActivityController<SettingAutoUploadActivity> uploadController = started(transfer, SettingAutoUploadActivity.class);
            SettingAutoUploadActivity upload = uploadController.get();
            // No upload method is set at first. Choosing Dropbox stores the string under
            // UPLOADL_METHOD, and after the upload screen resumes, its cell reads Dropbox.
            assertEquals(upload.getString(R.string.upload_auto_upload_none), ((TitleDetailCell) upload.findViewById(R.id.upload_method)).getDetailStr());
            click(upload, R.id.upload_method);
            SettingUploadMethodActivity method = started(upload, SettingUploadMethodActivity.class).get();
            assertTrue(method.findViewById(R.id.setting_upload_method_dropbox).isEnabled());
            click(method, R.id.setting_upload_method_dropbox);
            assertTrue(marked(method, R.id.setting_upload_method_dropbox));
            assertEquals("click dropbox method", pref("UPLOADL_METHOD"));
            method.finish();
            uploadController.pause().stop().restart().resume();
            assertEquals(upload.getString(R.string.upload_auto_upload_dropbox), ((TitleDetailCell) upload.findViewById(R.id.upload_method)).getDetailStr());

            // The sign-in result is set in advance, so turning the switch on yields this token.
            // The pause-to-resume cycle plays the return from sign-in.
            AndroidAuthSession.setSignInResultForTests("dropbox-token-1");
            click(upload, R.id.dropbox_setting);
            ActivityController<SettingDropboxFolderActivity> dropboxController = started(upload, SettingDropboxFolderActivity.class);
            SettingDropboxFolderActivity dropbox = dropboxController.get();
            ((SwitchCompat) dropbox.findViewById(R.id.switch_dropbox_upload)).performClick();
            dropboxController.pause().stop().restart().resume();
            assertEquals("dropbox-token-1", pref("DROP_BOX_TOKEN"));
            assertEquals(View.VISIBLE, dropbox.findViewById(R.id.dropbox_folder).getVisibility());
            // After the folder name is edited, both the folder cell and DROP_BOX_FOLDER must hold
            // it.
            edit(dropbox, R.id.dropbox_folder, "Wedding");
            assertEquals("Wedding", ((TitleDetailCell) dropbox.findViewById(R.id.dropbox_folder)).getDetailStr());
            assertEquals("Wedding", pref("DROP_BOX_FOLDER"));
            dropbox.finish();

            click(upload, R.id.DNP_setting);
            SettingDNPActivity dnp = started(upload, SettingDNPActivity.class).get();
            TitleDetailCell address = dnp.findViewById(R.id.dnp_ip);
            // The printer address starts at 192.168.43.1. A full IP address enables confirm, which
            // saves the address and closes the screen.
            assertEquals("192.168.43.1", address.getDetailStr());
            address.setDetailStr(DEVICE_IP);
            assertTrue(dnp.findViewById(R.id.txt_right).isEnabled());
            click(dnp, R.id.txt_right);
            assertTrue(dnp.isFinishing());
            assertEquals(DEVICE_IP, pref("DNP IP ADDRESS"));
        } finally {
            // Clearing the sign-in result keeps later Dropbox sign-ins from succeeding with this
            // token.
            AndroidAuthSession.setSignInResultForTests(null);
            post("/networkmode", "{\"mode\":\"ap\"}");
        }
    }

    @Test
    public void transferRulesAccessPointDropboxSignInAndPrinterAddress() throws Exception {
        SettingMainActivity settings = openSettings(mainScreen()).get();
        click(settings, R.id.setting_transfer);
        SettingTransferActivity transfer = started(settings, SettingTransferActivity.class).get();
        // the device is an access point: no internet for an upload
        assertFalse(transfer.findViewById(R.id.auto_transfer).isEnabled());

        click(transfer, R.id.auto_transfer);
        SettingAutoUploadActivity upload = started(transfer, SettingAutoUploadActivity.class).get();
        click(upload, R.id.upload_method);
        SettingUploadMethodActivity method = started(upload, SettingUploadMethodActivity.class).get();
        // With the device as an access point, the Dropbox method cannot be chosen.
        assertFalse(method.findViewById(R.id.setting_upload_method_dropbox).isEnabled());

        // a Dropbox sign-in that does not succeed turns the switch back off
        click(upload, R.id.dropbox_setting);
        ActivityController<SettingDropboxFolderActivity> dropboxController = started(upload, SettingDropboxFolderActivity.class);
        // No sign-in result is set here, so after the switch is turned on and the screen resumes,
        // the switch is off again. No token or switch flag is stored, and the folder cell stays
        // hidden.
        SwitchCompat on = dropboxController.get().findViewById(R.id.switch_dropbox_upload);
        on.performClick();
        dropboxController.pause().stop().restart().resume();
        assertFalse(on.isChecked());
        assertNull(pref("DROP_BOX_TOKEN"));
        assertNull(pref("IS_DROPBOX_SWITCH_OPEN"));
        assertEquals(View.GONE, dropboxController.get().findViewById(R.id.dropbox_folder).getVisibility());

        // the printer's address must be an IP address
        click(upload, R.id.DNP_setting);
        SettingDNPActivity dnp = started(upload, SettingDNPActivity.class).get();
        ((TitleDetailCell) dnp.findViewById(R.id.dnp_ip)).setDetailStr("192.168.43");
        assertFalse(dnp.findViewById(R.id.txt_right).isEnabled());
        assertNull(pref("DNP IP ADDRESS"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Android starts FileDownloader's service in the app's process when the app asks for it;
     * under Robolectric the host does it here, and the phone's storage has room.
     */
    private static void hostStartsDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) starts the service with no flags and start id 1.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                new Intent(app, FileDownloadService.SharedMainProcessService.class)).create().startCommand(0, 1);
        // Registers 1 << 20, that is 1,048,576, total, free and available blocks on /.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    private static String pref(String key) {
        // Returns null for a missing key, which the tests use to check that nothing was saved.
        return SharePreferenceUtils.getValueFromSharedPreference(key, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean marked(Activity activity, int cell) {
        // A choice cell counts as chosen when its oneChooseFlag child is visible.
        return activity.findViewById(cell).findViewById(R.id.oneChooseFlag).getVisibility() == View.VISIBLE;
    }

    /**
     * Drags the seek bar's thumb to the given step as a finger does, and lets go.
     */
    private static void drag(SeekBar bar, int step) {
        // The width is 0 until layout, and the target x depends on it.
        waitFor("the seek bar laid out", () -> bar.getWidth() > 0);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps the step to an x position on the track between the paddings. For example, with no
        // padding, a 200 px track and max 20, step 12 lands at 120.
        float to = bar.getPaddingLeft() + track * step / (float) bar.getMax();
        // The drag starts at the end of the track away from the target, so the thumb really moves.
        // Steps above half the max start at the left, the others at the right.
        float from = step > bar.getMax() / 2 ? bar.getPaddingLeft() : bar.getWidth() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        // All four events share down time t and are 50 ms apart: a down, a move halfway, a move to
        // the target and a lift there.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
        settle();
        // The progress must equal the step exactly, so a rounding miss in the x computed above
        // fails here.
        assertEquals(step, bar.getProgress());
    }

}

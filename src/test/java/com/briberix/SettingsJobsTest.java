package com.briberix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 31 to 35: the settings screen and what it opens (virtual USB, the device's own FTP upload,
 * auto download, its own switches, firmware upgrade).
 */
public class SettingsJobsTest extends DeviceTest {

    private static final int FTP_PORT = 2121;
    private static FtpServer ftpServer;
    private static File ftpHome;

    @BeforeClass
    public static void startFtpServer() throws Exception {
        ftpHome = Files.createTempDirectory("device-ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(DEVICE_IP);
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("cam");
        user.setPassword("film");
        user.setHomeDirectory(ftpHome.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        ftpServer = factory.createServer();
        ftpServer.start();
    }

    @AfterClass
    public static void stopFtpServer() {
        if (ftpServer != null) {
            ftpServer.stop();
        }
    }

    // ------------------------------------------------------------------ job 31

    @Test
    public void virtualUsbSwitchStartsAndStopsItOnTheDevice() {
        ActivityController<SettingMainActivity> settings = openSettings(connectToMainScreen());
        TitleDetailCell cell = settings.get().findViewById(R.id.setting_virtual_usb);
        waitFor("the virtual USB state", () -> cell.getDetailStr().length() > 0);
        assertEquals(settings.get().getString(R.string.close_str), cell.getDetailStr());
        assertTrue(cell.isEnabled());

        click(settings.get(), R.id.setting_virtual_usb);
        SettingVirtualUsbActivity usb = next(settings.get(), SettingVirtualUsbActivity.class);
        SwitchCompat on = usb.findViewById(R.id.switch_virtual_usb_upload);
        pause(500);
        on.performClick();
        waitFor("virtual USB on the device", device::isVirtualUsbOn);
        usb.finish();
        settings.pause().stop().restart().resume();
        waitFor("the settings cell to say open", () -> cell.getDetailStr().equals(settings.get().getString(R.string.open_str)));

        click(settings.get(), R.id.setting_virtual_usb);
        usb = next(settings.get(), SettingVirtualUsbActivity.class);
        SwitchCompat on2 = usb.findViewById(R.id.switch_virtual_usb_upload);
        waitFor("the switch to show on", on2::isChecked);
        on2.performClick();
        waitFor("virtual USB off on the device", () -> !device.isVirtualUsbOn());
    }

    // ------------------------------------------------------------------ job 32

    @Test
    public void deviceFtpUploadsANewPhotoAndShowsItsStatus() throws Exception {
        BriberixActivity main = connectToMainScreen();
        SettingAutoFtpActivity ftp = openAutoFtp(main);
        configureFtp(ftp, "film", "/photos");
        click(ftp, R.id.auto_ftp_test);
        waitFor("the test result", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("FTP test OK"));

        int doneBefore = device.ftpStatus().getIntValue("done");
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP on the device", () -> device.ftpConfig().getBooleanValue("autoftp"));
        String photo = shoot(main);
        File uploaded = new File(ftpHome, "photos/" + photo.substring(photo.lastIndexOf('/') + 1));
        waitFor("the upload", () -> device.ftpStatus().getIntValue("done") == doneBefore + 1);
        assertTrue(uploaded.exists());
        assertEquals(device.fileData(photo).length, uploaded.length());
        assertTrue(device.ftpUploadLog().contains(photo));

        FTPStatusActivity status = openStatus(ftp);
        assertEquals("/photos", ((TextView) status.findViewById(R.id.ftp_status_path)).getText().toString());
        assertEquals(String.valueOf(doneBefore + 1), ((TextView) status.findViewById(R.id.ftp_status_done)).getText().toString());
        assertFalse(status.findViewById(R.id.ftp_status_reupload).isEnabled());

        // clear empties the device's upload log
        click(ftp, R.id.auto_ftp_clear);
        waitFor("the log to clear", () -> device.ftpUploadLog().isEmpty());
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP off on the device", () -> !device.ftpConfig().getBooleanValue("autoftp"));
    }

    @Test
    public void wrongFtpPasswordFailsTheTestAndTheUploadUntilRetried() throws Exception {
        BriberixActivity main = connectToMainScreen();
        SettingAutoFtpActivity ftp = openAutoFtp(main);
        configureFtp(ftp, "wrong", "/retry");
        ShadowToast.reset();
        click(ftp, R.id.auto_ftp_test);
        waitFor("the test result", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("FTP test failed"));

        int failedBefore = device.ftpStatus().getIntValue("failed");
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP on the device", () -> device.ftpConfig().getBooleanValue("autoftp"));
        String photo = shoot(main);
        waitFor("the upload to fail", () -> device.ftpStatus().getIntValue("failed") == failedBefore + 1);
        ((SwitchCompat) ftp.findViewById(R.id.switch_auto_ftp)).performClick();
        waitFor("auto FTP off on the device", () -> !device.ftpConfig().getBooleanValue("autoftp"));

        FTPStatusActivity status = openStatus(ftp);
        assertEquals(String.valueOf(failedBefore + 1), ((TextView) status.findViewById(R.id.ftp_status_failed)).getText().toString());
        assertTrue(status.findViewById(R.id.ftp_status_reupload).isEnabled());

        // the right password, then retry from the status screen
        edit(ftp, R.id.auto_ftp_password, "film");
        waitFor("the password on the device", () -> "film".equals(device.ftpConfig().getString("password")));
        click(status, R.id.ftp_status_reupload);
        File uploaded = new File(ftpHome, "retry/" + photo.substring(photo.lastIndexOf('/') + 1));
        waitFor("the retried upload", uploaded::exists);
        waitFor("the status screen to show no failure", () -> ((TextView) status.findViewById(R.id.ftp_status_failed)).getText().toString().equals("0"));

        // stop on the status screen closes it once the device has stopped
        click(status, R.id.ftp_status_btn_cancel);
        waitFor("the status screen to close", status::isFinishing);
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<SettingMainActivity> openSettings(BriberixActivity main) {
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera model", () -> model.getText().length() > 0);
        click(main, R.id.briberixSetting);
        return started(main, SettingMainActivity.class);
    }

    /**
     * Waits until the app starts a screen of the given type, then creates and shows it; the
     * controller stays so the screen can be stopped and restarted.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    private static SettingAutoFtpActivity openAutoFtp(BriberixActivity main) {
        ActivityController<SettingMainActivity> settings = openSettings(main);
        assertTrue(settings.get().findViewById(R.id.setting_auto_ftp).isEnabled());
        click(settings.get(), R.id.setting_auto_ftp);
        SettingAutoFtpActivity ftp = next(settings.get(), SettingAutoFtpActivity.class);
        TitleDetailCell port = ftp.findViewById(R.id.auto_ftp_port);
        waitFor("the device's FTP settings", () -> !port.getDetailStr().equals("0"));
        return ftp;
    }

    private static void configureFtp(SettingAutoFtpActivity ftp, String password, String path) {
        edit(ftp, R.id.auto_ftp_sever, DEVICE_IP);
        edit(ftp, R.id.auto_ftp_port, String.valueOf(FTP_PORT));
        edit(ftp, R.id.auto_ftp_username, "cam");
        edit(ftp, R.id.auto_ftp_password, password);
        edit(ftp, R.id.auto_ftp_path, path);
        waitFor("the FTP settings on the device", () -> path.equals(device.ftpConfig().getString("remoteDir"))
                && password.equals(device.ftpConfig().getString("password"))
                && device.ftpConfig().getIntValue("port") == FTP_PORT
                && DEVICE_IP.equals(device.ftpConfig().getString("host"))
                && "cam".equals(device.ftpConfig().getString("user")));
    }

    private static FTPStatusActivity openStatus(SettingAutoFtpActivity ftp) {
        click(ftp, R.id.ftp_status_view);
        return started(ftp, FTPStatusActivity.class).get();
    }

    /**
     * Taps a cell, types the value into the dialog it opens and confirms.
     */
    private static void edit(Activity activity, int cell, String value) {
        click(activity, cell);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shutter on the main screen; the new file's path on the card.
     */
    private static String shoot(BriberixActivity main) {
        int before = device.files().size();
        click(main, R.id.briberixShot);
        waitFor("a new photo", () -> device.files().size() > before);
        return device.files().get(device.files().size() - 1);
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }
}

/*
 * Drives the connection screens end to end under Robolectric against the device reachable at
 * DEVICE_IP. Each test launches ConnectBriberixActivity, follows the activities it starts with
 * started(...).get(), and checks the shared state in BriberixClientManager, BriberixServerUtils
 * and the preferences. Tests that change the device's password or camera state undo it in finally,
 * so later tests see the default device. Helpers at the end set the phone's Wi-Fi address, type an
 * IP into the manual dialog, find the device's row in the scan list and read the stored client
 * list.
 */
package com.briberix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briberix.activity.BriberixActivity;
import com.briberix.activity.ClientAuthorizationActivity;
import com.briberix.activity.ConnectBriberixActivity;
import com.briberix.activity.DiagnosisActicity;
import com.briberix.activity.ForgetBriberixClientActivity;
import com.briberix.activity.SettingAboutActivity;
import com.briberix.activity.SettingClientPasswordActivity;
import com.briberix.activity.SettingMainActivity;
import com.briberix.activity.WelcomeGuideActivity;
import com.briberix.bean.ClientInfo;
import com.briberix.manager.BriberixClientManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.SharePreferenceUtils;
import com.briberix.views.MjpegView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Executors;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 6: connecting to the device, its password, forgetting it, the diagnosis, the first-run
 * guide and the start from a browser link.
 */
public class ConnectJobsTest extends DeviceTest {

    /** The address the launcher tries first: the phone's Wi-Fi subnet with .67. */
    private static final String SUBNET_67 = DEVICE_IP.substring(0, DEVICE_IP.lastIndexOf('.')) + ".67";

    // ------------------------------------------------------------------ job 1

    @Test
    public void launcherTriesTheSubnetAddressThenConnectsToTheRememberedDeviceWithItsPassword() throws Exception {
        phoneOnWifiAt(DEVICE_IP);
        // The device requires a password, and the remembered client carries the same one, so the
        // launcher must reach the main screen without ClientAuthorizationActivity.
        device.setPassword("secret12");
        try {
            // Setting the current client before launch acts as a device remembered from an earlier
            // session. The finally block resets the device password even when an assertion fails.
            BriberixClientManager.getInstance().setCurrentClient(new ClientInfo(device.ssid(), "secret12", DEVICE_IP));

            ConnectBriberixActivity connect = launch();
            // the subnet address does not answer (addressThatDoesNotAnswer...); the remembered device does
            BriberixActivity main = started(connect, BriberixActivity.class).get();
            assertEquals(DEVICE_IP, BriberixServerUtils.getServerIP());
            TextView model = main.findViewById(R.id.briberixTopCameraModel);
            // The model text is filled in after the config is read from the device, so it is
            // polled rather than read at once.
            waitFor("the camera model", () -> model.getText().length() > 0);
            assertEquals(device.configValue("cameramodel"), model.getText().toString());
        } finally {
            device.setPassword("");
        }
    }

    @Test
    public void rememberedDeviceWhosePasswordChangedAsksForIt() throws Exception {
        phoneOnWifiAt(DEVICE_IP);
        device.setPassword("secret12");
        try {
            // The remembered password is stale, so the launcher opens the password screen. Typing
            // the right password there must also replace the one getLastClient returns.
            BriberixClientManager.getInstance().setCurrentClient(new ClientInfo(device.ssid(), "old-pass", DEVICE_IP));

            ConnectBriberixActivity connect = launch();
            ClientAuthorizationActivity auth = started(connect, ClientAuthorizationActivity.class).get();
            ((EditText) auth.findViewById(R.id.et_password)).setText("secret12");
            click(auth, R.id.txt_right);
            started(connect, BriberixActivity.class).get();
            assertEquals("secret12", BriberixClientManager.getInstance().getLastClient().getPassword());
        } finally {
            device.setPassword("");
        }
    }

    @Test
    public void scanListsTheDeviceAndTappingItConnects() {
        // AsyncTasks run one at a time, and the launchers of earlier tests (never destroyed here)
        // may still have 4 s scans queued: this launcher's scan runs at once, as on a phone
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        ConnectBriberixActivity connect = launch();
        ListView list = connect.findViewById(R.id.list_view);
        // The scan fills the list in the background, and row returns -1 until this device's IP
        // appears.
        waitFor("the SSDP scan to list this device", () -> row(list) >= 0);
        int at = row(list);
        // getView builds a fresh row view from the adapter, so the title can be read without the
        // ListView having laid the row out.
        View item = list.getAdapter().getView(at, null, list);
        assertEquals(device.ssid(), ((TextView) item.findViewById(R.id.tv_title)).getText().toString());

        list.performItemClick(item, at, list.getItemIdAtPosition(at));
        started(connect, BriberixActivity.class).get();
        // The expected ClientInfo has a null password because the scanned device is joined without
        // one.
        assertEquals(new ClientInfo(device.ssid(), null, DEVICE_IP), BriberixClientManager.getInstance().getCurrentClient());
        assertEquals(DEVICE_IP, BriberixServerUtils.getServerIP());
    }

    @Test
    public void addressThatDoesNotAnswerOrIsEmptyLeavesTheLauncherScanning() throws Exception {
        phoneOnWifiAt(DEVICE_IP);
        // With no remembered client, the launcher stays on the scan after its subnet attempt. The
        // manual dialog is then tried twice: once with the field left as it is and once emptied.
        ConnectBriberixActivity connect = launch();
        // the launcher tried the subnet address first, and with nothing remembered stays
        assertEquals(SUBNET_67, BriberixServerUtils.getServerIP());
        // null leaves the pre-filled subnet address unchanged; "" clears the field before
        // confirming.
        for (String typed : new String[]{null, ""}) {
            click(connect, R.id.tv_other);
            EditText ip = ShadowDialog.getLatestDialog().findViewById(R.id.ip_dialog_edt);
            // the dialog offers the subnet address, where nothing answers
            assertEquals(SUBNET_67, ip.getText().toString());
            if (typed != null) {
                ip.setText(typed);
            }
            // The confirm button sits in the dialog's view tree and is reached through the edit
            // field's root view.
            ip.getRootView().findViewById(R.id.ip_dialog_btn).performClick();
            settle();
            // Read right after settle, the latest dialog is the one shown during the attempt, and
            // its closing marks that the attempt has ended.
            android.app.Dialog wait = ShadowDialog.getLatestDialog();
            waitFor("the attempt to fail", () -> !wait.isShowing());
            // After a failed attempt, the scan view stays visible, the result layout stays hidden,
            // no activity is started and the launcher does not finish.
            assertEquals(View.VISIBLE, connect.findViewById(R.id.scan_view).getVisibility());
            assertEquals(View.GONE, connect.findViewById(R.id.layout_result).getVisibility());
            assertNull(shadowOf(connect).getNextStartedActivity());
            assertFalse(connect.isFinishing());
        }
    }

    // ------------------------------------------------------------------ job 2

    @Test
    public void deviceWithPasswordAsksForItAndTheTypedPasswordConnects() {
        // No client is remembered here, so the password screen is reached through the manual IP
        // dialog.
        device.setPassword("secret12");
        try {
            ConnectBriberixActivity connect = launch();
            confirmIp(connect, DEVICE_IP);
            ClientAuthorizationActivity auth = started(connect, ClientAuthorizationActivity.class).get();
            ((EditText) auth.findViewById(R.id.et_password)).setText("secret12");
            click(auth, R.id.txt_right);

            started(connect, BriberixActivity.class).get();
            // The password screen finishes once the connection succeeds. Both the current client
            // and its entry in the stored list must carry the typed password.
            assertTrue(auth.isFinishing());
            ClientInfo current = BriberixClientManager.getInstance().getCurrentClient();
            assertEquals(DEVICE_IP, current.getIp());
            assertEquals("secret12", current.getPassword());
            assertTrue(storedClients().stream().anyMatch(c -> c.equals(current) && "secret12".equals(c.getPassword())));
        } finally {
            device.setPassword("");
        }
    }

    @Test
    public void wrongPasswordIsToldAndNotKept() {
        device.setPassword("secret12");
        try {
            ConnectBriberixActivity connect = launch();
            confirmIp(connect, DEVICE_IP);
            ClientAuthorizationActivity auth = started(connect, ClientAuthorizationActivity.class).get();
            EditText password = auth.findViewById(R.id.et_password);
            // Typing and then clearing the field triggers the text watcher both ways, and an empty
            // password must leave the confirm button disabled.
            password.setText("x");
            password.setText("");
            assertFalse(auth.findViewById(R.id.txt_right).isEnabled());
            password.setText("guess123");
            click(auth, R.id.txt_right);

            String wrong = auth.getString(R.string.error_client_password);
            // A rejected password shows a toast and keeps the password screen open. No activity
            // starts, and the guess is not written to the stored list.
            waitFor("the wrong password toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(auth.isFinishing());
            assertNull(shadowOf(connect).getNextStartedActivity());
            assertFalse(storedClients().stream().anyMatch(c -> "guess123".equals(c.getPassword())));
        } finally {
            device.setPassword("");
        }
    }

    @Test
    public void settingsChangeTheDevicePasswordAndTheAppKeepsIt() {
        BriberixActivity main = connectToMainScreen();
        SettingMainActivity settings = openSettings(main).get();
        click(settings, R.id.setting_connection_password);
        SettingClientPasswordActivity change = started(settings, SettingClientPasswordActivity.class).get();
        // The confirm button starts disabled because no password has been typed yet.
        assertFalse(change.findViewById(R.id.txt_right).isEnabled());
        try {
            ((EditText) change.findViewById(R.id.et_password)).setText("newpass1");
            click(change, R.id.txt_right);

            // The new password must end up in three places: on the device, in the current client
            // and in the stored client list.
            waitFor("the password screen to close", change::isFinishing);
            assertEquals("newpass1", device.password());
            ClientInfo current = BriberixClientManager.getInstance().getCurrentClient();
            assertEquals("newpass1", current.getPassword());
            assertTrue(storedClients().stream().anyMatch(c -> c.equals(current) && "newpass1".equals(c.getPassword())));
        } finally {
            // Clearing the device password here lets later tests connect without one.
            device.setPassword("");
        }
    }

    // ------------------------------------------------------------------ job 3

    @Test
    public void forgettingTheDeviceDropsItFromTheRememberedOnes() {
        BriberixActivity main = connectToMainScreen();
        SettingMainActivity settings = openSettings(main).get();
        click(settings, R.id.setting_connection);
        ConnectBriberixActivity connections = started(settings, ConnectBriberixActivity.class).get();
        ClientInfo current = BriberixClientManager.getInstance().getCurrentClient();
        // The connecting cell shows the current client's SSID, which identifies the device to
        // forget.
        assertEquals(current.getSsid(), ((TextView) connections.findViewById(R.id.connecting_cell).findViewById(R.id.tv_title)).getText().toString());
        click(connections, R.id.connect_info);
        ForgetBriberixClientActivity forget = started(connections, ForgetBriberixClientActivity.class).get();
        // Counted before forgetting, so the stored list must shrink by exactly one.
        int remembered = storedClients().size();

        click(forget, R.id.forget_cell);
        // The forget cell asks for confirmation, and the positive button does the forgetting.
        // settle lets the posted work finish before the checks.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(forget.isFinishing());
        assertEquals(remembered - 1, storedClients().size());
        // Forgetting clears both the current and the last client, empties the server IP and also
        // finishes the settings screen behind it.
        assertNull(BriberixClientManager.getInstance().getCurrentClient());
        assertNull(BriberixClientManager.getInstance().getLastClient());
        assertEquals("", BriberixServerUtils.getServerIP());
        assertTrue(settings.isFinishing());
    }

    // ------------------------------------------------------------------ job 4

    @Test
    public void diagnosisPingsTheDeviceAndChecksItsCamera() {
        DiagnosisActicity diagnosis = openDiagnosis();
        TextView result = diagnosis.findViewById(R.id.tv_result);
        String connection = diagnosis.getString(R.string.check_connection);
        // The test waits for the connection-check text, then expects the result to hold the device
        // IP, a successful version check and the camera's connection.
        waitFor("the camera check", () -> result.getText().toString().contains(connection));
        String text = result.getText().toString();
        assertTrue(text, text.contains(DEVICE_IP));
        assertTrue(text, text.contains(diagnosis.getString(R.string.check_version) + diagnosis.getString(R.string.success)));
        // A connected camera is reported as the connection label followed directly by usb:.
        assertTrue(text, text.contains(connection + "usb:"));
    }

    @Test
    public void diagnosisTellsWhenNoCameraIsOnTheDevice() {
        DiagnosisActicity diagnosis;
        // With no camera on the device, the connection line must end in the not-connected message.
        // The finally block reconnects the camera for later tests.
        device.setCameraConnected(false);
        try {
            diagnosis = openDiagnosis();
            TextView result = diagnosis.findViewById(R.id.tv_result);
            String connection = diagnosis.getString(R.string.check_connection);
            waitFor("the camera check", () -> result.getText().toString().contains(connection));
            assertTrue(result.getText().toString().contains(connection + diagnosis.getString(R.string.camera_is_not_connected)));
        } finally {
            device.setCameraConnected(true);
        }
    }

    // ------------------------------------------------------------------ job 5

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstStartInChinaShowsTheGuideThenTheLauncher() {
        // Under the zh-rCN locale, the first launch finishes itself and starts the guide. Skipping
        // the guide starts a new launcher that stays open.
        ConnectBriberixActivity first = launch();
        assertTrue(first.isFinishing());
        WelcomeGuideActivity guide = started(first, WelcomeGuideActivity.class).get();
        click(guide, R.id.guide_skip);
        ConnectBriberixActivity connect = started(guide, ConnectBriberixActivity.class).get();
        assertTrue(guide.isFinishing());
        assertFalse(connect.isFinishing());
        // After the guide, the first_open3 preference holds IS_FIRST_OPEN, and the next launch
        // does not finish itself.
        assertEquals(ConnectBriberixActivity.IS_FIRST_OPEN, SharePreferenceUtils.getValueFromSharedPreference("first_open3", "1"));
        // the next start goes straight to the launcher
        assertFalse(launch().isFinishing());
    }

    // ------------------------------------------------------------------ job 6

    @Test
    @Config(shadows = MainScreenJobsTest.ShadowScreenTextureView.class)
    public void browserLinkConnectsOverHttpsToTheMainScreen() throws Exception {
        // The device is served over HTTPS on HTTPS_PORT. The link carries the host and port as its
        // url query parameter.
        deviceOverHttps();
        String address = DEVICE_IP + ":" + HTTPS_PORT;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("briberix://start?url=https://" + address));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ConnectBriberixActivity.class.getName(), handler.activityInfo.name);

        ConnectBriberixActivity connect = launch(link);
        // The launcher records the web start and keeps the host and port, without the scheme, as
        // the server address. The version URL is then built with https.
        assertTrue(BriberixServerUtils.isIsWEBstart());
        assertEquals(address, BriberixServerUtils.getURLfromWEB());
        BriberixActivity main = started(connect, BriberixActivity.class).get();
        assertEquals(address, BriberixServerUtils.getServerIP());
        assertEquals("https://" + address + "/info", BriberixServerUtils.getVersionUrl());
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera model", () -> model.getText().length() > 0);
        assertEquals(device.configValue("cameramodel"), model.getText().toString());
        // httpsPaths lists the paths the device served over HTTPS, so this shows the config
        // request went to the HTTPS address.
        assertTrue(device.httpsPaths().contains("/config"));
        // the device's events come over the same HTTPS address
        waitFor("socket.io over HTTPS", () -> device.httpsPaths().contains("/socket.io/"));

        // and live view, whose frames are read from the address that started it
        click(main, R.id.briberixOpenDevice);
        waitFor("live view on the camera", device::isLiveViewOn);
        MjpegView mv = main.findViewById(R.id.liveView);
        // Android hands a TextureView its surface once the hardware layer exists; Robolectric draws none
        mv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), mv.getWidth(), mv.getHeight());
        // currentBitmap is private to MjpegView, so it is read by reflection. It becomes non-null
        // once the first frame is shown.
        waitFor("a live frame over HTTPS", () -> ReflectionHelpers.getField(mv, "currentBitmap") != null);
        assertEquals(2, device.httpsPaths().stream().filter("/capturemovie"::equals).count());
        // the screen drops a tap that comes within 200 ms of the last one it took
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The second tap on the same button must turn live view off on the device.
        click(main, R.id.briberixOpenDevice);
        waitFor("live view off", () -> !device.isLiveViewOn());
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's Wi-Fi connection with the given address. */
    private static void phoneOnWifiAt(String ip) throws Exception {
        // The shadowed WifiManager returns this WifiInfo from getConnectionInfo, so the phone
        // appears connected at the given address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void confirmIp(ConnectBriberixActivity connect, String ip) {
        // Opens the manual IP dialog, replaces the pre-filled address and confirms. It does not
        // wait for the result, so callers follow it with started(...).
        click(connect, R.id.tv_other);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.ip_dialog_edt);
        field.setText(ip);
        field.getRootView().findViewById(R.id.ip_dialog_btn).performClick();
    }

    /** The scan list's row for this machine's device, or -1. */
    private static int row(ListView list) {
        // The adapter check is in the loop condition because the list has no adapter before the
        // first scan result. In that case the loop ends at once and -1 is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Rows are matched by IP only.
            if (DEVICE_IP.equals(((ClientInfo) list.getAdapter().getItem(i)).getIp())) {
                return i;
            }
        }
        return -1;
    }

    private static DiagnosisActicity openDiagnosis() {
        // the diagnosis pings this machine instead of the box's own address
        SharePreferenceUtils.saveToSharedPreference("DIAGNOSIS_HOST", DEVICE_IP);
        // Reaches the diagnosis the way a user does: main screen, then settings, about and
        // diagnosis. DIAGNOSIS_HOST is saved before any of these open.
        SettingMainActivity settings = openSettings(connectToMainScreen()).get();
        click(settings, R.id.setting_about);
        SettingAboutActivity about = started(settings, SettingAboutActivity.class).get();
        click(about, R.id.about_diagnosis);
        return started(about, DiagnosisActicity.class).get();
    }

    private static List<ClientInfo> storedClients() {
        // Parses the stored JSON list. A missing key falls back to "[]", which gives an empty list
        // rather than null.
        return JSON.parseArray(SharePreferenceUtils.getValueFromSharedPreference("connected_client_list", "[]"), ClientInfo.class);
    }
}

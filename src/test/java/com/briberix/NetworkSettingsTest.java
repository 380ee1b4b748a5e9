/*
 * Drives the app's network-settings screens under Robolectric against a device and checks that
 * each change reaches the device. Covers the Wi-Fi name, channel, password and LAN address, and
 * switching between access-point mode and joining a router, including a static address. Each test
 * clicks through the screens, hands finished screens' results back with returnResult, then polls
 * the device with waitFor. Every test that changes the device posts the original values back in a
 * finally block, so later tests start from the same state.
 */
package com.briberix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.ChannelActivity;
import com.briberix.activity.EditTextActivity;
import com.briberix.activity.NetworkSettingActivity;
import com.briberix.activity.RouterPasswordViewActivity;
import com.briberix.activity.SettingMainActivity;
import com.briberix.activity.SettingNetworkModeActivity;
import com.briberix.activity.SettingWifiByUserActivity;
import com.briberix.activity.SettingWifiInfoActivity;
import com.briberix.views.TitleDetailCell;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 25 and 26: the device's Wi-Fi and LAN settings, and its network mode (access point or
 * joining a router).
 */
public class NetworkSettingsTest extends DeviceTest {

    // ------------------------------------------------------------------ job 25

    @Test
    public void wifiNameChannelAndLanAreKeptByTheDevice() throws Exception {
        // Captured before any change so the finally block can restore them even when an assertion
        // fails part way.
        String oldSsid = device.ssid();
        String oldChannel = device.wifi().getString("channel");
        String oldIp = device.lan().getString("ipaddr");
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            // The settings list shows the current SSID as the detail text of its network row.
            assertEquals(oldSsid, ((TitleDetailCell) settings.findViewById(R.id.setting_network)).getDetailStr());
            click(settings, R.id.setting_network);
            NetworkSettingActivity network = started(settings, NetworkSettingActivity.class).get();
            TitleDetailCell ssid = network.findViewById(R.id.wireless_ssid_cell);
            TitleDetailCell channel = network.findViewById(R.id.wireless_channel_cell);
            assertEquals(oldSsid, ssid.getDetailStr());

            // Tapping the SSID row opens the shared text editor, which is used here for the name.
            click(network, R.id.wireless_ssid_cell);
            EditTextActivity edit = started(network, EditTextActivity.class).get();
            ((EditText) edit.findViewById(R.id.et_input)).setText("Briberix-Studio");
            click(edit, R.id.txt_right);
            // The editor has finished with the new name, and the network screen only updates once
            // it receives that result.
            returnResult(network, edit);
            waitFor("the new Wi-Fi name on the screen", () -> ssid.getDetailStr().equals("Briberix-Studio"));
            assertEquals("Briberix-Studio", device.ssid());

            // Picks a channel that is sure to differ from the current one, so the change can be
            // seen. An old "11" gives "3"; any other old value gives "11".
            String newChannel = oldChannel.equals("11") ? "3" : "11";
            click(network, R.id.wireless_channel_cell);
            ChannelActivity channels = started(network, ChannelActivity.class).get();
            RecyclerView list = channels.findViewById(R.id.channel_list);
            waitFor("the channel list", () -> list.getAdapter() != null && list.getChildCount() > 0);
            // Assumes the adapter position equals the channel number, so position 3 holds "3". The
            // assertEquals below checks this before the click.
            int row = Integer.parseInt(newChannel);
            list.scrollToPosition(row);
            // The RecyclerView binds a holder only after scrolling, so this polls until the row at
            // that position exists.
            waitFor("the channel row", () -> list.findViewHolderForAdapterPosition(row) != null);
            View rowView = list.findViewHolderForAdapterPosition(row).itemView;
            assertEquals(newChannel, ((TextView) rowView.findViewById(R.id.oneChooseText)).getText().toString());
            rowView.performClick();
            returnResult(network, channels);
            waitFor("the new channel on the screen", () -> channel.getDetailStr().equals(newChannel));
            assertEquals(newChannel, device.wifi().getString("channel"));

            // Switches to the wired (LAN) tab, which then loads the device's current LAN address
            // into the cell.
            click(network, R.id.wired);
            TitleDetailCell ip = network.findViewById(R.id.wired_ip_address);
            waitFor("the LAN settings", () -> oldIp.equals(ip.getDetailStr()));
            View save = network.findViewById(R.id.txt_right);
            // Save stays disabled until a LAN field differs from what the device reported.
            assertFalse(save.isEnabled());
            ip.setDetailStr("192.168.9.70");
            assertTrue(save.isEnabled());
            click(network, R.id.txt_right);
            waitFor("the LAN address on the device", () -> "192.168.9.70".equals(device.lan().getString("ipaddr")));
        } finally {
            // Restores the name and channel together in one post, and the LAN address in a
            // separate one.
            post("/network", "{\"ssid\":\"" + oldSsid + "\",\"channel\":\"" + oldChannel + "\"}");
            post("/lanconfig", "{\"ipaddr\":\"" + oldIp + "\"}");
        }
    }

    /**
     * Seven characters keep the password save button disabled and eight enable it. An empty SSID
     * also keeps its save button disabled.
     */
    @Test
    public void wifiPasswordNeedsEightCharactersAndTheNameOne() throws Exception {
        String oldPassword = device.wifi().getString("password");
        SettingMainActivity settings = openSettings(mainScreen()).get();
        click(settings, R.id.setting_network);
        NetworkSettingActivity network = started(settings, NetworkSettingActivity.class).get();

        click(network, R.id.wireless_password_cell);
        EditTextActivity password = started(network, EditTextActivity.class).get();
        EditText input = password.findViewById(R.id.et_input);
        View save = password.findViewById(R.id.txt_right);
        // Seven characters, one short of the minimum.
        input.setText("seven77");
        assertFalse(save.isEnabled());
        input.setText("eight888");
        assertTrue(save.isEnabled());
        // Only the actual save is inside the try, because nothing reaches the device before this
        // click.
        try {
            click(password, R.id.txt_right);
            // Saving closes the editor directly; the test checks the device instead of passing a
            // result back.
            waitFor("the password screen to close", password::isFinishing);
            assertEquals("eight888", device.wifi().getString("password"));
        } finally {
            post("/network", "{\"password\":\"" + oldPassword + "\"}");
        }

        click(network, R.id.wireless_ssid_cell);
        EditTextActivity name = started(network, EditTextActivity.class).get();
        EditText nameInput = name.findViewById(R.id.et_input);
        // Going through a non-empty value first makes sure the field really changes to empty,
        // whatever it held when it opened.
        nameInput.setText("x");
        nameInput.setText("");
        assertFalse(name.findViewById(R.id.txt_right).isEnabled());
    }

    // ------------------------------------------------------------------ job 26

    @Test
    public void joinsARouterFromTheListThenGoesBackToAccessPoint() throws Exception {
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            TitleDetailCell modeCell = settings.findViewById(R.id.setting_connection_mode);
            // Precondition: the device must start in access-point mode, which the finally blocks
            // of these tests restore.
            waitFor("the network mode", () -> modeCell.getDetailStr().equals(settings.getString(R.string.setting_connection_mode_ap)));
            ActivityController<SettingNetworkModeActivity> controller = openNetworkMode(settings);
            SettingNetworkModeActivity mode = controller.get();
            click(mode, R.id.mode_client);
            ListView list = mode.findViewById(R.id.near_wifi_list);
            // The test expects exactly four nearby networks from the device before it looks
            // anything up.
            waitFor("the Wi-Fi list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // Looked up by SSID rather than by a fixed index, so the order of the list does not
            // matter.
            int home = position(list, "HomeNet");
            list.performItemClick(list.getAdapter().getView(home, null, list), home, home);
            RouterPasswordViewActivity router = started(mode, RouterPasswordViewActivity.class).get();
            EditText password = router.findViewById(R.id.et_password);
            // "homenet" is seven characters, too short for the join button.
            password.setText("homenet");
            assertFalse(router.findViewById(R.id.txt_right).isEnabled());
            password.setText("homenet2024");
            click(router, R.id.txt_right);
            waitFor("the device to join HomeNet", () -> "sta".equals(device.networkMode().getString("mode"))
                    && "HomeNet".equals(device.networkMode().getString("ssid")));
            // A visible success dialog shows the app got the device's answer, not only that the
            // device state changed.
            waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            waitFor("the list to mark HomeNet joined", () -> {
                // The position is resolved again on every poll because the list may be refilled
                // after the join.
                int at = position(list, "HomeNet");
                View row = list.getAdapter().getView(at, null, list);
                return row.findViewById(R.id.check_mark).getVisibility() == View.VISIBLE;
            });

            click(mode, R.id.mode_ap);
            // Leaving client mode asks for confirmation; the newest dialog is taken as that
            // prompt.
            android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the device back in access-point mode", () -> "ap".equals(device.networkMode().getString("mode")));
            waitFor("the access-point row marked", () -> mode.findViewById(R.id.mode_ap).findViewById(R.id.oneChooseFlag).getVisibility() == View.VISIBLE);
            // The controller lets the test take the mode screen through its lifecycle to destroy
            // once done.
            controller.pause().stop().destroy();
        } finally {
            post("/networkmode", "{\"mode\":\"ap\"}");
        }
    }

    @Test
    public void staticAddressForARouterIsSentWithTheJoin() throws Exception {
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            ActivityController<SettingNetworkModeActivity> controller = openNetworkMode(settings);
            SettingNetworkModeActivity mode = controller.get();
            click(mode, R.id.mode_client);
            ListView list = mode.findViewById(R.id.near_wifi_list);
            waitFor("the Wi-Fi list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            int office = position(list, "Office-5G");
            // Clicks the info view inside the row rather than the row itself; this opens the
            // detail screen instead of the password prompt.
            list.getAdapter().getView(office, null, list).findViewById(R.id.wifiInfo).performClick();
            SettingWifiInfoActivity info = started(mode, SettingWifiInfoActivity.class).get();
            click(info, R.id.wifi_static);
            ((TitleDetailCell) info.findViewById(R.id.wifi_ip_address)).setDetailStr("192.168.0.250");
            ((TitleDetailCell) info.findViewById(R.id.wifi_subnet_mask)).setDetailStr("255.255.255.0");
            ((TitleDetailCell) info.findViewById(R.id.wifi_router)).setDetailStr("192.168.0");
            ((TitleDetailCell) info.findViewById(R.id.wifi_dns)).setDetailStr("8.8.4.4");
            // "192.168.0" has only three octets, so the join is refused and the info screen must
            // stay open.
            click(info, R.id.join_network);
            assertFalse("a bad router address keeps the screen open", info.isFinishing());
            ((TitleDetailCell) info.findViewById(R.id.wifi_router)).setDetailStr("192.168.0.1");
            click(info, R.id.join_network);
            // Handing the info screen's result to the mode screen is what makes it start the
            // router password prompt.
            returnResult(mode, info);

            RouterPasswordViewActivity router = started(mode, RouterPasswordViewActivity.class).get();
            ((EditText) router.findViewById(R.id.et_password)).setText("office1234");
            click(router, R.id.txt_right);
            // The static fields entered before the password are sent with the join and appear in
            // the device's WAN settings.
            waitFor("the static address on the device", () -> "static".equals(device.wan().getString("proto"))
                    && "192.168.0.250".equals(device.wan().getString("ipaddr"))
                    && "192.168.0.1".equals(device.wan().getString("gateway")));
            assertEquals("Office-5G", device.networkMode().getString("ssid"));
            assertEquals("sta", device.networkMode().getString("mode"));
            controller.pause().stop().destroy();
        } finally {
            post("/networkmode", "{\"mode\":\"ap\"}");
            // Puts WAN back to DHCP and blanks every static field that the join had set.
            post("/wan", "{\"proto\":\"dhcp\",\"ipaddr\":\"\",\"netmask\":\"\",\"gateway\":\"\",\"dns\":\"\"}");
        }
    }

    @Test
    public void joiningByNameWithAnEmptySsidIsRefused() throws Exception {
        try {
            SettingMainActivity settings = openSettings(mainScreen()).get();
            ActivityController<SettingNetworkModeActivity> controller = openNetworkMode(settings);
            SettingNetworkModeActivity mode = controller.get();
            // The set_ssid control is nested inside the client-mode row, so it is found through
            // that row.
            mode.findViewById(R.id.mode_client).findViewById(R.id.set_ssid).performClick();
            settle();
            SettingWifiByUserActivity byUser = started(mode, SettingWifiByUserActivity.class).get();
            ((EditText) byUser.findViewById(R.id.setting_et_ssid_password)).setText("whatever1");
            click(byUser, R.id.txt_right);
            // The latest dialog is taken as the wait indicator; once it hides, the device has
            // answered.
            android.app.Dialog wait = ShadowDialog.getLatestDialog();
            waitFor("the device's answer", () -> !wait.isShowing());
            // The refused join leaves the device in access-point mode and keeps the screen open
            // for correction.
            assertEquals("ap", device.networkMode().getString("mode"));
            assertFalse(byUser.isFinishing());

            ((EditText) byUser.findViewById(R.id.setting_et_ssid)).setText("CoffeeShop");
            ((EditText) byUser.findViewById(R.id.setting_et_ssid_password)).setText("");
            click(byUser, R.id.txt_right);
            waitFor("the device to join CoffeeShop", () -> "CoffeeShop".equals(device.networkMode().getString("ssid")));
            assertEquals("sta", device.networkMode().getString("mode"));
            controller.pause().stop().destroy();
        } finally {
            post("/networkmode", "{\"mode\":\"ap\"}");
        }
    }

    // ------------------------------------------------------------------ helpers

    private static int position(ListView list, String ssid) {
        // Linear scan over the adapter, casting each item to HostWiFiInfo to compare its SSID.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((com.briberix.bean.HostWiFiInfo) list.getAdapter().getItem(i)).getSsid())) {
                return i;
            }
        }
        // Fails the test at once, naming the SSID, instead of returning an index that could be
        // misused.
        throw new AssertionError("no " + ssid + " in the list");
    }

    /**
     * Returns the controller, not the activity, so callers can drive the mode screen through
     * pause, stop and destroy.
     */
    private static ActivityController<SettingNetworkModeActivity> openNetworkMode(SettingMainActivity settings) {
        click(settings, R.id.setting_connection_mode);
        return started(settings, SettingNetworkModeActivity.class);
    }

    /**
     * Once the started screen has finished, hands its result to the screen that started it.
     */
    private void returnResult(Activity caller, Activity done) {
        // The finished screen must have called finish before its result code and data are read.
        waitFor(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        // Robolectric does not deliver results by itself. receiveResult matches the original start
        // intent to its request code and calls the caller's onActivityResult.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Lets the work that onActivityResult queued on the main looper run before the test
        // continues.
        settle();
    }
}

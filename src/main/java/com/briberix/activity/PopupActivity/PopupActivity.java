/*
 * Base activity for popups that closes itself when the camera connection changes. After onCreate
 * it is registered on the default EventBus and finishes on a camera-removal socket status, on any
 * current-client change, or on a Wi-Fi disconnect; it unregisters in onDestroy. It also sets
 * fullscreen by orientation when it is created.
 */
package com.briberix.activity.PopupActivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.briberix.eventMessage.EventMessageCurrentClientChange;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.briberix.eventMessage.EventMessageWifiStatusChange;

import de.greenrobot.event.EventBus;

public class PopupActivity extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration must be paired with the unregister in onDestroy, or the bus keeps
        // delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
        adjustSystemStatusBar();
    }


    protected void adjustSystemStatusBar() {
        // In landscape, FLAG_FULLSCREEN is added to hide the status bar. In portrait it is
        // removed, and FLAG_LAYOUT_NO_LIMITS is cleared as well so the window is kept within the
        // screen again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds methods named onEventMainThread by name and calls them on the main thread, so
     * finish() runs on the UI thread.
     */
    public void onEventMainThread(EventMessageSocketStatusChanged rawEvent) {
        if (rawEvent.getStatusCode() == EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_REMOVE) {
            finish();
        }
    }

    public void onEventMainThread(EventMessageCurrentClientChange rawEvent) {
        finish();
    }

    public void onEventMainThread(EventMessageWifiStatusChange rawEvent) {
        if (rawEvent.getStatusCode() == EventMessageWifiStatusChange.MESSAGE_TYPE_WIFI_DISCONNECTED) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

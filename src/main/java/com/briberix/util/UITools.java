/*
 * Static helpers that show and hide the app's dialogs, plus the DialogFragment subclasses they
 * host. Fragment-based dialogs are looked up again through fixed FragmentManager tags. Because of
 * this, a second show call on a tag that is still attached updates or keeps the existing fragment
 * instead of stacking a new one. The plain wait Dialog and the clickable AlertDialog live in
 * static fields, so one reference of each is tracked process-wide. The wait dialog can also be
 * claimed by a string tag, so that only a matching hide call dismisses it. Several fragments
 * require the hosting activity to implement a callback interface and throw from onAttach
 * otherwise.
 */
package com.briberix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.UpgradeActivity;
import com.briberix.manager.CameraManager;
import com.briberix.manager.GlobalContext;
import com.briberix.views.CircleProgressBar;

public class UITools {

    // for show dialog in activity class whether the dialog was showing
    private static boolean isWifiStateShowing = false;
    /**
     * Set by showIPDialog and cleared by hideIPDialog even when no fragment was found or
     * dismissed; read through isIPDialogShowing.
     */
    private static boolean isIpDialogShowing = false;
    /**
     * The single non-fragment wait dialog. Each showWaitDialog dismisses the previous one and
     * replaces it; a hide clears it to null.
     */
    private static Dialog waitDialog;
    /**
     * Owner tag of the current wait dialog. While it is non-null, the untagged hideWaitDialog()
     * returns early. Only hideWaitDialog(String) with an equal string dismisses the dialog and
     * clears the tag.
     */
    private static String TAG;
    /**
     * Kept between calls of the clickable showSimpleDialog so a dialog that is still showing is
     * reused rather than a second one opened.
     */
    private static AlertDialog alertDialog;

    /**
     * Uses the tag "ipDialog" so the fragment can be found again on later calls. The flag is set
     * before the lookup, whether or not a new fragment is shown.
     */
    public static void showIPDialog(String message, String wifiName, FragmentManager fm) {
        isIpDialogShowing = true;
        IPDialogFragment dialog = (IPDialogFragment)fm.findFragmentByTag("ipDialog");
        if (dialog == null) {
            IPDialogFragment ipDialogFragment = IPDialogFragment.newInstance(wifiName,message);
            ipDialogFragment.show(fm, "ipDialog");
        }
        else {
            // An existing dialog only has its WIFI label refreshed, and from the current SSID
            // rather than the wifiName argument; the message argument is not applied in this
            // branch.
            dialog.updateUI(BaseUtils.getCurrentWifiSSID());
        }
    }

    public static void hideIPDialog(FragmentManager fm) {
        isIpDialogShowing = false;
        // Any exception from the lookup, cast or dismiss is swallowed, and the flag above has
        // already been cleared regardless.
        try {
            DialogFragment dialog = (DialogFragment)fm.findFragmentByTag("ipDialog");
            if (dialog != null ) {
                Log.e("Briberix", "hide IP dialog");
                dialog.dismiss();
            }
        }
        catch (Exception e) {}
    }

    public static boolean isIPDialogShowing() {
        return isIpDialogShowing;
    }

    public static boolean isWifiStateDialogShowing() {
        return isWifiStateShowing;
    }

    /**
     * Shows the WiFi state dialog under the tag "wifi_state_dialog" only when none is attached. An
     * attached one is left unchanged and the new message is dropped.
     */
    public static void showWifiStateDialog(String message, String wifiName, FragmentManager fm) {
        isWifiStateShowing = true;
        WifiStateDialogFragment dialog = (WifiStateDialogFragment)fm.findFragmentByTag("wifi_state_dialog");
        if (dialog == null) {
            WifiStateDialogFragment wifiStateDialogFragment = WifiStateDialogFragment.newInstance(wifiName,message);
            wifiStateDialogFragment.show(fm, "wifi_state_dialog");
        }
    }

    public static void hideWifiStateDialog(FragmentManager fm) {
        try {
            WifiStateDialogFragment dialog = (WifiStateDialogFragment)fm.findFragmentByTag("wifi_state_dialog");
            if (dialog != null) {
                dialog.dismiss();
                // Cleared only after a dismiss actually happened, so the flag stays true if the
                // fragment was not found.
                isWifiStateShowing = false;
            }
        } catch (Exception e) {}
    }


    /**
     * Builds a fresh non-cancelable dialog from R.layout.dialog on every call. A null context
     * falls back to GlobalContext.getInstance(). The earlier wait dialog is dismissed first so
     * only one is tracked. Any exception in building or showing is swallowed, leaving waitDialog
     * possibly set but not shown.
     */
    public static void showWaitDialog(String msg, Context context) {
        if (context == null) {
            context = GlobalContext.getInstance();
        }

        try {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            waitDialog = new Dialog(context, R.style.progress_dialog);
            waitDialog.setContentView(R.layout.dialog);
            waitDialog.setCancelable(false);
            // Transparent window background so only the layout's own content is drawn over the
            // screen.
            waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            // A null msg hides the loading text view instead of leaving an empty line in the
            // dialog.
            if (msg != null) {
                TextView message = (TextView) waitDialog.findViewById(R.id.id_tv_loadingmsg);
                message.setText(msg);
            }
            else {
                waitDialog.findViewById(R.id.id_tv_loadingmsg).setVisibility(View.GONE);
            }


            if (waitDialog != null) {
                Log.e("Briberix", "call show wait dialog");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    waitDialog.create();
                }
                waitDialog.show();
            }
        } catch (Exception e) {}
    }

    /**
     * Claims the wait dialog for TAG. Until hideWaitDialog is called with an equal string, the
     * untagged hideWaitDialog(), which hideAllDialog also uses, leaves it up. A later tagged call
     * overwrites the earlier tag; the untagged showWaitDialog does not clear it.
     */
    public static void showWaitDialog(String msg, Context context, String TAG) {
        UITools.TAG = TAG;
        showWaitDialog(msg, context);
    }

    /**
     * Shows UpdateDialogFragment under the tag "update_dialog" only when none is attached. The
     * host activity must implement UpdateDialogCallBack, or onAttach throws.
     */
    public static void showUpdateDialog(FragmentManager fm) {
        UpdateDialogFragment simpleDialogFragment = (UpdateDialogFragment)fm.findFragmentByTag("update_dialog");
        if (simpleDialogFragment == null) {
            simpleDialogFragment = UpdateDialogFragment.newInstance();
            simpleDialogFragment.show(fm, "update_dialog");
        }
    }

    /**
     * Returns without dismissing while a tag owns the wait dialog. Otherwise it dismisses the
     * dialog and nulls the reference so the next show starts fresh.
     */
    public static void hideWaitDialog() {
        if (TAG != null) {
            return;
        }
        try {
            if (waitDialog != null) {
                Log.e("Briberix", "hide wait dialog");
                waitDialog.dismiss();
            }
            waitDialog = null;
        } catch (Exception e) {}
    }

    /**
     * Example: after showWaitDialog(msg, ctx, "A"), hideWaitDialog("B") returns early, while
     * hideWaitDialog("A") clears the tag and dismisses. The tag is cleared before the try, so a
     * failing dismiss still releases ownership.
     */
    public static void hideWaitDialog(String TAG) {
        if (UITools.TAG == null || !UITools.TAG.equals(TAG)) {
            return;
        }
        UITools.TAG = null;
        try {
            if (waitDialog != null) {
                Log.e("Briberix", "hide wait dialog");
                waitDialog.dismiss();
            }
            waitDialog = null;
        } catch (Exception e) {}
    }

    /**
     * Uses the tag "long_wait_fragment". An attached fragment only gets its message updated.
     * Otherwise a new one is added with commitAllowingStateLoss, which does not throw when the
     * activity's state has already been saved.
     */
    public static void showLongWaitingDialog(String message, FragmentManager fm) {
        WaitDialogFragment dialogFragment = (WaitDialogFragment)fm.findFragmentByTag("long_wait_fragment");
        if (dialogFragment != null) {
            dialogFragment.updateMessage(message);
        }
        else {
            WaitDialogFragment waitDialogFragment = WaitDialogFragment.newInstance(message);
            fm.beginTransaction().add(waitDialogFragment, "long_wait_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Dismisses the long wait fragment if it is attached; otherwise nothing happens.
     */
    public static void hideLongWaitingDialog(FragmentManager fm) {
        WaitDialogFragment waitDialogFragment = (WaitDialogFragment)fm.findFragmentByTag("long_wait_fragment");
        if (waitDialogFragment != null) {
            waitDialogFragment.dismiss();
        }
    }

    /**
     * Adds a SimpleDialogFragment with no listener under the tag "simple_dialog". If one is
     * already attached, its title and message are rewritten in place and its listener is kept.
     */
    public static void showSimpleDialog(String title, String message, FragmentManager fm) {
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment)fm.findFragmentByTag("simple_dialog");
        if (simpleDialogFragment == null) {
            simpleDialogFragment = SimpleDialogFragment.newInstance(title,message, null);
            fm.beginTransaction().add(simpleDialogFragment, "simple_dialog").commitAllowingStateLoss();
        }
        else {
            simpleDialogFragment.updateDialogUI(title,message);
        }
    }

    /**
     * Same as the three-argument form, but the listener runs after the dialog dismisses itself on
     * its button. When a dialog already exists, the new listener is not applied, only the texts.
     */
    public static void showSimpleDialog(String title, String message, FragmentManager fm, View.OnClickListener listener) {
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment)fm.findFragmentByTag("simple_dialog");
        if (simpleDialogFragment == null) {
            simpleDialogFragment = SimpleDialogFragment.newInstance(title,message, listener);
            fm.beginTransaction().add(simpleDialogFragment, "simple_dialog").commitAllowingStateLoss();
        }
        else {
            simpleDialogFragment.updateDialogUI(title,message);
        }
    }

    /**
     * Always creates and adds a new non-cancelable SimpleDialogFragment under "simple_dialog",
     * even if one with that tag is already attached.
     */
    public static void showSimpleWarningDialog(String title, String message, FragmentManager fm, View.OnClickListener listener) {
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment)fm.findFragmentByTag("simple_dialog");
        simpleDialogFragment = SimpleDialogFragment.newInstance(title,message, listener);
        simpleDialogFragment.setCancelable(false);
        fm.beginTransaction().add(simpleDialogFragment, "simple_dialog").commitAllowingStateLoss();
    }

    /**
     * Reached when the update button is pressed while CameraManager still has a camera config.
     * Each tap on the warning re-checks the config. Once the config is null, the tap dismisses the
     * original update dialog and starts UpgradeActivity; otherwise it shows the warning again.
     * context must be a FragmentActivity or the cast throws.
     */
    private static void upgradeWarningDialog(final DialogInterface dialog,final Context context) {
        showSimpleWarningDialog(
                null, context.getString(R.string.briberix_updated_disconnent),
                ((FragmentActivity) context).getSupportFragmentManager(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CameraManager.getInstance().getCameraConfig() == null) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, UpgradeActivity.class);
                            context.startActivity(intent);
                        } else {
                            upgradeWarningDialog(dialog, context);
                        }
                    }
                });
    }

    /**
     * Shows a platform-style AlertDialog with one positive button. A null context falls back to
     * GlobalContext, and the method returns if that is null too. A null button title uses
     * R.string.briberix_update_updatebtn.
     */
    public static void showSimpleDialog(String title, String message, String positiveButtonTitle, DialogInterface.OnClickListener listener, Context context) {
        Log.e("Briberix", "call show clickable simple dialog");
        if (context == null) {
            context = GlobalContext.getInstance();
        }
        if (context == null) {
            return;
        }
        try {
            if (positiveButtonTitle == null) {
                positiveButtonTitle = context.getResources().getString(R.string.briberix_update_updatebtn);
            }
            // A new dialog is built only when none exists or the stored one is no longer showing.
            // A visible one is reused, so its button title and listener stay as first set and only
            // the title and message change.
            if ((alertDialog != null && !alertDialog.isShowing()) || alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context).setPositiveButton(positiveButtonTitle, listener).create();
            }
            // A null title or message leaves the previous text in place when the dialog is reused.
            if (title != null) {
                alertDialog.setTitle(title);
            }

            if (message != null) {
                alertDialog.setMessage(message);
            }

            alertDialog.show();
        } catch (Exception e) {}
    }

    public static void hideSimpleDialog(FragmentManager fm) {
        SimpleDialogFragment simpleDialogFragment = (SimpleDialogFragment)fm.findFragmentByTag("simple_dialog");
        if (simpleDialogFragment != null) {
            simpleDialogFragment.dismiss();
        }
    }

    /**
     * Hides the IP, wait, simple and WiFi state dialogs. The long wait fragment, the update dialog
     * and the AlertDialog are not touched. A tag-owned wait dialog stays up, since the untagged
     * hide is used.
     */
    public static void hideAllDialog(FragmentManager fm) {
        Log.e("Briberix", "hide all dialog with: ");
        hideIPDialog(fm);
        hideWaitDialog();
        hideSimpleDialog(fm);
        hideWifiStateDialog(fm);
    }

    /**
     * Fragment form of the wait dialog, titleless and non-cancelable. Its message lives in the
     * argument bundle, so a recreated fragment shows the same text.
     */
    public static class WaitDialogFragment extends DialogFragment {
        private static final String ARG_KEY_MESSAGE = "message";
        private TextView textView;

        public static WaitDialogFragment newInstance(String message) {
            WaitDialogFragment fragment = new WaitDialogFragment();
            //传参Bundle
            Bundle bundle = new Bundle();
            // A null message leaves the key absent, which onCreateView turns into a hidden text
            // view.
            if (message != null) {
                bundle.putString(ARG_KEY_MESSAGE, message);
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            setCancelable(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                // Makes the window background transparent once the dialog exists; any failure here
                // is ignored.
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {}
        }


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Same layout as showWaitDialog, inflated without a parent.
            View view = inflater.inflate(R.layout.dialog, null, false);

            String msg = getArguments().getString(ARG_KEY_MESSAGE);
            textView = (TextView) view.findViewById(R.id.id_tv_loadingmsg);
            if (msg != null) {
                textView.setText(msg);
            }
            else {
                textView.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Writes the message back into the arguments so recreation shows the latest text. It must
         * be called after onCreateView, because textView is assigned there.
         */
        public void updateMessage(String message) {
            getArguments().putString(ARG_KEY_MESSAGE, message);
            if (message != null) {
                textView.setText(message);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Title-and-message dialog that reuses the ip_dialog layout. The IP edit field is hidden and a
     * single button, labelled with the update string, closes it.
     */
    public static class SimpleDialogFragment extends MyDialogFragment {
        private static final String ARG_KEY_TITLE = "title";
        private static final String ARG_KEY_MESSAGE = "message";
        private View.OnClickListener mListener;

        public static SimpleDialogFragment newInstance(String title, String message,View.OnClickListener listener ) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            //传参Bundle
            Bundle bundle = new Bundle();
            if (title != null) {
                bundle.putString(ARG_KEY_TITLE, title);
            }
            if (message != null) {
                bundle.putString(ARG_KEY_MESSAGE, message);
            }
            fragment.setArguments(bundle);
            // The listener is held in a field, not in the bundle, so it is not restored when the
            // system recreates the fragment.
            fragment.mListener = listener;
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ip_dialog, container);
            String title = getArguments().getString(ARG_KEY_TITLE);
            String message = getArguments().getString(ARG_KEY_MESSAGE);

            TextView wifiName = (TextView) view.findViewById(R.id.ip_dialog_wifi);
            TextView msg = (TextView) view.findViewById(R.id.ip_dialog_message);
            wifiName.setText(title);
            msg.setText(message);
            msg.setTextSize(18);
            msg.setPadding(0,10,0,10);
            // An empty or null title or message hides its view entirely rather than leaving blank
            // space.
            if (TextUtils.isEmpty(title)) {
                wifiName.setVisibility(View.GONE);
            }
            else {
                wifiName.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(message)) {
                msg.setVisibility(View.GONE);
            }
            else {
                msg.setVisibility(View.VISIBLE);
            }

            view.findViewById(R.id.ip_dialog_edt).setVisibility(View.GONE);
            TextView button = (TextView) view.findViewById(R.id.ip_dialog_btn);
            button.setText(getActivity().getString(R.string.briberix_update_updatebtn));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling the listener, so the listener runs after the dialog
                    // has been asked to close.
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(view);
                    }
                }
            });
            return view;
        }

        /**
         * Replaces both texts in place and needs the view to exist. The visibility chosen in
         * onCreateView is left as it was.
         */
        public void updateDialogUI(String title, String message) {
            String currentWifi = title;
            ((TextView) getView().findViewById(R.id.ip_dialog_wifi)).setText(currentWifi);
            ((TextView) getView().findViewById(R.id.ip_dialog_message)).setText(message);
        }
    }

    /**
     * Shows the WiFi name and a message. It lets the user confirm or edit an IP address prefilled
     * from BaseUtils.getCurrentIpAddressWith67(). Tapping the button hands the text to the host
     * through IPDialogDataCallBack; the button does not dismiss the dialog itself.
     */
    public static class IPDialogFragment extends MyDialogFragment {
        private static final String ARG_KEY_WIFI_NAME = "wifi_name";
        private static final String ARG_KEY_MESSAGE = "message";
        private IPDialogDataCallBack callBack;

        public static IPDialogFragment newInstance(String wifiName, String message) {
            IPDialogFragment fragment = new IPDialogFragment();
            //传参Bundle
            Bundle bundle = new Bundle();
            bundle.putString(ARG_KEY_WIFI_NAME, wifiName);
            bundle.putString(ARG_KEY_MESSAGE, message);
            fragment.setArguments(bundle);
            fragment.setCancelable(true);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            // super.onAttach runs only when the host implements IPDialogDataCallBack, which keeps
            // the cast in the click handler valid. Otherwise onAttach throws
            // IllegalStateException.
            if (activity instanceof IPDialogDataCallBack) {
                super.onAttach(activity);
            }
            else {
                throw new IllegalStateException("ip dialog 所在的activity必须实现call back接口");
            }
        }

        public interface IPDialogDataCallBack {
            void IPDialogWasDismissed(String ip);
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {}
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ip_dialog, null, false);

            String wifiName = getArguments().getString(ARG_KEY_WIFI_NAME);
            String message = getArguments().getString(ARG_KEY_MESSAGE);

            TextView view1 = (TextView) view.findViewById(R.id.ip_dialog_wifi);
            // The label is prefixed "WIFI:"; updateUI writes the same format.
            view1.setText("WIFI:" + wifiName);
            TextView view2 = (TextView) view.findViewById(R.id.ip_dialog_message);
            view2.setText(message);
            final String ip = BaseUtils.getCurrentIpAddressWith67();
            final EditText editText = (EditText) view.findViewById(R.id.ip_dialog_edt);
            editText.setText(ip);
            final TextView button = (TextView) view.findViewById(R.id.ip_dialog_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is fetched from the current activity at click time rather than
                    // cached at attach.
                    callBack = (IPDialogDataCallBack)getActivity();
                    callBack.IPDialogWasDismissed(editText.getText().toString());
                }
            });
            TextView detailTextView = (TextView) view.findViewById(R.id.ip_dialog_detail);
            detailTextView.setVisibility(View.VISIBLE);
            return view;
        }

        /**
         * Exceptions from show are swallowed, for instance the IllegalStateException a commit
         * raises after the host saved its state, so showIPDialog callers do not crash.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {}
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            System.out.println("dialog fragment was destroy!");
        }

        /**
         * Refreshes only the WIFI label and requires the view to be created.
         */
        public void updateUI(String wifi) {
            String currentWifi = wifi;
            ((TextView) getView().findViewById(R.id.ip_dialog_wifi)).setText("WIFI:" + currentWifi);
            EditText editText = (EditText) getView().findViewById(R.id.ip_dialog_edt);
        }
    }

    /**
     * Non-cancelable notice showing a WiFi name and a message. Its confirm button calls
     * wifiStateConfirmClicked on the host and does not dismiss the dialog; closing is left to
     * hideWifiStateDialog.
     */
    public static class WifiStateDialogFragment extends MyDialogFragment {
        private static final String ARG_KEY_WIFI_NAME = "wifi_name";
        private static final String ARG_KEY_MSG = "message";
        private WifiStateDialogCallBack callBack;

        public static WifiStateDialogFragment newInstance(String wifiName, String message ) {
            WifiStateDialogFragment fragment = new WifiStateDialogFragment();
            //传参Bundle
            Bundle bundle = new Bundle();
            bundle.putString(ARG_KEY_WIFI_NAME, wifiName);
            bundle.putString(ARG_KEY_MSG, message);
            fragment.setArguments(bundle);
            fragment.setCancelable(false);
            return fragment;
        }

        public interface WifiStateDialogCallBack {
            void wifiStateConfirmClicked();
        }

        @Override
        public void onAttach(Activity activity) {
            // Same host check as IPDialogFragment: super.onAttach runs only for a host
            // implementing WifiStateDialogCallBack.
            if (activity instanceof WifiStateDialogCallBack) {
                super.onAttach(activity);
            }
            else {
                throw new IllegalStateException("wifi state dialog 所在的activity必须实现call back接口");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ip_dialog, container);
            final String wifiName = getArguments().getString(ARG_KEY_WIFI_NAME);
            String message = getArguments().getString(ARG_KEY_MSG);
            TextView detailTextView = (TextView) view.findViewById(R.id.ip_dialog_wifi);
            detailTextView.setText("WIFI:" + wifiName);
            TextView messageTextView = (TextView) view.findViewById(R.id.ip_dialog_message);
            messageTextView.setText(message);
            // The IP edit field of the shared layout is hidden here.
            view.findViewById(R.id.ip_dialog_edt).setVisibility(View.GONE);
            TextView wifiStateDialogText = (TextView) view.findViewById(R.id.ip_dialog_btn);
            wifiStateDialogText.setText(getActivity().getString(R.string.alert_briberix_change_wifi_confirm));
            wifiStateDialogText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack = (WifiStateDialogCallBack)getActivity();
                    callBack.wifiStateConfirmClicked();
                }
            });
            return view;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {}
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Firmware update prompt built as an AlertDialog. getBriberixType() must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    public static class UpdateDialogFragment extends MyDialogFragment {
        private UpdateDialogCallBack mUpdateDialogCallBack;

        public static UpdateDialogFragment newInstance() {
            return new UpdateDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The target version text depends only on whether the camera type equals "pro",
            // ignoring case. It is shown to the user and never compared with the current firmware.
            String latestVersion = "";
            if (CameraManager.getInstance().getBriberixType().equalsIgnoreCase("pro")) {
                latestVersion = "6.3.105.342";
            }
            else {
                latestVersion = "3.5.82.375";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.briberix_update_title);
            // The message has four lines joined by newlines: update info, current firmware, new
            // version, then the disconnect notice.
            builder.setMessage(getResources().getString(R.string.briberix_update_info)+'\n'
                    +getResources().getString(R.string.briberix_current_version)
                        +CameraManager.getInstance().getFirmwareVersion()+'\n'
                    +getResources().getString(R.string.briberix_new_version)+latestVersion+'\n'
                    +getResources().getString(R.string.briberix_updated_disconnent));
            // With no camera config, the dialog closes and UpgradeActivity starts. Otherwise
            // upgradeWarningDialog is shown, and it keeps reappearing until the config is gone.
            builder.setPositiveButton(R.string.briberix_update_updatebtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (CameraManager.getInstance().getCameraConfig() == null) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(UpdateDialogFragment.this.getActivity(), UpgradeActivity.class);
                        startActivity(intent);
                    } else {
                        upgradeWarningDialog(dialogInterface, getContext());
                    }
                }
            });
            // getLocalClassName() drops the app package prefix only when the activity is inside
            // that package, so both forms are compared. BriberixActivity gets no cancel button.
            if (!(getActivity().getLocalClassName().toString().equalsIgnoreCase("activity.BriberixActivity")
                    || getActivity().getLocalClassName().toString().equalsIgnoreCase("com.briberix.activity.BriberixActivity"))) {
                builder.setNegativeButton(getResources().getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
            // Back presses and outside taps don't close it; only its buttons do.
            setCancelable(false);
            return builder.create();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Unlike the other dialogs here, super.onAttach runs before the host check. The check
            // still throws if UpdateDialogCallBack is missing.
            if (activity instanceof UpdateDialogCallBack) {
                mUpdateDialogCallBack = (UpdateDialogCallBack)activity;
            }
            else {
                throw new IllegalStateException("update dialog 所在的activity必须实现 UpdateDialogCallBack 接口！");
            }
        }

        public interface UpdateDialogCallBack {
            void userPressedUpdate();
        }

    }

    /**
     * Progress dialog with a CircleProgressBar, a message and a cancel button. Progress and text
     * are saved in onSaveInstanceState and restored in onViewCreated, so a recreated dialog shows
     * the last values.
     */
    public static class DownloadDialog extends MyDialogFragment {
        private static final String SAVED_STATE_PROGRESS = "download_progress";
        private static final String SAVED_STATE_TEXT = "download_text";
        private CircleProgressBar progressStripe;
        private TextView textView;
        private TextView cancelButton;
        private DownloadActionCallBack listener;

        /**
         * maxCount is stored in the arguments, while the bar's maximum is fixed at 100 in
         * onViewCreated. Progress therefore counts against 100: 40 of 200 items should be passed
         * as 20.
         */
        public static DownloadDialog getInstance(int maxCount) {
            Bundle bundle = new Bundle();
            bundle.putInt("max_count", maxCount);
            DownloadDialog dialog = new DownloadDialog();
            dialog.setArguments(bundle);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View downloadView = inflater.inflate(R.layout.progress_dialog, container, false);
            setCancelable(false);
            return downloadView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            getArguments().getInt("max_count");
            progressStripe = (CircleProgressBar) view.findViewById(R.id.progress_bar);
            textView = (TextView) view.findViewById(R.id.progress_message);
            cancelButton = (TextView) view.findViewById(R.id.progress_btn);

            // Cancel dismisses first, then notifies the listener if setListener supplied one.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onDownloadWasCanceled();
                    }
                }
            });
            progressStripe.setMaxProgress(100);

            // Only a recreated fragment has a saved bundle; a fresh one starts at the bar's
            // default progress and an empty message.
            if (savedInstanceState != null) {
                progressStripe.setProgress(savedInstanceState.getInt(SAVED_STATE_PROGRESS));
                textView.setText(savedInstanceState.getString(SAVED_STATE_TEXT));
            }

            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Must be called after onViewCreated, because the views are null before then.
         */
        public void updateDownloadProgress(int progress, String message) {
            progressStripe.setProgress(progress);
            textView.setText(message);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Reads straight from the views, so it relies on onViewCreated having run.
            outState.putInt(SAVED_STATE_PROGRESS, progressStripe.getProgress());
            outState.putString(SAVED_STATE_TEXT, textView.getText().toString());
            super.onSaveInstanceState(outState);
        }

        public interface DownloadActionCallBack {
            void onDownloadWasCanceled();
        }

        /**
         * listener is a plain field and is not saved, so callers set it again after recreation.
         */
        public void setListener(DownloadActionCallBack mOnDownloadDialogListener) {
            this.listener = mOnDownloadDialogListener;
        }
    }

    /**
     * Base for most dialogs in this class: a titleless style, and a window width taken from
     * R.dimen.DIALOG_WIDTH with wrapping height.
     */
    public static class MyDialogFragment extends DialogFragment {
        @Override
        public void onResume() {
            super.onResume();
            // Width is applied in onResume, when the dialog window exists. getDialog() is null
            // when the fragment is not shown as a dialog, hence the check.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.DIALOG_WIDTH);
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }
    }
}

package com.briberix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.activity.BriberixActivity;
import com.briberix.activity.ConnectBriberixActivity;
import com.briberix.activity.SettingMainActivity;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.CameraManager;
import com.briberix.manager.StatusManager;
import com.briberix.util.ErrorHandler;
import com.github.nkzawa.socketio.client.Socket;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import de.greenrobot.event.EventBus;
import devicestub.DeviceStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the device stand-in, started once on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    /** This machine; another loopback address lets test runs side by side. */
    protected static final String DEVICE_IP = System.getProperty("device.ip", "127.0.0.1");

    protected static DeviceStandIn device;

    @BeforeClass
    public static void startDevice() throws Exception {
        if (device == null) {
            device = new DeviceStandIn(DEVICE_IP, 80, 8080, 890, 1900);
            device.start();
        }
    }

    /**
     * The stand-in's HTTPS port: a browser link's address, and the relay host the app names
     * (remote.camera.example), which the run's hosts file (pom) puts at DEVICE_IP.
     */
    protected static final int HTTPS_PORT = 443;

    private static final Duration FRAME = Duration.ofMillis(16);

    /** Activities a test started, destroyed after it so that none stays subscribed to events. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /**
     * What a test changed outside the app's screens (web mode, the phone's trust, the stand-in's
     * HTTPS), set back once the base has closed the screens, whose last requests still go out.
     */
    protected Runnable setBack = () -> { };

    @Rule
    public final ExternalResource afterTheScreens = new ExternalResource() {
        @Override
        protected void after() {
            setBack.run();
        }
    };

    @Before
    public void framesTakeTime() {
        // frames come one per 16 ms of the looper's clock, so endless view animations (the scan
        // indicator) don't keep an idle looper busy forever
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /**
     * EventBus is static, Robolectric's main looper is emptied after each test: a main-thread
     * delivery still queued then would leave EventBus waiting for it forever, and no socket event
     * would reach the next test's screen. The stale deliveries are dropped.
     */
    @Before
    public void freshStatics() {
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        synchronized (poster) {
            Object queue = ReflectionHelpers.getField(poster, "queue");
            while (ReflectionHelpers.callInstanceMethod(queue, "poll") != null) {
                // dropped
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
        // likewise the prompt popup of the last test's window, and its timer that would hide it now
        java.util.Timer promptTimer = ReflectionHelpers.getStaticField(ErrorHandler.class, "timer");
        if (promptTimer != null) {
            promptTimer.cancel();
        }
        ReflectionHelpers.setStaticField(ErrorHandler.class, "timer", null);
        ReflectionHelpers.setStaticField(ErrorHandler.class, "mPopupWindow", null);
        // and, as in a fresh app, no camera kept from an earlier test's main screen, no tool open
        CameraManager.getInstance().clearCameraAndConfig();
        ReflectionHelpers.setStaticField(StatusManager.class, "manager", null);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException notResumed) {
                controller.destroy();
            }
        }
        shown.clear();
        // the device's answers still under way belong to this test's screens: the looper they are
        // posted to is emptied before the next test
        long end = System.currentTimeMillis() + 5000;
        while (requestsUnderWay() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether a request of the app's device client is under way. */
    protected static boolean requestsUnderWay() {
        Map<Integer, AsyncHttpClient> clients = ReflectionHelpers.getStaticField(BriberixServerUtils.class, "clients");
        for (AsyncHttpClient client : new ArrayList<>(clients.values())) {
            if (((ThreadPoolExecutor) client.getThreadPool()).getActiveCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets one frame pass on the main looper, then runs what is due.
     */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    }

    /**
     * Runs the main looper while the given real time passes.
     */
    protected static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper, with real time passing, until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
    }

    /**
     * Starts the manifest's launcher activity as the home screen does.
     */
    protected static ConnectBriberixActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static ConnectBriberixActivity launch(Intent intent) {
        intent.setClassName("com.briberix", ConnectBriberixActivity.class.getName());
        return shown(ConnectBriberixActivity.class, intent).get();
    }

    /**
     * Job 1 as a user does it: the launcher, its manual IP dialog with the device's address, and
     * the main camera screen that opens once the device answers.
     */
    protected static BriberixActivity connectToMainScreen() {
        ConnectBriberixActivity connect = launch();
        click(connect, R.id.tv_other);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ip_dialog_edt).getRootView();
        ((EditText) dialog.findViewById(R.id.ip_dialog_edt)).setText(DEVICE_IP);
        dialog.findViewById(R.id.ip_dialog_btn).performClick();
        waitFor("the main screen to start", () -> shadowOf(connect).peekNextStartedActivity() != null);
        return next(connect, BriberixActivity.class);
    }

    /** Job 1, then the camera's model on the main screen once its config is in. */
    protected static BriberixActivity mainScreen() {
        BriberixActivity main = connectToMainScreen();
        TextView model = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the camera model", () -> model.getText().length() > 0);
        return main;
    }

    /**
     * The stand-in over HTTPS, as a browser link and the relay reach it, and the phone trusting
     * its certificate, which Robolectric's trust store does not have: the system default of
     * HttpsURLConnection, of the Apache client, and the trust store that OkHttp reads anew for
     * each client. All set back after the test, web mode too.
     */
    protected void deviceOverHttps() throws Exception {
        SSLContext tls = standInTls();
        device.startHttps(HTTPS_PORT, tls);
        SSLSocketFactory system = HttpsURLConnection.getDefaultSSLSocketFactory();
        org.apache.http.conn.ssl.SSLSocketFactory apache = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        Object apacheSystem = ReflectionHelpers.getField(apache, "socketfactory");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ReflectionHelpers.setField(apache, "socketfactory", tls.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", DeviceTest.class.getResource("/device-stand-in.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        setBack = () -> {
            BriberixServerUtils.setIsWEBstart(false);
            HttpsURLConnection.setDefaultSSLSocketFactory(system);
            ReflectionHelpers.setField(apache, "socketfactory", apacheSystem);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            device.stopHttps();
        };
    }

    /**
     * The stand-in's certificate (device-stand-in.p12, for 127.0.0.1 to 127.0.0.32 as IP and as
     * DNS names, which the Apache client compares, and for remote.camera.example), as its key and
     * as the only trusted one.
     */
    private static SSLContext standInTls() throws Exception {
        // the JDK's own providers for the PKCS12 file (see PhotoJobsTest.startDropbox)
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        keys.load(DeviceTest.class.getResourceAsStream("/device-stand-in.p12"), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** The settings screen, from the main screen's settings button. */
    protected static ActivityController<SettingMainActivity> openSettings(BriberixActivity main) {
        click(main, R.id.briberixSetting);
        return started(main, SettingMainActivity.class);
    }

    /** The main screen with another camera in the box while the body runs, then the box's own camera back. */
    protected static void withCamera(String model, String maker, Consumer<BriberixActivity> body) {
        String ownModel = device.configValue("cameramodel");
        String ownMaker = device.configValue("manufacturer");
        BriberixActivity main = mainScreen();
        swapCamera(main, model, maker);
        try {
            body.accept(main);
        } finally {
            swapCamera(main, ownModel, ownMaker);
        }
    }

    /** Pulls the camera out of the box, puts another one in and waits for the main screen to show it. */
    protected static void swapCamera(BriberixActivity main, String model, String maker) {
        socketUp();
        device.setCameraConnected(false);
        device.setCamera(model, maker);
        device.setCameraConnected(true);
        TextView shown = main.findViewById(R.id.briberixTopCameraModel);
        waitFor("the new camera", () -> CameraManager.getInstance().getCameraConfig() != null
                && model.equals(shown.getText().toString()));
    }

    /** The main screen hears the box's events only once its socket.io connection is up. */
    protected static void socketUp() {
        waitFor("the socket.io connection", () -> {
            try {
                Field socket = CameraManager.class.getDeclaredField("mSocket");
                socket.setAccessible(true);
                Socket s = (Socket) socket.get(CameraManager.getInstance());
                return s != null && s.connected();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The text of the warning/error prompt last shown. */
    protected static String prompt() {
        Object popup = ReflectionHelpers.getStaticField(ErrorHandler.class, "mPopupWindow");
        if (popup == null) {
            return null;
        }
        return ((TextView) ReflectionHelpers.getField(popup, "mTextView")).getText().toString();
    }

    /**
     * The activity the given one started last, created and shown.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            fail("expected " + type.getSimpleName() + " to start");
        }
        return shown(type, intent).get();
    }

    /**
     * Waits until `from` has started an activity of the type, then creates and shows the last one.
     */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        List<Intent> found = new ArrayList<>();
        waitFor(type.getSimpleName() + " to start", () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found.add(i);
                }
            }
            return !found.isEmpty();
        });
        return shown(type, found.get(found.size() - 1));
    }

    /** Creates and shows the activity; it is destroyed after the test. */
    protected static <T extends Activity> ActivityController<T> shown(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shown.add(controller);
        return controller.setup();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + id);
        }
        view.performClick();
        settle();
    }

    /**
     * Taps a cell, types the value into the dialog it opens and confirms.
     */
    protected static void edit(Activity activity, int cell, String value) {
        click(activity, cell);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static EditText editText(View view) {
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

    /** Changes the stand-in through its own protocol, as the app would. */
    protected static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (!device.password().isEmpty()) {
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
                    .encodeToString((":" + device.password()).getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        c.disconnect();
    }
}

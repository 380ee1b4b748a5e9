/*
 * Keeps the single shared camera state for the app and answers what the connected camera can do.
 * initCameraAndConfig reads a JSON dump once. It picks a CommonCamera subclass from the
 * manufacturer and model strings, lets it parse the same JSON, and takes its CameraConfig. The
 * can/is/need methods then read cameraConfig's model, exposure program, ISO, shutter and focus
 * values, cameraType and the live-view flag, and delegate the remaining cases to the camera
 * object. Most of them assume initialization has succeeded. clearCameraAndConfig resets the state
 * so a new dump can be parsed. Apart from that, initSocket opens a socket.io client and turns each
 * server event into an EventBus post.
 */
package com.briberix.manager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.CanonCamera;
import com.briberix.bean.CanonCamera1DX;
import com.briberix.bean.CanonCamera5DS;
import com.briberix.bean.CanonCamera600D;
import com.briberix.bean.CanonCamera90D;
import com.briberix.bean.CommonCamera;
import com.briberix.bean.FtpStatusBean;
import com.briberix.bean.FujiCamera;
import com.briberix.bean.NikonCamera;
import com.briberix.bean.NikonCameraD3200;
import com.briberix.bean.NikonCameraD850;
import com.briberix.bean.SonyCameraA5000;
import com.briberix.bean.SonyCameraA5100;
import com.briberix.bean.SonyCameraA6000;
import com.briberix.bean.SonyCameraA6100;
import com.briberix.bean.SonyCameraA6300;
import com.briberix.bean.SonyCameraA6400;
import com.briberix.bean.SonyCameraA6500;
import com.briberix.bean.SonyCameraA6600;
import com.briberix.bean.SonyCameraA7;
import com.briberix.bean.SonyCameraA72;
import com.briberix.bean.SonyCameraA73;
import com.briberix.bean.SonyCameraA7R;
import com.briberix.bean.SonyCameraA7R2;
import com.briberix.bean.SonyCameraA7R3;
import com.briberix.bean.SonyCameraA7R4;
import com.briberix.bean.SonyCameraA7S;
import com.briberix.bean.SonyCameraA7S2;
import com.briberix.bean.SonyCameraA9;
import com.briberix.bean.SonyCameraA99;
import com.briberix.bean.SonyCameraRX0;
import com.briberix.config.CameraConfig;
import com.briberix.eventMessage.EventMessageFtpStatus;
import com.briberix.eventMessage.EventMessagePhotoChanged;
import com.briberix.eventMessage.EventMessageSocketStatusChanged;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reach it through getInstance. The public flags such as isLiveShowStarted and isEnterRecordMode
 * are written directly by callers and read by the capability checks below.
 */
public class CameraManager {

    public static final String TAG = "CAMERA MANAGER";

    /**
     * Set by initCameraAndConfig from the manufacturer substring, or by setCameraType. Several
     * checks branch on it before they look at the model string. The constant Cannon is spelled as
     * declared and is used for that family everywhere below.
     */
    public enum CameraType {
        Sony,
        Cannon,
        Nikon,
        Fuji
    }

    /**
     * Lock object for getInstance; because it is static, creating the single instance is
     * serialized across threads.
     */
    private static Object INSTANCE_LOCK = new Object();
    public boolean isBulbRecording;

    public boolean isDNP() {
        return isDNP;
    }

    public void setDNP(boolean DNP) {
        isDNP = DNP;
    }

    private boolean isDNP;

    /**
     * Creates the instance lazily under INSTANCE_LOCK. Every call takes the lock, so two threads
     * racing on the first call still get the same object.
     */
    public static CameraManager getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (CameraManager.manager == null) {
                CameraManager.manager = new CameraManager();
            }
            return CameraManager.manager;
        }
    }

    /**
     * 设备是否连接上
     */
    private boolean isCameraInitialized;

    private String M = "M";
    private String S = "S";
    private String A = "A";
    private String P = "P";

    /**
     * These three strings are only stored and returned through their setters and getters; none of
     * the capability logic reads them.
     */
    private String briberixType;
    private String region;
    private String firmwareVersion;


    //当前设备
    private CommonCamera camera;
    /**
     * isEnterRecordMode is cleared by clearCameraAndConfig, but isRecordModeStarted is not, so it
     * keeps its value across a camera reset.
     */
    public boolean isEnterRecordMode;
    public boolean isRecordModeStarted;
    //当前设备的配置
    private CameraConfig cameraConfig;


    /**
     * Read by the white balance, image quality, AF, metering, expprogram and take-photo checks. It
     * is also exposed through isLiveShowStarted() and setIsLiveShowStarted, and both paths share
     * this field.
     */
    public boolean isLiveShowStarted;

    //live view
    private InputStream liveViewInputStream = null;

    //检测照片是否更新
    private String firstPhotoName = "PHOTONAME";
    /**
     * Together with firstPhotoName this remembers the last file name posted by the file_added
     * listener. Both start at the same placeholder and are always assigned together.
     */
    private String secondPhotoName = "PHOTONAME";

    /**
     * A file_added event whose name matches this, ignoring case, is dropped and never posted.
     */
    private String fooJpg = "foo.jpg";

    /**
     * Singleton slot; written only inside getInstance while holding INSTANCE_LOCK.
     */
    private static CameraManager manager = null;

    // 根据参数和配置初始化所有控件
    public void initCameraAndConfig(byte[] data) {
        // Only the first successful build counts. Later dumps are ignored until
        // clearCameraAndConfig nulls camera, and refreshing an existing camera goes through
        // updateCameraConfig instead.
        if (camera != null) {
            return;
        }

        try {
            // Decodes the bytes with the platform default charset before they reach the JSON
            // parser.
            String dataStr = new String(data);
            JSONObject jsonObject = new JSONObject(dataStr);
            // Follows main.children.status.children down to cameramodel and manufacturer. If any
            // level is missing, a JSONException goes to the catch below before camera is assigned,
            // so a later call can try again.
            JSONObject mainObject = jsonObject.getJSONObject("main");
            JSONObject childObject = mainObject.getJSONObject("children");
            JSONObject statusObject = childObject.getJSONObject("status");
            JSONObject statusChildObject = statusObject.getJSONObject("children");
            JSONObject cameraModelObject = statusChildObject.getJSONObject("cameramodel");
            String cameraModelStr = cameraModelObject.getString("value");

            // The manufacturer string picks the family and the model string picks the subclass
            // within it. Model strings are compared exactly, ignoring case, so an unknown model
            // falls to that family's else branch.
            JSONObject manufacturerObject = statusChildObject.getJSONObject("manufacturer");
            String manufacturerStr = manufacturerObject.getString("value");

            // Reset to false on every build. Only the Fuji branch and the Sony branches that set
            // it again leave it true afterwards.
            StatusManager.getInstance().isSupportMoreFunctionCamera = false;
            // The families are tested in this order with case-sensitive substring matches on
            // manufacturerStr. If none matches, camera stays null and the unsupported-manufacturer
            // log below runs.
            if (isCannonCameraModel(manufacturerStr)) {
                CameraManager.getInstance().setCameraType(CameraType.Cannon);
                // Each branch assigns camera before calling initCameraConfigWithJson. If that
                // parse throws, camera is already non-null while isCameraInitialized stays false,
                // and the guard at the top then turns away further calls.
                if (cameraModelStr.equalsIgnoreCase("Canon EOS 5DS")) {
                    CanonCamera5DS canon5DS = new CanonCamera5DS();
                    camera = canon5DS;
                    canon5DS.initCameraConfigWithJson(jsonObject);
                } else if (cameraModelStr.equalsIgnoreCase("Canon EOS 600D")
                        || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T3i")) {
                    CanonCamera600D canon600D = new CanonCamera600D();
                    camera = canon600D;
                    canon600D.initCameraConfigWithJson(jsonObject);
                } else if (cameraModelStr.equalsIgnoreCase("Canon EOS-1D X")){
                    CanonCamera1DX canon1DX = new CanonCamera1DX();
                    camera = canon1DX;
                    canon1DX.initCameraConfigWithJson(jsonObject);
                } else if (cameraModelStr.equalsIgnoreCase("Canon EOS 90D")) {
                    CanonCamera90D canon90D = new CanonCamera90D();
                    camera = canon90D;
                    canon90D.initCameraConfigWithJson(jsonObject);
                } else {
                    CanonCamera canonCamera = new CanonCamera();
                    camera = canonCamera;
                    canonCamera.initCameraConfigWithJson(jsonObject);
                }
            } else if (isFujiCameraModel(manufacturerStr)) {
                StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                CameraManager.getInstance().setCameraType(CameraType.Fuji);
                FujiCamera fujiCamera = new FujiCamera();
                camera = fujiCamera;
                fujiCamera.initCameraConfigWithJson(jsonObject);
            } else if (isNikonCameraModel(manufacturerStr)) {
                CameraManager.getInstance().setCameraType(CameraType.Nikon);
                // The model strings in this family carry no manufacturer prefix, so they are
                // compared as bare model names.
                if (cameraModelStr.equalsIgnoreCase("D3200")) {
                    NikonCameraD3200 nikonD3200 = new NikonCameraD3200();
                    camera = nikonD3200;
                    nikonD3200.initCameraConfigWithJson(jsonObject);
                } else if (cameraModelStr.equalsIgnoreCase("D780")
                        || cameraModelStr.equalsIgnoreCase("D850")
                        || cameraModelStr.equalsIgnoreCase("D7500")
                        || cameraModelStr.equalsIgnoreCase("D500")
                        || cameraModelStr.equalsIgnoreCase("Z 7")
                        || cameraModelStr.equalsIgnoreCase("Z 6")
                        || cameraModelStr.equalsIgnoreCase("Z 6_2")
                        || cameraModelStr.equalsIgnoreCase("Z 5")
                ) {
                    NikonCameraD850 nikonD850 = new NikonCameraD850();
                    camera = nikonD850;
                    nikonD850.initCameraConfigWithJson(jsonObject);
                } else {
                    NikonCamera nikonCamera = new NikonCamera();
                    camera = nikonCamera;
                    nikonCamera.initCameraConfigWithJson(jsonObject);
                }
            } else if (isSonyCameraModel(manufacturerStr)) {
                CameraManager.getInstance().setCameraType(CameraType.Sony);
                // The branches in this family copy the config into cameraConfig right away. The
                // assignment after the if-chain then does the same for every family, so
                // cameraConfig ends up as the same value either way.
                if (cameraModelStr.equalsIgnoreCase("ILCE-6300")) {
                    SonyCameraA6300 tempCamera = new SonyCameraA6300();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-6000")) {
                    SonyCameraA6000 tempCamera = new SonyCameraA6000();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-6100")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA6100 tempCamera = new SonyCameraA6100();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-6500")) {
                    SonyCameraA6500 tempCamera = new SonyCameraA6500();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-6600")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA6600 tempCamera = new SonyCameraA6600();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7R")) {
                    SonyCameraA7R tempCamera = new SonyCameraA7R();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7S")) {
                    SonyCameraA7S tempCamera = new SonyCameraA7S();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7")) {
                    SonyCameraA7 tempCamera = new SonyCameraA7();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7RM2")) {
                    SonyCameraA7R2 tempCamera = new SonyCameraA7R2();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7RM3")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA7R3 tempCamera = new SonyCameraA7R3();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7RM4") || cameraModelStr.equalsIgnoreCase("ILCE-7C")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA7R4 tempCamera = new SonyCameraA7R4();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-6400")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA6400 a6400 = new SonyCameraA6400();
                    this.camera = a6400;
                    a6400.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7M2")) {
                    SonyCameraA72 a72 = new SonyCameraA72();
                    this.camera = a72;
                    a72.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("SLT-A99V")
                        || cameraModelStr.equalsIgnoreCase("SLT-A99VM2")
                        || cameraModelStr.equalsIgnoreCase("ILCE-77")
                        || cameraModelStr.equalsIgnoreCase("ILCE-77M2")) {
                    SonyCameraA99 tempCamera = new SonyCameraA99();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-5100")) {
                    SonyCameraA5100 tempCamera = new SonyCameraA5100();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-5000")) {
                    SonyCameraA5000 tempCamera = new SonyCameraA5000();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7SM2")) {
                    SonyCameraA7S2 tempCamera = new SonyCameraA7S2();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-9")) {
                    SonyCameraA9 a9 = new SonyCameraA9();
                    this.camera = a9;
                    a9.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("ILCE-7M3")) {
                    StatusManager.getInstance().isSupportMoreFunctionCamera = true;
                    SonyCameraA73 a73 = new SonyCameraA73();
                    this.camera = a73;
                    a73.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else if (cameraModelStr.equalsIgnoreCase("DSC-RX0")) {
                    SonyCameraRX0 RX0 = new SonyCameraRX0();
                    this.camera = RX0;
                    RX0.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                } else {
                    SonyCameraA7 tempCamera = new SonyCameraA7();
                    this.camera = tempCamera;
                    tempCamera.initCameraConfigWithJson(jsonObject);
                    this.cameraConfig = this.camera.getConfig();
                }
            }
            // Reached only when the manufacturer matched none of the four substring checks. In
            // that case cameraType keeps whatever value it had before this call.
            if (this.camera == null) {
                Log.e(TAG, "at initCameraAndConfig() unsupported manufacturer.");
                return;
            }
            // Takes the config only after the camera has parsed the JSON, so the capability checks
            // read parsed values. isCameraInitialized becomes true only on this path.
            this.cameraConfig = this.camera.getConfig();
            isCameraInitialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "at initCameraAndConfig() exception.");
        }
    }

    /**
     * Does nothing before a camera exists. Otherwise it passes the whole parsed dump to the
     * camera's update method; cameraConfig is not reassigned here.
     */
    public void updateCameraConfig(byte[] data) {
        if (camera == null) {
            return;
        }

        String dataStr = new String(data);

        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            // A malformed dump only prints a stack trace, and the camera keeps its previous
            // values.
            camera.updateCameraConfigWithJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive substring test, so a manufacturer string that differs only in letter case
     * does not match. The three helpers below work the same way with their own substrings.
     */
    private boolean isCannonCameraModel(String manufacturerStr) {
        if (manufacturerStr.contains("Canon")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNikonCameraModel(String manufacturerStr) {
        if (manufacturerStr.contains("Nikon")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFujiCameraModel(String manufacturerStr) {
        if (manufacturerStr.contains("FUJIFILM")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSonyCameraModel(String manufacturerStr) {
        if (manufacturerStr.contains("Sony")) {
            return true;
        } else {
            return false;
        }
    }

    // 是否可以改变EV
    public boolean canChangeEV() {
        if (CameraManager.getInstance().getCameraType() == CameraType.Sony ||
                CameraManager.getInstance().getCameraType() == CameraType.Fuji) {
            String iso = CameraManager.getInstance().getCameraConfig().getSelectedISO();
            String sp = CameraManager.getInstance().getCameraConfig().getSelectedExpprogram();
            if (sp.equalsIgnoreCase("M") && (iso.equalsIgnoreCase("Auto ISO")
                    || iso.equalsIgnoreCase("Auto ISO Multi Frame Noise Reduction"))) {
                return true;
            }
            return sp.equalsIgnoreCase("S") || sp.equalsIgnoreCase("A") ||
                    sp.equalsIgnoreCase("P") || sp.equalsIgnoreCase("Action EV");

        } else if (CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS 90D")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("Canon EOS RP")) {
            // 模式 Manual 且 iso Auto 时可以调整 ev
            String sp = this.cameraConfig.getSelectedExpprogram();
            String iso = this.cameraConfig.getSelectedISO();

            // Matches the full words "Manual" and "Auto", unlike the one-letter programs in the
            // branch above.
            if (sp.equalsIgnoreCase("Manual") && iso.equalsIgnoreCase("Auto")) {
                return true;
            }
        }

        if (this.camera == null) {
            return false;
        }
        // Every case that was not settled above is delegated to the camera subclass with the
        // current exposure program.
        String sp = this.cameraConfig.getSelectedExpprogram();
        return this.camera.canChangeEV(sp);
    }

    /**
     * For CameraType.Sony or Fuji, ISO is adjustable in M, S, A, P or "Action EV" and in no other
     * program. For example, an "Auto" program returns false. Other types ask the camera subclass.
     */
    public boolean canChangeISO() {
        if (CameraManager.getInstance().getCameraType() == CameraType.Sony ||
                CameraManager.getInstance().getCameraType() == CameraType.Fuji) {
            String sp = this.cameraConfig.getSelectedExpprogram();
            return sp.equalsIgnoreCase("M") || sp.equalsIgnoreCase("S") ||
                    sp.equalsIgnoreCase("A") || sp.equalsIgnoreCase("P") ||
                    sp.equalsIgnoreCase("Action EV");
        }

        if (this.camera == null) {
            return false;
        }

        String sp = this.cameraConfig.getSelectedExpprogram();
        return this.camera.canChangeISO(sp);
    }

    /**
     * For CameraType.Sony or Fuji, shutter speed is adjustable only in M or S; for example, A
     * returns false. Other types ask the camera subclass.
     */
    public boolean canChangeShutterSpeed() {
        if (CameraManager.getInstance().getCameraType() == CameraType.Sony ||
                CameraManager.getInstance().getCameraType() == CameraType.Fuji) {
            String sp = this.cameraConfig.getSelectedExpprogram();
            return sp.equalsIgnoreCase("M") || sp.equalsIgnoreCase("S");
        }

        if (this.camera == null) {
            return false;
        }

        String sp = this.cameraConfig.getSelectedExpprogram();
        return this.camera.canChangeShutterSpeed(sp);
    }

    /**
     * The model is read before the type test, so cameraConfig must be set for every camera type.
     * For CameraType.Sony or Fuji, aperture is adjustable in M or A, except for one fixed model
     * string that always returns false.
     */
    public boolean canChangeAperture() {
        String model = this.cameraConfig.getCameraModel();
        if (CameraManager.getInstance().getCameraType() == CameraType.Sony ||
                CameraManager.getInstance().getCameraType() == CameraType.Fuji) {
            String mode = this.cameraConfig.getSelectedExpprogram();
            return (mode.equalsIgnoreCase("M") || mode.equalsIgnoreCase("A")) && !model.equalsIgnoreCase("DSC-RX0");
        }

        if (this.camera == null) {
            return false;
        }

        String sp = this.cameraConfig.getSelectedExpprogram();
        return this.camera.canChangeFNumber(sp);
    }

    /**
     * A Fuji camera blocks white balance changes while live view runs, whatever the program. Other
     * types decide per program through the camera subclass.
     */
    public boolean canChangeWhiteBalance() {

        if (CameraManager.getInstance().isFujiCamera()) {
            return !isLiveShowStarted;
        }
        if (this.camera == null) {
            return false;
        }

        String sp = this.cameraConfig.getSelectedExpprogram();
        return this.camera.canChangeWhiteBalance(sp);
    }

    /**
     * Only the Fuji type is limited here, by the live-view flag; every other type always returns
     * true. canChangeAF below follows the same rule.
     */
    public boolean canChangeImageQuality() {
        if (CameraManager.getInstance().isFujiCamera()) {
            return !isLiveShowStarted;
        }

        return true;
    }

    public boolean canChangeAF() {
        if (CameraManager.getInstance().isFujiCamera()) {
            return !isLiveShowStarted;
        }

        return true;
    }

    /**
     * Rules run in this order. Six listed models always get false. Fuji is refused in the two
     * servo AF modes and otherwise allowed only while live view is off. Two models are allowed
     * only while live view runs. For example, a Cannon model not listed at 505 with live view
     * running gets isStarted false, so && returns false without calling the camera subclass.
     */
    public boolean canChangeMetering() {
        String model = this.cameraConfig.getCameraModel();
        if (model.equalsIgnoreCase("D3S") || model.equalsIgnoreCase("D3X") ||
                model.equalsIgnoreCase("D300S") || model.equalsIgnoreCase("D300") ||
                model.equalsIgnoreCase("D3") || model.equalsIgnoreCase("D700")) {
            return false;
        }

        if (CameraManager.getInstance().isFujiCamera()) {
            String focusMode = this.cameraConfig.getSelectedFocusMode();
            if (focusMode.equalsIgnoreCase("Single-Servo AF") || focusMode.equalsIgnoreCase("Continuous-Servo AF")) {
                return false;
            } else {
                return !isLiveShowStarted;
            }
        }

        if (model.equalsIgnoreCase("D800") || model.equalsIgnoreCase("Df")) {
            return isLiveShowStarted;
        }

        // True when live view is not running. Listed models and every type other than Cannon
        // override it to true, so only unlisted Cannon models are blocked during live view.
        boolean isStarted = !isLiveShowStarted;

        if (model.equalsIgnoreCase("Canon EOS 5DS") || model.equalsIgnoreCase("Canon EOS 70D")
                || model.equalsIgnoreCase("Canon EOS 5DS R ") || model.equalsIgnoreCase("Canon EOS 100D")) {
            isStarted = true;
        }

        if (CameraManager.getInstance().getCameraType() != CameraType.Cannon) {
            isStarted = true;
        }

        String sp = this.cameraConfig.getSelectedExpprogram();

        return isStarted && this.camera.canChangeMetering(sp);
    }


    /**
     * The branches are checked in order, and the first match decides. Two model checks depend on
     * particular program values. Then a group of model strings always gets false. Then the
     * programs Bulb, "Unknown value 8019", Effects and Movie return true. Otherwise a Nikon camera
     * in M with one of three listed shutter strings returns true, and a second list of model
     * strings returns true. For example, an unlisted model in program P returns false, and the
     * same model in Movie returns true.
     */
    public boolean isNotSupportLiveViewMode() {
        String expProgram = this.cameraConfig.getSelectedExpprogram();
        String cameraModelStr = this.cameraConfig.getCameraModel();
        if (this.cameraConfig.getCameraModel().equalsIgnoreCase("Canon EOS 50D")
                && (expProgram.equalsIgnoreCase("Unknown value 0013")
                || expProgram.equalsIgnoreCase("Green")
                || expProgram.equalsIgnoreCase("Green")
                || expProgram.equalsIgnoreCase("Portrait")
                || expProgram.equalsIgnoreCase("Landscape")
                || expProgram.equalsIgnoreCase("Closeup")
                || expProgram.equalsIgnoreCase("Sports")
                || expProgram.equalsIgnoreCase("Night Portrait")
                || expProgram.equalsIgnoreCase("Flash Off")
        )) {
            return true;
        } else if ((this.cameraConfig.getCameraModel().equalsIgnoreCase("Canon EOS 100D")
                || this.cameraConfig.getCameraModel().equalsIgnoreCase("Canon EOS REBEL SL1"))
                && expProgram.equalsIgnoreCase("Unknown value 001c")) {
            return true;
        } else if (cameraModelStr.equalsIgnoreCase("ILCE-7RM3") || cameraModelStr.equalsIgnoreCase("ILCE-7M3")
                || cameraModelStr.equalsIgnoreCase("ILCE-6600")
                || cameraModelStr.equalsIgnoreCase("ILCE-6100") || cameraModelStr.equalsIgnoreCase("ILCE-6400")
                || cameraModelStr.equalsIgnoreCase("ILCE-7RM4") || cameraModelStr.equalsIgnoreCase("ILCE-7C")) {
            return false;
        } else if (!expProgram.equalsIgnoreCase("Bulb") && !expProgram.equalsIgnoreCase("Unknown value 8019")
                && !expProgram.equalsIgnoreCase("Effects") && !expProgram.equalsIgnoreCase("Movie")) {
            // These three shutter-speed strings are the same ones isBulbExpprogram and
            // isSupportTakePhoto test for.
            if (CameraManager.getInstance().getCameraType() == CameraType.Nikon &&
                    expProgram.equalsIgnoreCase("M") && (this.cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("65535/65533")
                    || this.cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("429496.7295s")
                    || this.cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("65535/65535"))) {
                return true;
            } else {
                return cameraModelStr.equalsIgnoreCase("ILCE-7") || cameraModelStr.equalsIgnoreCase("ILCE-7R")
                        || cameraModelStr.equalsIgnoreCase("ILCE-6000") || cameraModelStr.equalsIgnoreCase("SLT-A99V")
                        || cameraModelStr.equalsIgnoreCase("ILCE-77") || cameraModelStr.equalsIgnoreCase("ILCE-5100")
                        || cameraModelStr.equalsIgnoreCase("ILCE-5000");
            }
        } else {
            return true;
        }
    }

    /**
     * Live view has to be closed for a photo only when it is running and canFocusStacking says the
     * model cannot keep it open. When live view is off, the answer is false without checking the
     * model.
     */
    public boolean needCloseLiveShowWhenTakePhoto() {
        // 是否需要关闭liveShow
        this.cameraConfig.getCameraModel();

        if (this.isLiveShowStarted) {
            return !this.canFocusStacking();
        } else {
            return false;
        }
    }

    /**
     * Exact model-string list; every other model returns false.
     */
    public boolean needSetFocusModeWhenLiveShow() {
        String tempModel = this.cameraConfig.getCameraModel();
        return tempModel.equalsIgnoreCase("D3S") || tempModel.equalsIgnoreCase("D3")
                || tempModel.equalsIgnoreCase("D300S") || tempModel.equalsIgnoreCase("D300")
                || tempModel.equalsIgnoreCase("D700");
    }

    public boolean needChangeToPCMode() {
        String tempModel = this.cameraConfig.getCameraModel();
        return tempModel.equalsIgnoreCase("Canon EOS 5DS") || tempModel.equalsIgnoreCase("Canon EOS 5DS R ");
    }

    /**
     * True only for one exact focus-mode string; every other focus mode counts as supported.
     */
    public boolean isNotSupportFocus() {
        // 是否支持FocusMode
        String focusMode = this.cameraConfig.getSelectedFocusMode();
        return focusMode.equalsIgnoreCase("Unknown value 8013");
    }


    public boolean needToChangeViewFinder() {
        //是否要改变ViewFinder
        String model = this.cameraConfig.getCameraModel();
        return model.equalsIgnoreCase("Canon EOS 6D") || model.equalsIgnoreCase("Canon EOS 6D Mark II");
    }


    /**
     * Only CameraType.Nikon can be refused. The listed shutter string blocks every model of that
     * type, and one model is also blocked in one program. Every other type always returns true.
     */
    public boolean isSupportTakePhoto() {
        // 是否支持拍照
        String cameraModel = CameraManager.getInstance().getCameraConfig().getCameraModel();
        if (CameraManager.getInstance().getCameraType() == CameraType.Nikon) {
            if (this.cameraConfig.getSelectedShutterSpeed().equalsIgnoreCase("429496.7295s")) {
                return false;
            } else if (cameraModel.equalsIgnoreCase("D3300")
                    && CameraManager.getInstance().getCameraConfig().getSelectedExpprogram().equalsIgnoreCase("Unknown value 8019")) {
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Passes the model string to the camera subclass and does not check for null, so a camera must
     * already be set.
     */
    public boolean supportControlMode() {
        String model = this.cameraConfig.getCameraModel();
        return this.camera.supportControlMode(model);
    }

    /**
     * For CameraType.Nikon with live view running, six listed models always get true. In every
     * other case the result is supportControlMode() && isLiveShowStarted, so it is false whenever
     * live view is off. supportControlMode is still called first in those cases, so camera must be
     * non-null.
     */
    public boolean supportChangeExpprogram() {
        boolean flag = true;

        if (CameraManager.getInstance().getCameraType() == CameraType.Nikon) {
            if (this.isLiveShowStarted) {
                if (this.cameraConfig.getCameraModel().equalsIgnoreCase("D3S") ||
                        this.cameraConfig.getCameraModel().equalsIgnoreCase("D300S") ||
                        this.cameraConfig.getCameraModel().equalsIgnoreCase("D300") ||
                        this.cameraConfig.getCameraModel().equalsIgnoreCase("D3") ||
                        this.cameraConfig.getCameraModel().equalsIgnoreCase("D3X") || this.cameraConfig.getCameraModel().equalsIgnoreCase("D700")) {
                    flag = true;
                } else {
                    flag = this.supportControlMode() && this.isLiveShowStarted;
                }
            } else {
                flag = this.supportControlMode() && this.isLiveShowStarted;
            }
        } else {
            flag = this.supportControlMode() && this.isLiveShowStarted;
        }

        return flag;
    }

    public boolean isFocusModeManual() {
        // 是否是手动对焦模式
        String focusMode = this.cameraConfig.getSelectedFocusMode();
        return focusMode.equalsIgnoreCase("Manual");
    }


    public boolean isSceneExpprogram() {
        return this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Scene") ||
                this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Automatic (No Flash)");
    }

    /**
     * For CameraType.Nikon the result comes from a model list alone: the listed models get false
     * and all others true. Other types get true when the camera lists Bulb among its program
     * choices. Otherwise only CameraType.Sony gets true, so, for example, a Cannon body without a
     * Bulb choice returns false.
     */
    public boolean canOpenBModeInTimeLapseMode() {
        String cameraModelStr = this.cameraConfig.getCameraModel();

        if (CameraManager.getInstance().getCameraType() == CameraType.Nikon) {
            if (cameraModelStr.equalsIgnoreCase("D5000") || cameraModelStr.equalsIgnoreCase("D5100")
                    || cameraModelStr.equalsIgnoreCase("D90") || cameraModelStr.equalsIgnoreCase("D7000")
                    || cameraModelStr.equalsIgnoreCase("D300") || cameraModelStr.equalsIgnoreCase("D300S")
                    || cameraModelStr.equalsIgnoreCase("D700") || cameraModelStr.equalsIgnoreCase("D3")
                    || cameraModelStr.equalsIgnoreCase("D3S") || cameraModelStr.equalsIgnoreCase("D3X")) {
                return false;
            } else {
                return true;
            }
        }

        // 是否可以打开B门
        for (String expMode : this.cameraConfig.getExpprogramChoices()) {
            if (expMode.equalsIgnoreCase("Bulb")) {
                return true;
            }
        }

        return CameraManager.getInstance().getCameraType() == CameraType.Sony;
    }


    /**
     * After this, initCameraAndConfig will build a camera again. cameraType, isMTPMode,
     * isRecordModeStarted, the socket and the remembered photo names keep their values.
     */
    public void clearCameraAndConfig() {
        camera = null;
        cameraConfig = null;
        isCameraInitialized = false;

        isLiveShowStarted = false;
        isEnterRecordMode = false;
        isLiveShowStarted = false;
    }


    public boolean canDelayShot() {
        this.cameraConfig.getCameraModel();
        return true;
    }

    /**
     * Accepts both spellings of manual mode, "M" and "Manual", because the program strings differ
     * between camera classes.
     */
    public boolean canOpenBracketExposure() {
        String sp = this.cameraConfig.getSelectedExpprogram();
        return sp.equalsIgnoreCase("M") || sp.equalsIgnoreCase("Manual");
    }

    /**
     * Returns false when no config is set; otherwise any one of the four tests is enough. For
     * example, shutter "bulb" alone matches the last test. A Cannon camera whose program is "bulb"
     * matches the second test even if its shutter string is something else.
     */
    public boolean isBulbExpprogram() {
        if (CameraManager.getInstance().getCameraConfig() != null) {
            if (CameraManager.getInstance().getCameraConfig().getSelectedExpprogram().equalsIgnoreCase("Manual") &&
                    CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("bulb")) {
                return true;
            }

            if (CameraManager.getInstance().getCameraType() == CameraType.Cannon &&
                    getInstance().getCameraConfig().getSelectedExpprogram().equalsIgnoreCase("bulb")) {
                return true;
            }

            if (CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("65535/65535") ||
                    CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("65535/65533") ||
                    CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("429496.7295s")) {
                return true;
            }

            if (CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("0/0") ||
                    CameraManager.getInstance().getCameraConfig().getSelectedShutterSpeed().equalsIgnoreCase("bulb")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for the listed model strings; any unlisted model counts as able to record
     * video.
     */
    public boolean isSupportTakeVideo() {
        // 是否可以录像
        String tempModel = this.cameraConfig.getCameraModel();

        if (tempModel.equalsIgnoreCase("D3") || tempModel.equalsIgnoreCase("D3S")
                || tempModel.equalsIgnoreCase("D3X") || tempModel.equalsIgnoreCase("Df")
                || tempModel.equalsIgnoreCase("D90") || tempModel.equalsIgnoreCase("D300")
                || tempModel.equalsIgnoreCase("D300S") || tempModel.equalsIgnoreCase("D700")
                || tempModel.equalsIgnoreCase("D5000")
                || tempModel.equalsIgnoreCase("Canon EOS 50D") || tempModel.equalsIgnoreCase("Canon EOS 40D")) {
            return false;
        }

        return true;
    }

    /**
     * The listed models always return false. Cannon cameras are also refused in two program
     * strings. Every other case returns true, and needCloseLiveShowWhenTakePhoto keeps live view
     * open exactly when this returns true.
     */
    public boolean canFocusStacking() {
        String tempModel = this.cameraConfig.getCameraModel();

        if (tempModel.equalsIgnoreCase("D90")
                || tempModel.equalsIgnoreCase("D5000")
                || tempModel.equalsIgnoreCase("D300S")
                || tempModel.equalsIgnoreCase("D300")
                || tempModel.equalsIgnoreCase("D3200")
                || tempModel.equalsIgnoreCase("D700")
                || tempModel.equalsIgnoreCase("D3")) {
            return false;
        } else {
            if (CameraManager.getInstance().getCameraType() == CameraType.Cannon) {
                if (this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Unknown value 0018")) {
                    return false;
                } else if (this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Unknown value 0017")) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns false for the listed model strings; every other model counts as able to focus during
     * recording.
     */
    public boolean canFocusDuringMovie() {
        // 是否可以录制过程中对焦
        String model = this.cameraConfig.getCameraModel();

        if (model.equalsIgnoreCase("Canon EOS 50D") || model.equalsIgnoreCase("Canon EOS 600D")
                || model.equalsIgnoreCase("Canon EOS REBEL T3i") || model.equalsIgnoreCase("Canon EOS 7D")
                || model.equalsIgnoreCase("D5000") || model.equalsIgnoreCase("D90")
                || model.equalsIgnoreCase("Canon EOS 5D Mark II")
                || model.equalsIgnoreCase("Canon EOS 550D") || model.equalsIgnoreCase("Canon EOS REBEL T2i")
                || model.equalsIgnoreCase("D300S") || model.equalsIgnoreCase("D300")
                || model.equalsIgnoreCase("D700")
                || model.equalsIgnoreCase("D3") || model.equalsIgnoreCase("D3S")
                || model.equalsIgnoreCase("D3X") || model.equalsIgnoreCase("Df")
        ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For the seven listed models, the answer is true only when the record-mode flag string is
     * exactly "0". For one other model, the answer is true in every program except one listed
     * value. All remaining models return false.
     */
    public boolean isNeedChangeCameraFunctionToVideo() {
        // 是否需要修改为录像模式
        String model = this.cameraConfig.getCameraModel();

        if (model.equalsIgnoreCase("D610") || model.equalsIgnoreCase("D750") ||
                model.equalsIgnoreCase("D800") || model.equalsIgnoreCase("D4") ||
                model.equalsIgnoreCase("D4S") || model.equalsIgnoreCase("D7100")
                || model.equalsIgnoreCase("D500")) {
            if (this.cameraConfig.getCameraRecordModeFlag().equalsIgnoreCase("0")) {
                return true;
            } else {
                return false;
            }
        }

        if (model.equalsIgnoreCase("Canon EOS 500D")) {
            if (this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Unknown value 0014")) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * One model and a group of seven model strings return false, and every other model is
     * zoomable. The group matches part of the true list in isNotSupportLiveViewMode.
     */
    public boolean isSupportLiveViewZoomable() {
        // 是否支持LiveShow 时的缩放功能
        String cameraModelStr = this.cameraConfig.getCameraModel();

        if (cameraModelStr.equalsIgnoreCase("D3300")) {
            return false;
        }

        if (cameraModelStr.equalsIgnoreCase("ILCE-7") || cameraModelStr.equalsIgnoreCase("ILCE-7R")
                || cameraModelStr.equalsIgnoreCase("ILCE-6000") || cameraModelStr.equalsIgnoreCase("SLT-A99V")
                || cameraModelStr.equalsIgnoreCase("ILCE-77") || cameraModelStr.equalsIgnoreCase("ILCE-5100")
                || cameraModelStr.equalsIgnoreCase("ILCE-5000")) {
            return false;
        }

        return true;
    }

    /**
     * Both conditions must hold: the model must be in the list and the program must equal the one
     * listed value. For example, a listed model in program M returns false.
     */
    public boolean needChangeExpprogramWhenTakeVideo() {
        // 是否需要修改模式如果是录像如果是下面模式则拍照的时候需要改为M
        String cameraModelStr = this.cameraConfig.getCameraModel();
        return (cameraModelStr.equalsIgnoreCase("Canon EOS 60D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 600D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T3i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 550D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T2i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 700D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T5i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 1200D"))
                && this.cameraConfig.getSelectedExpprogram().equalsIgnoreCase("Unknown value 0014");
    }

    /**
     * Plain model-string list; every model not named returns false.
     */
    public boolean isYUVDataWhenTakeVideo() {
        // 是否录像的时候出YUV数据
        String cameraModelStr = this.cameraConfig.getCameraModel();
        return cameraModelStr.equalsIgnoreCase("Canon EOS 60D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 700D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T5i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 5D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 550D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T2i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 5D Mark II")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 500D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T1i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 600D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T3i")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 1200D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 1300D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 1500D")
                || cameraModelStr.equalsIgnoreCase("Canon EOS 650D");
    }

    /**
     * True only when cameraType is Cannon and the model is in the list; every other type returns
     * false without looking at the list.
     */
    private boolean canSetBulbModeAccordingSetting() {
        // 是否可以使用B门，,只是佳能使用
        String cameraModelStr = this.cameraConfig.getCameraModel();

        if (CameraManager.getInstance().getCameraType() == CameraType.Cannon) {
            return cameraModelStr.equalsIgnoreCase("Canon EOS 650D") || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T4i")
                    || cameraModelStr.equalsIgnoreCase("Canon EOS 600D") || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T3i")
                    || cameraModelStr.equalsIgnoreCase("Canon EOS 100D") || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL SL1")
                    || cameraModelStr.equalsIgnoreCase("Canon EOS 50D") || cameraModelStr.equalsIgnoreCase("Canon EOS 700D")
                    || cameraModelStr.equalsIgnoreCase("Canon EOS REBEL T5i");
        }

        return false;
    }

    public CommonCamera getCamera() {
        return camera;
    }

    /**
     * Replaces camera without touching cameraConfig or isCameraInitialized, so the capability
     * checks keep reading the old config until setCameraConfig is called.
     */
    public void setCamera(CommonCamera camera) {
        this.camera = camera;
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public boolean isLiveShowStarted() {
        return isLiveShowStarted;
    }

    public void setIsLiveShowStarted(boolean isLiveShowStarted) {
        this.isLiveShowStarted = isLiveShowStarted;
    }

    /**
     * Holds only the reference that callers set; nothing in this class reads from the stream or
     * closes it.
     */
    public InputStream getLiveViewInputStream() {
        return liveViewInputStream;
    }

    public void setLiveViewInputStream(InputStream liveViewInputStream) {
        this.liveViewInputStream = liveViewInputStream;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isCameraInitialized() {
        return isCameraInitialized;
    }

    private boolean isApMode = false;

    public boolean isApMode() {
        return isApMode;
    }

    public void setApMode(boolean apMode) {
        isApMode = apMode;
    }

    /**
     * socket
     */
    private Socket mSocket;

    /**
     * Closing first removes the listeners from the old socket, so the new socket's listeners are
     * the only ones posting events.
     */
    public void reconnectSocket() {
        closeSocket();
        initSocket();
    }

    /**
     * Calls disconnect only while connected. off() then removes every listener before close(). The
     * field still points at the closed socket until initSocket assigns a new one.
     */
    private void closeSocket() {
        if (mSocket != null) {
            if (mSocket.connected()) {
                mSocket.disconnect();
            }
            mSocket.off();
            mSocket.close();
        }
    }

    /**
     * Creates a new socket, registers every listener and connects last. A bad URL is rethrown as
     * an unchecked exception, while any later failure is only logged. Calling this while an
     * earlier socket is open leaves that socket running; reconnectSocket closes it first.
     */
    public void initSocket() {

        try {
            mSocket = IO.socket(BriberixServerUtils.getSocketUrl());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        try {
            // 连接成功
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_CONNECTED, "connect succeed"));
                }
            });

            // 连接失败
            mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_ERROR, "connect error"));
                }
            });

            // 连接超时
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CONNECT_TIMEOUT, "connect time out"));
                }
            });

            // 添加设备成功
            mSocket.on("camera_add", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Passes the first event argument as text. An event sent with no arguments
                    // would throw inside this listener instead of posting.
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_ADD, args[0].toString()));
                }
            });

            // 设备移除
            mSocket.on("camera_remove", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_REMOVE, "camera remove"));
                }
            });

            // liveShow 错误
            mSocket.on("liveshow_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_CAMERA_LIVE_ERROR, "live error"));
                }
            });

            // 文件添加
            mSocket.on("file_added", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Drops a name equal, ignoring case, to the last posted name, and also drops
                    // fooJpg. For example, after "IMG_1.JPG" is posted, a following "img_1.jpg" is
                    // ignored, but "IMG_2.JPG" is posted. The two name fields always hold the same
                    // value, so the two checks below catch the same names.
                    CameraMedia media = new CameraMedia(args[0].toString());
                    if (secondPhotoName.equalsIgnoreCase(media.getFullFileName())) {
                        return;
                    }

                    if (firstPhotoName.equalsIgnoreCase(media.getFullFileName())) {
                        return;
                    }

                    if (media.getFullFileName().equalsIgnoreCase(fooJpg))
                        return;

                    EventBus.getDefault().post(new EventMessagePhotoChanged(EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_ADD, media));
                    // The remembered names change only after a successful post, so dropped events
                    // never replace them.
                    secondPhotoName = firstPhotoName = media.getFullFileName();
                }
            });

            // 文件移除的时候
            mSocket.on("file_removed", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Posts no media object; subscribers learn only that a file was removed, not
                    // which one.
                    EventBus.getDefault().post(new EventMessagePhotoChanged(EventMessagePhotoChanged.MESSAGE_TYPE_PHOTO_DELETE, null));
                }
            });

            // timelapse 错误 EventMessageSocketStatusChanged(10
            mSocket.on("timelapse_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_ERROR, "time lapse error"));
                }
            });

            // timelapse 成功  EventMessageSocketStatusChanged(8
            mSocket.on("timelapse", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_SUCCESS, "time lapse success"));
                }
            });

            // timelapse 的倒计时 EventMessageSocketStatusChanged(9
            mSocket.on("timelapse_ready", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_TIME_LAPSE_READY, "time lapse ready"));
                }
            });

            // Bracketing 错误
            mSocket.on("bracket_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_BRACKET_ERROR, "bracket error"));
                }
            });

            // 焦点堆叠错误
            mSocket.on("focusstacking_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_FOCUSSTACK_ERROR, "focus stack error"));
                }
            });

            // pro模式改变 json
            mSocket.on("pro_changed", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Forwards the raw first argument as the message text for subscribers to
                    // parse.
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_PRE_CONFIG_CHANGE, args[0].toString()));
                }
            });

            // ftp状态接收
            mSocket.on("ftpStatus", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Parses the first argument's text with fastjson into FtpStatusBean. Malformed
                    // JSON throws inside this listener, and nothing is posted.
                    String jsonString = new String(args[0].toString());

                    FtpStatusBean status = JSON.parseObject(jsonString, FtpStatusBean.class);

                    EventBus.getDefault().post(new EventMessageFtpStatus(status));
                }
            });

            // briberixZoom add
            mSocket.on("camfizoom_added", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_BRIBERIX_ZOOM_ADDED, "briberixZoom added"));
                }
            });

            // briberixZoom remove
            mSocket.on("camfizoom_removed", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_BRIBERIX_ZOOM_REMOVE, "briberixZoom remove"));
                }
            });

            // end_reached_msg 事件
            mSocket.on("end_reached_msg", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new EventMessageSocketStatusChanged(EventMessageSocketStatusChanged.MESSAGE_TYPE_END_REACHED_MSG, "end reached msg"));
                }
            });

            // 打开通道
            mSocket.connect();
        } catch (Exception e) {
            Log.d("Briberix", "init socket.io error " + e.toString());
        }
    }

    private boolean isMTPMode;
    /**
     * Starts as Sony until initCameraAndConfig or setCameraType changes it. It is not reset by
     * clearCameraAndConfig.
     */
    private CameraType cameraType = CameraType.Sony;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isMTPMode() {
        return isMTPMode;
    }

    public void setMTPMode(boolean MTPMode) {
        isMTPMode = MTPMode;
    }

    /**
     * True only when the type is Sony and MTP mode is off; any other type, or MTP mode on, gives
     * false.
     */
    public boolean isSonyInControllerMode() {
        return CameraManager.getInstance().getCameraType() == CameraType.Sony && !isMTPMode;
    }

    public boolean isFujiCamera() {
        return CameraManager.getInstance().getCameraType() == CameraType.Fuji;
    }

    public boolean isCanonCamera() {
        return CameraManager.getInstance().getCameraType() == CameraType.Cannon;
    }

    public boolean isNikonCamera() {
        return CameraManager.getInstance().getCameraType() == CameraType.Nikon;
    }

    public String getBriberixType() {
        return briberixType;
    }

    public void setBriberixType(String briberixType) {
        this.briberixType = briberixType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * These four DuringMovie checks return true for every camera, with no model or program test.
     */
    public boolean canChangeEVDuringMovie() {
        return true;
    }

    public boolean canChangeISODuringMovie() {
        return true;
    }

    public boolean canChangeShutterSpeedDuringMovie() {
        return true;
    }

    public boolean canChangeFNumberDuringMovie() {
        return true;
    }
}

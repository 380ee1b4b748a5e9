/*
 * Holds the fixed values the rest of the program reads by name. These include server addresses and
 * ports, endpoint path segments, preference keys, JSON, EXIF, config and status field names, event
 * names, camera model strings, timeouts and result codes. Every member is a public static final
 * String, int or boolean set from a literal, so each is a compile-time constant that javac copies
 * into any class that reads it; such classes must be recompiled to see a changed value. There is
 * no state and no call order. Several members hold the same text and so compare equal.
 */
package com.briberix.config;

@SuppressWarnings("ALL")
public class Constants {
    public static final String TAG = "Briberix";
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final String BRIBERIX_VERSION = "3.5.82.375";
    public static final String BRIBERIX_PRO_VERSION = "6.3.105.342";
    public static final String BRIBERIX_DIGEST = "812e1ee2b142aab6e91050f2bcf3b4ae03cfcd941abf8c18274ccacee6a01239414669bbfc6343e12b268a327f9ac853ea05b7da619fff45bcd31e4d3a8997131d12717c5463a8119ee382447a31d48d18fc8de2447043465b0a9b1d392f6418c9347a000af51d8432681182c4e0f041552eba97047d8a2ac7c3bc58b5dca3af";
    public static final String BRIBERIX_PRO_DIGEST = "265a49bce3c9c15694c4cfd210e2fac7c3348f3e09fd9c5336223ea5422b30e0f9152e3302b3ed77d6c56f9a467ce120d56878561f0a59e93ee3fc8c87bc904066ab6becf562944fe3c96eb8d9c6626cf9438d4d184597ff71df3e838efda6ad008a891d3327c76ee51771402f30861c037e6da032ed1c77c37bfced82525009";


    public static final String SERVER_URL = "https://relay.example";
    public static final String SERVER_PREADD_LISTENPORT = ":8080";
    public static final String SERVER_PREADD_PORT = ":80";
    public static final String SERVER_LISTENPORT = "8080";
    /**
     * The scheme prefixes end in "//", so a bare host such as DEFAULT_IP can follow with no extra
     * separator.
     */
    public static final String SERVER_HTTPS = "https://";
    public static final String SERVER_HTTP = "http://";
    /**
     * The leading slash lets this be appended straight to a base directory, e.g. "/sdcard" + this
     * gives "/sdcard/Briberix". Relative_Path has the same folder name without the slash, for APIs
     * that take a relative path.
     */
    public static final String SAVE_PATH = "/Briberix";
    public static final String Relative_Path = "Briberix";
    /**
     * The two transfer codes are distinct nonzero ints. An int field that is never assigned keeps
     * Java's default 0, which matches neither code.
     */
    public static final int autoTransferOrignal = 1;
    public static final int autoTransferSD = 2;
    /**
     * Each path from here through BRIBERIX_GET_FOCUS_RESET_URL begins with "/". Apart from
     * BRIBERIX_ENTER_RECORD_URL, none ends with one, so each can be appended to a base address
     * without adding or trimming separators.
     */
    public static final String BRIBERIX_MODEL_URL = "/camera";
    public static final String BRIBERIX_WIFIINFO_URL = "/wan";
    public static final String BRIBERIX_IMAGES_URL = "/images";
    public static final String BRIBERIX_FILES_URL = "/files";
    /**
     * BRIBERIX_LIVE_URL and BRIBERIX_VERSION_URL both hold "/info". Editing one does not change the
     * other.
     */
    public static final String BRIBERIX_LIVE_URL  = "/info";
    public static final String BRIBERIX_VERSION_URL = "/info";
    /**
     * This zoom endpoint is "/camfizoom", while the zoom direction paths further down use a
     * separate "/zoom" prefix. Neither can be built from the other.
     */
    public static final String BRIBERIX_ZOOM  = "/camfizoom";
    public static final String BRIBERIX_NETWORK_URL = "/network";
    public static final String BRIBERIX_CHANNEL_LIST_URL = "/channellist";
    public static final String BRIBERIX_CHANGE_ACCESS_PASSWORD_URL = "/password";
    public static final String BRIBERIX_LAN_URL = "/lanconfig";
    public static final String BRIBERIX_THUMBNAIL_URL = "/thumbnail";
    public static final String BRIBERIX_IMAGE_URL = "/image";
    public static final String BRIBERIX_RAW_URL = "/raw";
    public static final String BRIBERIX_EXIF_URL = "/exif";
    /**
     * The "true" argument is fixed into the path, so this constant requests only that variant. Any
     * other argument would need its own string.
     */
    public static final String BRIBERIX_TAKEPIC_URL = "/takepic/true";
    /**
     * Ends in a slash, unlike the paths around it, so a final segment can be concatenated straight
     * on: BRIBERIX_ENTER_RECORD_URL + "x" gives "/recordmode/x".
     */
    public static final String BRIBERIX_ENTER_RECORD_URL = "/recordmode/";
    public static final String BRIBERIX_GET_WIFI_LIST_URL = "/iwlist";
    public static final String BRIBERIX_START_RECORD_URL = "/record/start";
    public static final String BRIBERIX_STOP_RECORD_URL = "/record/stop";
    public static final String BRIBERIX_START_TETHER_URL = "/tether/start";
    public static final String BRIBERIX_STOP_TETHER_URL = "/tether/stop";
    /**
     * BRIBERIX_VH_URL is the common prefix of the start and stop paths: BRIBERIX_VH_URL + "/start"
     * equals BRIBERIX_VH_START_URL. Each is still its own literal, so renaming the prefix means
     * editing all three.
     */
    public static final String BRIBERIX_VH_URL = "/vh";
    public static final String BRIBERIX_VH_START_URL = "/vh/start";
    public static final String BRIBERIX_VH_STOP_URL = "/vh/stop";

    /**
     * The start path sits under "/focusstacking2", while the stop and query paths sit under
     * "/focusstacking". These three cannot be derived from one shared prefix, and each must be
     * edited on its own.
     */
    public static final String BRIBERIX_START_FOCUS_STACKING_URL = "/focusstacking2/start";
    public static final String BRIBERIX_STOP_FOCUS_STACKING_URL = "/focusstacking/stop";
    public static final String BRIBERIX_FOCUSSTACKING_QUERY_URL = "/focusstacking";

    /**
     * Here the query path is the prefix of the start and stop paths: BRIBERIX_EXPBRACKET_QUERY_URL
     * + "/start" equals BRIBERIX_START_BRACKET_URL. The two timelapse groups below follow the same
     * layout.
     */
    public static final String BRIBERIX_EXPBRACKET_QUERY_URL = "/expbracket";
    public static final String BRIBERIX_START_BRACKET_URL = "/expbracket/start";
    public static final String BRIBERIX_STOP_BRACKET_URL = "/expbracket/stop";
    public static final String BRIBERIX_TIMELAPSE_QUERY_URL = "/timelapse";
    public static final String BRIBERIX_TIMESTART_URL = "/timelapse/start";
    public static final String BRIBERIX_TIMESTOP_URL = "/timelapse/stop";
    /**
     * The "/timelapse2" group mirrors "/timelapse" and adds a log path. Among these constants,
     * only the second group has one.
     */
    public static final String BRIBERIX_TIMELAPSE2_LOG = "/timelapse2/log";
    public static final String BRIBERIX_TIMELAPSE2_QUERY_URL = "/timelapse2";
    public static final String BRIBERIX_TIMESTART2_URL = "/timelapse2/start";
    public static final String BRIBERIX_TIMESTOP2_URL = "/timelapse2/stop";

    /**
     * Capture-movie start and stop are two separate top-level paths rather than a shared prefix
     * with "/start" and "/stop" appended.
     */
    public static final String BRIBERIX_CAPTUREMOVIE_URL = "/capturemovie";
    public static final String BRIBERIX_STOPCAPTUREMOVIE_URL = "/stopcapturemovie";
    public static final String BRIBERIX_UPGRADE_URL = "/upgradefireware";
    public static final String BRIBERIX_PRO_UPGRADE_URL = "/upgradepro";
    public static final String BRIBERIX_INIT_URL = "/init";

    public static final String BRIBERIX_GETCONFIG_URL = "/config";
    public static final String BRIBERIX_SETCONFIG_URL = "/setconfigvalue";
    public static final String BRIBERIX_GETCONFIGBYNAME_URL = "/configvalue";
    public static final String BRIBERIX_GET_SPEED_TEST = "/speedtest";
    public static final String BRIBERIX_GET_NETWORK_MODE_URL = "/networkmode";
    public static final String BRIBERIX_GET_INDIVIDUAL_CONFIG_URL = "/singleconfig";
    public static final String BRIBERIX_GET_SETTING_IGNORE_URL = "/settings/ignore";
    public static final String BRIBERIX_SUBCONFIG_URL = "/subconfig";
    /**
     * Browse mode on and off are two fixed paths. Switching between them means picking the other
     * constant, not appending a parameter at run time.
     */
    public static final String BRIBERIX_GET_BROWSEMODE_FALSE_URL = "/browsemode/false";
    public static final String BRIBERIX_GET_BROWSEMODE_TRUE_URL = "/browsemode/true";
    /**
     * All seven focus paths share the "/focus" prefix, but no constant holds that prefix alone.
     */
    public static final String BRIBERIX_GET_FOCUS_POS_URL = "/focus/pos";
    public static final String BRIBERIX_GET_FOCUS_DIRECTION_URL = "/focus/direction";
    public static final String BRIBERIX_GET_FOCUS_MOVE_URL= "/focus/move";
    public static final String BRIBERIX_GET_FOCUS_STOP_URL = "/focus/stop";
    public static final String BRIBERIX_GET_FOCUS_SHOT_URL ="/focus/shot";
    public static final String BRIBERIX_GET_FOCUS_MOVE_TO_POS_URL= "/focus/moveto";
    public static final String BRIBERIX_GET_FOCUS_RESET_URL ="/focus/reset";

    public static final String EXIF_DESC = "desc";
    public static final String EXIF_TEXT_SIZE = "";
    public static final String EXIF_GPS = "gpsdata";
    public static final String EXIF_LON = "longitude";
    public static final String EXIF_DEGREE = "degree";
    public static final String EXIF_LAT = "latitude";
    public static final String EXIF_ARTIST = "artist";

    /**
     * These keys use underscore forms such as "iso_speed" and "focal_len". EXIF_APERTURE holds
     * "aperture", the same text as CAPTURE_APERTUR and CONFIG_APERTURE, so the three compare
     * equal.
     */
    public static final String EXIF_APERTURE = "aperture";
    public static final String EXIF_ISO ="iso_speed";
    public static final String EXIF_SHUTTER ="shutter";
    public static final String EXIF_FOCAL = "focal_len";
    public static final String EXIF_PROGRAM = "exposure_program";
    public static final String EXIF_BIAS = "exposure_bias";
    public static final String EXIF_METERING_MODE = "metering_mode";
    public static final String EXIF_SHOT = "shot_order";
    public static final String EXIF_TIME = "timestamp";
    public  static  final  String EXIF_ORIENTATION = "orientation";

    public static final String BRIBERIX_MOVIE = "movie";
    /**
     * The first-open keys differ in separator: FIRST_OPEN1 holds a space ("first open"), while the
     * other two use underscores. Used as stored keys, changing any text leaves entries saved under
     * the old text unreachable.
     */
    public static final String FIRST_OPEN1 = "first open";
    public static final String FIRST_OPEN2 = "first_open2";
    public static final String FIRST_OPEN3 = "first_open3";
    /**
     * DEFAULT_IP is a bare host with no scheme or port. SERVER_DEFAULT_URL equals SERVER_HTTPS +
     * DEFAULT_IP, and both repeat the host in SERVER_URL as separate literals, so moving to
     * another host means editing all three.
     */
    public static final String DEFAULT_IP = "relay.example";
    public static final String SERVER_DEFAULT_URL = "https://relay.example";

    /**
     * Preference key texts mix spaces and underscores, and their wording does not always follow
     * the constant name. The stored text is what must match: for example,
     * PRE_KEY_IS_SONY_AUTO_DOWNLOAD_SWITCH_OPEN holds "IS_DELAY_DOWNLOAD_SWITCH_OPEN".
     */
    public static final String PRE_KEY_BRIBERIX_SERIAL = "PRE KEY BRIBERIX SERIAL";
    public static final String PRE_KEY_BRIBERIX_IP_ADDRESS = "BRIBERIX_IP_ADDRESS";
    public static final String PRE_KEY_DNP_IP_ADDRESS = "DNP IP ADDRESS";
    public static final String PRE_KEY_FTP_AUTO_UPLOAD = "FTP_AUTO_UPLOAD";
    /**
     * The FTP server, port, username, password and path each have two keys, a plain one and an
     * "AUTO FTP ..." one, such as "FTP_PORT" and "AUTO FTP PORT". The two groups are stored apart,
     * so writing one never changes the other.
     */
    public static final String PRE_KEY_FTP_SEVER = "FTP_SEVER";
    public static final String PRE_KEY_AUTO_FTP_SEVER = "AUTO FTP SEVER";

    public static final String PRE_KEY_IS_AUTO_FTP_SWITCH_OPEN = "IS AUTO FTP SWITCH OPEN";

    public static final String PRE_KEY_IS_AUTO_FTP_JPEG_ONLY_SWITCH_OPEN = "IS AUTO FTP JPRG ONLY SWITCH OPEN";
    public static final String PRE_KEY_AUTO_VIEW_AUTO_DOWNLOAD = "AUTO_VIEW_AUTO_DOWNLOAD";
    public static final String PRE_KEY_AUTO_VIEW_TRANS_FORMAT = "AUTO_VIEW_TRANSFER";
    public static final String PRE_KEY_SONY_DOWNLOAD_FLAG = "IS AUTO SONY DOWNLOAD FLAG";

    public static final String PRE_KEY_FTP_PORT = "FTP_PORT";
    public static final String PRE_KEY_AUTO_FTP_PORT = "AUTO FTP PORT";

    public static final String PRE_KEY_FTP_USERNAME = "FTP_USERNAME";
    public static final String PRE_KEY_AUTO_FTP_USERNAME = "AUTO FTP USERNAME";

    public static final String PRE_KEY_FTP_PASSWORD = "FTP_PASSWORD";
    public static final String PRE_KEY_AUTO_FTP_PASSWORD = "AUTO FTP PASSWORD";

    public static final String PRE_KEY_FTP_PATH = "FTP_PATH";

    public static final String PRE_KEY_AUTO_FTP_PATH = "AUTO FTP PATH";

    public static final String PRE_KEY_IS_DROPBOX_SWITCH_OPEN = "IS_DROPBOX_SWITCH_OPEN";

    public static final String PRE_KEY_IS_DISPLAY_SWITCH_OPEN = "IS_DISPLAY_SWITCH_OPEN";

    public static final String PRE_KEY_IS_SONY_AUTO_DOWNLOAD_SWITCH_OPEN = "IS_DELAY_DOWNLOAD_SWITCH_OPEN";




    public static final String PRE_KEY_AUTO_VIEW_MODE = "AUTO VIEW MODE";

    public static final String PRE_KEY_STANDARD_IMAGE_QUALITY_PROGRESS = "STANDARD IMAGE QUALITY PROGRESS";
    public static final String PRE_KEY_STANDARD_IMAGE_SIZE_PROGRESS = "STANDARD IMAGE SIZE PROGRESS";
    public static final String PRE_KEY_CONTINUOUS_SHOOTING = "CONTINUOUS_SHOOTING";


    public static final String PRE_KEY_AUTO_VIEW_DROP_BOX_FOLDER = "DROP_BOX_FOLDER";
    /**
     * "BribeRix" differs in case from Relative_Path "Briberix". The two are separate names, and on
     * case-sensitive stores they are different folders.
     */
    public static final String DROP_BOX_DEFAULT_FOLDER = "BribeRix";
    /**
     * Declared "final static" rather than "static final". Modifier order has no effect in Java, so
     * this is a compile-time constant like the rest.
     */
    public final static String PRE_KEY_AUTO_VIEW_DROP_BOX_TOKEN = "DROP_BOX_TOKEN";
    /**
     * MSG_KEEPLIVE is a plain int with value 1, the same number as autoTransferOrignal and
     * InProgress. Nothing in their type tells these apart; only the context where each is read
     * does.
     */
    public static final int MSG_KEEPLIVE = 1;
    /**
     * A constant boolean set to true, so code guarded by if (DEBUG_TAG) is compiled in and runs.
     * Setting it to false lets javac omit such blocks from classes compiled against it.
     */
    public static final boolean DEBUG_TAG = true;

    /**
     * The timeouts step through 6000, 15000, 30000 and 60000: NORMAL is 2.5 times SHORT, and each
     * later one doubles the one before. Read as milliseconds they are 6 s, 15 s, 30 s and 1 min.
     * TIME_BULB_SHOT, 360000, is six times TIMEOUT_DOUBLE_LONG, or 6 min on the same reading.
     */
    public static final int TIMEOUT_SHORT = 6000;
    public static final int TIMEOUT_NORMAL = 15000;
    public static final int TIMEOUT_LONG = 30000;
    public static final int TIMEOUT_DOUBLE_LONG = 60000;
    public static final int TIME_BULB_SHOT = 360000;

    /**
     * DOWNLOAD_IMG_SUCCESS equals the HTTP OK status 200. DOWNLOAD_IMG_FAIL is negative, so it
     * cannot collide with any HTTP status code, all of which are positive.
     */
    public static final int DOWNLOAD_IMG_SUCCESS = 200;
    public static final int DOWNLOAD_IMG_FAIL = -3;

    /**
     * VERSION_HARD holds "version", the same text as JSON_VERSION, so the two compare equal.
     */
    public static final String VERSION_HARD = "version";


    /**
     * Upgrade_File pairs with BRIBERIX_UPGRADE_URL, and Upgrade_PRO_File with BRIBERIX_PRO_UPGRADE_URL.
     */
    public static final String Upgrade_File = "upgrade.bin";
    public static final String Upgrade_PRO_File = "pro.bin";
    /**
     * CONFIG_TYPE and CONFIG_VALUE hold "type" and "value", the same text as JSON_TYPR and
     * JSON_VALUE. "value" is also held by EXIF_VALUE.
     */
    public static final String CONFIG_ACTIONS = "actions";
    public static final String CONFIG_CAPTURESETTINGS = "capturesettings";
    public static final String CONFIG_CHILDREN = "children";
    public static final String CONFIG_MAIN = "main";
    public static final String CONFIG_SETTINGS = "settings";
    public static final String CONFIG_LABEL = "label";
    public static final String CONFIG_TYPE = "type";
    public static final String CONFIG_VALUE = "value";
    public static final String CONFIG_CHOICES = "choices";
    public static final String CONFIG_STATUS = "status";

    /**
     * Several members below share text. CAPTURE_SHUTTER_SPEED and CONFIG_SHUTTERSPEED both hold
     * "shutterspeed", and CAPTURE_BRACKETMODE and CAPTURE_CANON_BRACKETING both hold
     * "bracketmode". Because these are constant expressions with equal values, two of them cannot
     * be case labels in one switch: javac rejects the duplicate label.
     */
    public static final String CAPTURE_SHUTTER_SPEED = "shutterspeed";
    public static final String CAPTURE_SHUTTER_SPEED2 = "shutterspeed2";

    public static final String CAPTURE_APERTUR = "aperture";
    /**
     * CAPTURE_APERTUR_FNUMBER contains a hyphen ("f-number"), unlike the other capture names here.
     */
    public static final String CAPTURE_APERTUR_FNUMBER = "f-number";

    public static final String CAPTURE_DRIVEMODE = "drivemode";
    public static final String CAPTURE_FOCUSMODE = "focusmode";
    public static final String CAPTURE_FOCUSMODE3 = "focusmode3";
    public static final String CAPTURE_IMAGE_QUALITY = "imagequality";
    public static final String CAPTURE_AUTOEXPOSUREMODE = "autoexposuremode";
    public static final String CAPTURE_METERINGMODE = "meteringmode";
    public static final String CAPTURE_EV = "exposurecompensation";
    public static final String CAPTURE_AEB = "aeb";
    public static final String CAPTURE_PICTURE_STYLE = "picturestyle";
    public static final String CAPTURE_BRACKETMODE = "bracketmode";
    public static final String CAPTURE_SCENE = "scenemode";
    public static final String CAPTURE_EXPPROGRAM = "expprogram";
    public static final String CAPTURE_NIKON_BRACKETING = "bracketing";
    /**
     * CAPTURE_NIKON_METERINGMODE holds "exposuremetermode", a different text from
     * CAPTURE_METERINGMODE's "meteringmode", so the two never compare equal.
     */
    public static final String CAPTURE_NIKON_METERINGMODE = "exposuremetermode";
    public static final String CAPTURE_CANON_BRACKETING = "bracketmode";




    public static final String CONFIG_SHUTTERSPEED = "shutterspeed";

    /**
     * CONFIG_ISO holds "iso", the same text as IMG_ISO in the image settings group.
     */
    public static final String CONFIG_ISO = "iso";

    public static final String CONFIG_APERTURE = "aperture";
    public static final String CONFIG_IMGSETTINGS = "imgsettings";
    public static final String CONFIG_AUTOFOCUS = "autofocus";
    public static final String CONFIG_OTHER = "other";

//image settings
    public static final String IMG_ISO ="iso";
    /**
     * IMG_FORMAT, IMG_FORMATCF and IMG_FOMRATEXTHD all start with "imageformat", so a prefix test
     * on that text matches all three. Only equals picks out one of them.
     */
    public static final String IMG_SIZE = "imagesize";
    public static final String IMG_FORMAT = "imageformat";
    public static final String IMG_FORMATCF = "imageformatcf";
    public static final String IMG_FOMRATEXTHD = "imageformatexthd";
    public static final String IMG_COLORSPACE = "colorspace";
    public static final String IMG_WHITEBALANCE = "whitebalance";
    public static final String IMG_COLORTEMPERATURE = "colortemperature";
    public static final String IMG_WHITEXA = "whitebalancexa";
    public static final String IMG_WHITEXB = "whitebalancexb";
    public static final String IMG_WHITEADJUSTA = "whitebalanceadjusta";
    public static final String IMG_WHITEADJUSTB = "whitebalanceadjustb";
    public static final String IMG_AUTOISO = "autoiso";


//actions
    public static final String ACTION_UILOCK = "uilock";
    public static final String ACTION_BULB = "bulb";
    public static final String ACTION_AUTO_FOCUS_DRIVE = "autofocusdrive";
    /**
     * The three manual focus drive names differ only by a trailing digit or none.
     * "manualfocusdrive" is a prefix of the other two, so only exact comparison separates them.
     */
    public static final String ACTION_MANUAL_FOCUS_DRIVE= "manualfocusdrive";
    public static final String ACTION_MANUAL_FOCUS_DRIVE_SONY = "manualfocusdrive2";
    public static final String ACTION_MANUAL_FOCUS_DRIVE_FUJI = "manualfocusdrive3";
    /**
     * Holds "cancelautofocus", the same text as CANCEL_AUTO_FOCUS further down, so the two compare
     * equal.
     */
    public static final String ACTION_CANCEL__AUTO_FOCUS = "cancelautofocus";
    public static final String ACTION_SYNC_DATETIME= "syncdatetime";
    public static final String ACTION_VIEW_FINDER= "viewfinder";
    public static final String ACTION_EOS_REMOTE_RELEASE = "eosremoterelease";
    public static final String ACTION_EOS_ZOOM= "eoszoom";
    public static final String ACTION_CHANGE_AFAREA = "changeafarea";
    public static final String ACTION_EOS_ZOOM_POSITION = "eoszoomposition";


//other
    public static final String OTHER_D402 = "d402";
    public static final String OTHER_D406 = "d406";
    public static final String OTHER_D407 = "d407";
    public static final String OTHER_D01B = "d01b";
    public static final String OTHER_500F = "500f";
    public static final String OTHER_5001 = "5001";
    public static final String OTHER_5007 = "5007";

    public static final String OTHER_D38D = "d38d";
    public static final String OTHER_5010 = "5010";
    public static final String OTHER_D22F = "d22f";
   public static final String OTHER_D24C = "d24c";
   public static final String  OTHER_D218 = "d218";
   public static final String  OTHER_D303 = "d303";

    public static final String CANCEL_AUTO_FOCUS = "cancelautofocus";
    public static final String CANCEL_MANUAL_FOCUS = "cancelmanualfocus";

    /**
     * Each zoom path ends in a one-letter segment, paired by constant name: "t" with stop, "z"
     * with in and "f" with out. All three share the "/zoom/" lead.
     */
    public static final String BRIBERIX_ZOOM_STOP = "/zoom/t";
    public static final String BRIBERIX_ZOOM_IN = "/zoom/z";
    public static final String BRIBERIX_ZOOM_OUT = "/zoom/f";


//status
    public static final String STATUS_DEVICE_VERSION = "deviceversion";
    /**
     * Status field names are all lowercase with no separators. STATUS_MODEL's "model" is also the
     * tail of STATUS_CAMERA_MODEL's "cameramodel", so a suffix test on "model" matches both.
     */
    public static final String STATUS_SHUTTER__COUNTER = "shuttercounter";
    public static final String STATUS_EOSSERIAL_NUMBER = "eosserialnumber";
    public static final String STATUS_LENSNAME = "lensname";
    public static final String STATUS_MAXLEN = "maxfocallength";
    public static final String STATUS_MINLEN = "minfocallength";
    public static final String STATUS_SERIAL_NUMBER = "serialnumber";
    public static final String STATUS_MANUFACTURER = "manufacturer";

    public static final String STATUS_AVAILABLE_SHOTS = "availableshots";
    public static final String STATUS_BATTERY_LEVEL = "batterylevel";
    public static final String STATUS_CAMERA_MODEL = "cameramodel";
    public static final String STATUS_MODEL = "model";
    public static final String STATUS_VENDOREXTENSION = "vendorextension";
    public static final String STATUS_PTP_VERSION= "ptpversion";
//Event
    public static final String EVENT_MODE_CHANGED = "mode_changed";
    public static final String EVENT_PRO_CHANGED= "pro_changed";
    public static final String EVENT_TAKE_PICTURE= "takepic";
    public static final String EVENT_CAMFIZOOM_ADDED = "camfizoom_added";
    public static final String EVENT_CAMFIZOOM_REMOVED = "camfizoom_removed";
    public static final String EVENT_BRACKET_ERROR = "bracket_error";
    public static final String EVENT_FOCUSSTACK_ERROR = "focusstacking_error";
    public static final String EVENT_LIVE_SHOW_ERR = "liveshow_error";
    public static final String EVENT_TIMELASPE_ERR = "timelapse_error";
    public static final String EVENT_TIMELASPE_READY = "timelapse_ready";
    /**
     * EVENT_TIMELASPE_SUCCESS holds "timelapse", the bare word that the timelapse paths start with
     * after their slash. With no leading slash, it never equals any of those paths.
     */
    public static final String EVENT_TIMELASPE_SUCCESS = "timelapse";
    public static final String EVENT_END_REACHED_MSG = "end_reached_msg";

//JSON value
    public static final String JSON_SSID = "ssid";
    public static  final String JSON_PASSWORD ="password";
    public  static  final  String JSON_NETMASK = "netmask";
    public static  final String JSON_CHANNEL ="channel";
    public  static  final  String JSON_REGION = "region";
    public static  final  String JSON_NAME = "name";
    public  static  final  String JSON_VERSION = "version";
    public static  final String JSON_GATEWAY = "gateway";
    public  static final String JSON_DNS = "dns";
    public static final String JSON_TYPR = "type";
    /**
     * JSON_IP holds "ipaddr", so the field it names is "ipaddr", not "ip".
     */
    public  static  final String JSON_IP = "ipaddr";
    public  static  final String JSON_SERIAL = "serial";
    public static  final String JSON_VALUE = "value";


    /**
     * The progress states use 1, 2 and 3, and 0 is not among them. A field left at Java's default
     * 0 matches none of the three.
     */
    public static final int InProgress = 1;
    public static final int ProgressOver = 2;
    public static final int ProgressError = 3;


    /**
     * The three lens paths share the "/lens" prefix and start with a slash, so like the other
     * endpoints they append straight to a base address.
     */
    public static final String BRIBERIX_GET_LENS_LIST_URL = "/lens/list";        //获取镜头列表
    public static final String BRIBERIX_GET_LENS_PROFILE_URL = "/lens/profile";     //加载镜头信息
    public static final String BRIBERIX_GET_LENS_USE_URL = "/lens/use";         //使用镜头信息


    public static final String EVENT_FILE_ADDED = "file_added";
    /**
     * EVENT_FILE_DELETED holds "file_removed", not "file_deleted". Code comparing event names must
     * use the text held here, whatever the constant is called.
     */
    public static final String EVENT_FILE_DELETED = "file_removed";

    public static final String EVENT_CAMERA_ADD = "camera_add";
    public static final String EVENT_CAMERA_REMOVE = "camera_remove";

    /**
     * EVENT_FTP_STATUS is camel case ("ftpStatus"), unlike the snake-case event names around it.
     * String.equals is case sensitive, so it matches only with that exact capitalization.
     */
    public static final String EVENT_FTP_STATUS = "ftpStatus";

    /**
     * The FTP paths sit under "/ftp/", apart from BRIBERIX_GET_FTP_CONFIG_URL, which is the
     * separate top-level "/ftpconfig". A prefix test on "/ftp" matches all eight, so equals is
     * needed to tell them apart.
     */
    public static final String BRIBERIX_GET_FTP_CONFIG_URL = "/ftpconfig";
    public static final String BRIBERIX_GET_FTP_STATUS_URL = "/ftp/status";
    public static final String BRIBERIX_GET_FTP_STOP_URL = "/ftp/stop";
    public static final String BRIBERIX_GET_FTP_RESUME_URL = "/ftp/resume";
    public static final String BRIBERIX_GET_FTP_CLEAR_LOG_URL = "/ftp/clearlog";
    public static final String BRIBERIX_GET_FTP_ADD_FILE_URL = "/ftp/addfile";
    public static final String BRIBERIX_GET_FTP_UPLOAD_LOG_URL = "/ftp/uploadlog";
    public static final String BRIBERIX_GET_FTP_TEST_URL = "/ftp/test";
    public static final String SETTING_EVFMODE = "evfmode";

    /**
     * SETTING_ARTIST holds "artist", the same text as EXIF_ARTIST.
     */
    public static final String SETTING_ARTIST ="artist";
    public static final String SETTING_COPYRIGHT ="copyright";
    public static final String SETTING_AUTO_POWEROFF ="autopoweroff";
    public static final String SETTING_FOCUSINFO ="focusinfo";
    public static final String SETTING_DEPTHOFFIELD ="depthoffield";
    public static final String SETTING_DATETIME ="datetime";
    public static final String SETTING_CUSTONFUNCEX ="customfuncex";
    public static final String SETTING_CAPTURE_TARGET ="capturetarget";
    public static final String SETTING_OWNERNAME ="ownername";
    public static final String SETTING_MOVIERECORD_TARGET ="movierecordtarget";
    public static final String SETTING_REVIEWTIME ="reviewtime";
    public static final String SETTING_CAPTURE ="capture";
    public static final String SETTING_OUTPUT ="output";

    public static final String CONTROL_MODE = "controlmode";


    /**
     * Model strings are full product names. Several are prefixes of others: "Canon EOS R" is a
     * prefix of "Canon EOS R5", "Canon EOS R6" and "Canon EOS RP". A startsWith or contains test
     * must therefore try the longer names first, or use equals.
     */
    public static final String kCameraModelSonyRX0 = "DSC-RX0";
    public static final String kCameraModelCanon5DS = "Canon EOS 5DS";
    public static final String kCameraModelCanon5DSR = "Canon EOS 5DS R ";
    public static final String kCameraModelCanon1DX3 = "Canon EOS-1D X Mark II";
    public static final String kCameraModelCanon850D = "Canon EOS 850D";
    public static final String kCameraModelCanon90D = "Canon EOS 90D";
    public static final String kCameraModelCanonR6 = "Canon EOS R6";
    public static final String kCameraModelCanonR5  ="Canon EOS R5";
    public static final String kCameraModelCanonR = "Canon EOS R";
    public static final String kCameraModelCanonEOSRP = "Canon EOS RP";
//Nikon
    public static final String kCameraModelNikonD300s = "D300S";
    public static final String kCameraModelNikonD90 = "D90";
    public static final String kCameraModelNikonD700  = "D700";
    public static final String kCameraModelNikonD5500 = "D5500";
    public static final String kCameraModelNikonD750 = "D750";
    public static final String kCameraModelNikonD7100 = "D7100";
    public static final String kCameraModelNikonD7000 = "D7000";
    public static final String kCameraModelNikonD5100 = "D5100";
    public static final String kCameraModelNikonD500 = "D500";
    public static final String kCameraModelNikonD800 = "D800";
    public static final String kCameraModelNikonD4 = "D4";
    public static final String kCameraModelNikonD4s = "D4S";
    public static final String kCameraModelNikonD3x = "D3X";
    public static final String kCameraModelNikonD3s = "D3S";
    public static final String kCameraModelNikonD3 = "D3";
    public static final String kCameraModelNikonD300 = "D300";
    public static final String kCameraModelNikonDf = "Df";
    public static final String kCameraModelNikonD810 = "D810";
    public static final String kCameraModelNikonD610 = "D610";
    public static final String kCameraModelNikonD5 = "D5";
    public static final String kCameraModelNikonD850 = "D850";
    public static final String kCameraModelNikonD3200 = "D3200";

    /**
     * The Z-series names contain a space, and "Z 6" is a prefix of "Z 6_2", so a prefix test on "Z
     * 6" matches both.
     */
    public static final String kCameraModelNikonZ6 = "Z 6";
    public static final String kCameraModelNikonZ7 = "Z 7";
    public static final String kCameraModelNikonZ5 = "Z 5";
    public static final String kCameraModelNikonZ6II = "Z 6_2";
    public static final String kCameraModelNikonD780 = "D780";
    public static final String kCameraModelNikonD3100 = "D3100";
    public static final String kCameraModelNikonD5600 = "D5600";
    public static final String kCameraModelNikonD3300 = "D3300";
    public static final String kCameraModelNikonD3500 = "D3500";
    public static final String kCameraModelNikonD5200 = "D5200";
    public static final String kCameraModelNikonD5300 = "D5300";
    public static final String kCameraModelNikonD7200 = "D7200";
    public static final String kCameraModelNikonD7500 = "D7500";
    public static final String kCameraModelNikonD5000 = "D5000";

    /**
     * The Canon names carry the full "Canon EOS" lead, so a check on "Canon EOS 5D" also matches
     * "Canon EOS 5DS" and the Mark II, III and IV names. Likewise, "Canon EOS-1D X" is a prefix of
     * "Canon EOS-1D X Mark II".
     */
    public static final String kCameraModelCanon1D4 = "Canon EOS-1D Mark IV";
    public static final String kCameraModelCanon1DS3 = "Canon EOS-1Ds Mark III";
    public static final String kCameraModelCanon1DX2 = "Canon EOS-1D X Mark II";
    public static final String kCameraModelCanon1DX = "Canon EOS-1D X";
    public static final String kCameraModelCanonM50 = "Canon EOS M50";
    public static final String kCameraModelCanonT5i = "Canon EOS REBEL T5i";
    public static final String kCameraModelCanonT4i = "Canon EOS REBEL T4i";
    public static final String kCameraModelCanonT3i = "Canon EOS REBEL T3i";
    public static final String kCameraModelCanonT2i = "Canon EOS REBEL T2i";
    public static final String kCameraModelCanon80D = "Canon EOS 80D";
    public static final String kCameraModelCanon7D2 = "Canon EOS 7D Mark II";
    public static final String kCameraModelCanon70D = "Canon EOS 70D";
    public static final String kCameraModelCanon60D = "Canon EOS 60D";
    public static final String kCameraModelCanon5D4 = "Canon EOS 5D Mark IV";
    public static final String kCameraModelCanon5D3 = "Canon EOS 5D Mark III";
    public static final String kCameraModelCanon6D2 = "Canon EOS 6D Mark II";
    public static final String kCameraModelCanon50D = "Canon EOS 50D";
    public static final String kCameraModelCanonT1i = "Canon EOS REBEL T1i";
    public static final String kCameraModelCanonSL1 = "Canon EOS REBEL SL1";
    public static final String kCameraModelCanon3000D = "Canon EOS 3000D";
    public static final String kCameraModelCanon200D = "Canon EOS 200D";
    public static final String kCameraModelCanon700D = "Canon EOS 700D";
    public static final String kCameraModelCanon650D = "Canon EOS 650D";
    public static final String kCameraModelCanon600D = "Canon EOS 600D";
    public static final String kCameraModelCanon1500D = "Canon EOS 1500D";
    public static final String kCameraModelCanon1300D = "Canon EOS 1300D";
    public static final String kCameraModelCanon100D = "Canon EOS 100D";
    public static final String kCameraModelCanon6D = "Canon EOS 6D";
    public static final String kCameraModelCanon5D2 = "Canon EOS 5D Mark II";
    public static final String kCameraModelCanon5D = "Canon EOS 5D";
    public static final String kCameraModelCanon1200D = "Canon EOS 1200D";
    public static final String kCameraModelCanon800D = "Canon EOS 800D";
    public static final String kCameraModelCanon7D = "Canon EOS 7D";
    public static final String kCameraModelCanon40D = "Canon EOS 40D";
    public static final String kCameraModelCanon550D = "Canon EOS 550D";
    public static final String kCameraModelCanon500D = "Canon EOS 500D";

    //Fuji
    public static final String kCameraModelFujiGFX50S = "GFX 50S";
    public static final String kCameraModelFujiGFX50R = "GFX 50R";
    public static final String kCameraModelFujiXH1 = "X-H1";
    public static final String kCameraModelFujiXT2 = "X-T2";


    public static final String PRE_KEY_UPLOAD_METHOD = "UPLOADL_METHOD";


    /**
     * "ILCE-7" is a prefix of "ILCE-7C", "ILCE-7M2", "ILCE-7R", "ILCE-7S", "ILCE-77" and others. A
     * prefix match on it cannot single out the model it names, so compare with equals.
     */
    public static final String kCameraModelSonyA5000 = "ILCE-5000";
    public static final String kCameraModelSonyA5100 = "ILCE-5100";
    public static final String kCameraModelSonyA6000 = "ILCE-6000";

    public static final String kCameraModelSonyA6100 = "ILCE-6100";

    public static final String kCameraModelSonyA6300 = "ILCE-6300";

    public static final String kCameraModelSonyA6400 = "ILCE-6400";
    public static final String kCameraModelSonyA6500 = "ILCE-6500";
    public static final String kCameraModelSonyA6600 = "ILCE-6600";

    public static final String kCameraModelSonyA7C = "ILCE-7C";
    public static final String kCameraModelSonyA7S2 = "ILCE-7SM2";
    public static final String kCameraModelSonyA7S = "ILCE-7S";
    public static final String kCameraModelSonyA9 = "ILCE-9";



    /**
     * The two SLT names also nest: "SLT-A99V" is a prefix of "SLT-A99VM2".
     */
    public static final String kCameraModelSonyA99 = "SLT-A99V";
    public static final String kCameraModelSonyA992 = "SLT-A99VM2";
    public static final String kCameraModelSonyA7 = "ILCE-7";
    public static final String kCameraModelSonyA72 = "ILCE-7M2";
    public static final String kCameraModelSonyA73 = "ILCE-7M3";
    public static final String kCameraModelSonyA77 = "ILCE-77";
    public static final String kCameraModelSonyA772 = "ILCE-77M2";
    public static final String kCameraModelSonyA7R = "ILCE-7R";
    public static final String kCameraModelSonyA7R2 = "ILCE-7RM2";
    public static final String kCameraModelSonyA7R3 = "ILCE-7RM3";
    public static final String kCameraModelSonyA7R4 = "ILCE-7RM4";



    public static final String kCameraModelCanonPowerShotSX70HS = "Canon PowerShot SX70 HS";


    /**
     * EXIF_NAME and EXIF_VALUE hold "name" and "value", the same text as JSON_NAME and JSON_VALUE.
     * The raw width and height keys sit beside the plain width and height ones as distinct texts.
     */
    public static final String EXIF_NAME ="name";
    public static final String EXIF_RAW_WIDTH = "raw_width";
    public static final String EXIF_RAW_HEIGHT = "raw_height";
    public static final String EXIF_WIDTH = "width";
    public static final String EXIF_HEIGHT = "height";
    public static final String EXIF_VALUE = "value";




}

/*
 * Stand-in for the camera box (the Briberix device), not part of the app: the camera attached to
 * the box. It keeps a gphoto2-style config tree (notes/DEVICE-API.md section 3.2), first for a
 * "Canon EOS 80D", which the app handles as a generic CanonCamera and which does not take the YUV
 * recording path; a Sony, Nikon or Fuji put in its place gets the tree of its maker. And a memory
 * card whose photos are JPEGs drawn at run time.
 */
package devicestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

class Camera {
    static final String MODEL = "Canon EOS 80D";
    static final String FOLDER = "/store_00020001/DCIM/100CANON/";
    /** gphoto2 error for a value the camera does not take. */
    static final int BAD_PARAMETER = -2;
    static final int CARD_FULL = -3;
    static final int NOT_READY = -107;

    /** A failed camera operation, with the error code the device reports in {"message": code}. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String what) {
            super(what);
            this.code = code;
        }
    }

    static class Media {
        String path;
        byte[] data;   // the file as stored on the card (what /raw serves)
        byte[] jpeg;   // a viewable JPEG of it (what /image serves)
        byte[] thumb;
        JSONArray exif;
    }

    /** Exposure compensation in thirds of a stop, as the makers other than Canon give it. */
    private static final String[] THIRDS = {"-3", "-2.7", "-2.3", "-2", "-1.7", "-1.3", "-1", "-0.7", "-0.3", "0",
            "0.3", "0.7", "1", "1.3", "1.7", "2", "2.3", "2.7", "3"};

    private final JSONObject root = new JSONObject(true);
    /** Canon, Sony, Nikon or Fuji, as the app tells makers apart. */
    private String maker;
    private final Map<String, Media> card = new LinkedHashMap<>();
    private long capacity = 128L << 20;
    private int fileNumber;
    private int shutterCount;
    private int focusPosition = 500;
    volatile boolean connected = true;

    Camera() {
        setMaker(MODEL, "Canon Inc.");
    }

    /**
     * Puts a camera of this maker in the box: a new config tree with the entries the app's class
     * for the maker reads, under that maker's names. The memory card stays.
     */
    synchronized void setMaker(String model, String manufacturer) {
        root.clear();
        maker = manufacturer.contains("Sony") ? "Sony" : manufacturer.contains("Nikon") ? "Nikon"
                : manufacturer.contains("FUJIFILM") ? "Fuji" : "Canon";
        JSONObject img = section("imgsettings");
        JSONObject capture = section("capturesettings");
        JSONObject status = section("status");
        JSONObject other = section("other");
        JSONObject actions = section("actions");
        JSONObject settings = section("settings");
        switch (maker) {
            case "Sony":
                img.put("iso", node("100", "Auto ISO", "100", "200", "400", "800", "1600", "3200", "6400", "12800"));
                img.put("whitebalance", node("Automatic", "Automatic", "Daylight", "Shade", "Cloudy", "Tungsten",
                        "Fluorescent: Warm White", "Flash", "Color Temperature"));
                capture.put("exposurecompensation", node("0", THIRDS));
                capture.put("focusmode", node("Automatic", "Manual", "Automatic", "AF-A", "AF-C", "Unknown value 8006"));
                capture.put("expprogram", node("M", "Intelligent Auto", "P", "A", "S", "M"));
                capture.put("shutterspeed", node("1/125", "Bulb", "30", "15", "8", "4", "2", "1", "1/2", "1/4", "1/8",
                        "1/15", "1/30", "1/60", "1/125", "1/250", "1/500", "1/1000", "1/2000", "1/4000"));
                capture.put("f-number", node("5.6", "3.5", "4", "5.6", "8", "11", "16", "22"));
                capture.put("imagequality", node("Fine", "Standard", "Fine", "RAW", "RAW+JPEG"));
                capture.put("exposuremetermode", node("Unknown value 8001", "Unknown value 8001", "Unknown value 8002",
                        "Unknown value 8004", "Unknown value 8003"));
                // the f-number in hundredths (refreshed from f-number), and live view allowed
                other.put("5007", node("560"));
                other.put("d221", node("1"));
                lens(status, "FE 28-70mm F3.5-5.6 OSS", 28, 70);
                break;
            case "Nikon":
                img.put("iso", node("100", "100", "200", "400", "800", "1600", "3200", "6400", "12800"));
                img.put("autoiso", node("Off", "On", "Off"));
                img.put("whitebalance", node("Automatic", "Automatic", "Daylight", "Fluorescent", "Tungsten", "Flash",
                        "Cloudy", "Shade"));
                img.put("imagesize", node("8256x5504", "8256x5504", "6192x4128", "4128x2752"));
                capture.put("exposurecompensation", node("0", THIRDS));
                capture.put("focusmode", node("AF-S", "Manual", "AF-S", "AF-C", "AF-A"));
                capture.put("expprogram", node("M", "P", "S", "A", "M"));
                // one entry under both names: the D3200's class reads shutterspeed, the others shutterspeed2
                JSONObject shutter = node("1/125", "30", "15", "8", "4", "2", "1", "1/2", "1/4", "1/8", "1/15", "1/30",
                        "1/60", "1/125", "1/250", "1/500", "1/1000", "1/2000", "1/4000");
                capture.put("shutterspeed", shutter);
                capture.put("shutterspeed2", shutter);
                capture.put("f-number", node("5.6", "4", "5.6", "8", "11", "16", "22"));
                capture.put("exposuremetermode", node("Multi Spot", "Multi Spot", "Center Weighted", "Center Spot"));
                capture.put("imagequality", node("JPEG Fine", "JPEG Basic", "JPEG Normal", "JPEG Fine", "NEF (Raw)", "NEF+Fine"));
                capture.put("bracketing", node("Off", "On", "Off"));
                // the live view zoom steps and the record mode flag
                other.put("d1a3", node("0", "0", "1", "2", "3", "4", "5"));
                other.put("d1a6", node("0"));
                settings.put("capturetarget", node("Memory card", "Internal RAM", "Memory card"));
                lens(status, "AF-S NIKKOR 24-120mm f/4G ED VR", 24, 120);
                break;
            case "Fuji":
                img.put("imageformat", node("Fine", "Fine", "Normal", "RAW", "RAW + Fine"));
                img.put("whitebalance", node("Automatic", "Automatic", "Daylight", "Shade", "Fluorescent", "Tungsten",
                        "Choose Color Temperature"));
                img.put("colortemperature", node("5200", "2500", "3200", "4000", "5200", "6500", "8000", "10000"));
                capture.put("exposurecompensation", node("0", THIRDS));
                capture.put("focusmode", node("Single-Servo AF", "Manual", "Single-Servo AF", "Continuous-Servo AF"));
                capture.put("expprogram", node("M", "P", "S", "A", "M"));
                capture.put("shutterspeed", node("1/125", "30", "15", "8", "4", "2", "1", "1/2", "1/4", "1/8", "1/15",
                        "1/30", "1/60", "1/125", "1/250", "1/500", "1/1000", "1/2000", "1/4000"));
                capture.put("f-number", node("5.6", "2.8", "4", "5.6", "8", "11", "16", "22"));
                capture.put("exposuremetermode", node("Multi Spot", "Multi Spot", "Center Weighted", "Center Spot", "Average"));
                capture.put("bracketmode", node("0"));
                // ISO (-1 is auto), the f-numbers and the f-number in hundredths, the live view zoom steps
                other.put("500f", node("200", "-1", "200", "400", "800", "1600", "3200", "6400", "12800"));
                other.put("d38d", node(String.join(",", capture.getJSONObject("f-number").getJSONArray("choices")
                        .toJavaList(String.class).stream().map(Camera::hundredths).toArray(String[]::new))));
                other.put("5007", node("560"));
                other.put("d01b", node("1", "1", "2", "4"));
                actions.put("manualfocusdrive", node("None", "Near 1", "Near 2", "Near 3", "None", "Far 1", "Far 2", "Far 3"));
                lens(status, "XF18-55mmF2.8-4 R LM OIS", 18, 55);
                break;
            default:
                img.put("iso", node("100", "Auto", "100", "200", "400", "800", "1600", "3200", "6400", "12800"));
                img.put("whitebalance", node("Auto", "Auto", "Daylight", "Shadow", "Cloudy", "Tungsten", "Fluorescent", "Flash", "Manual"));
                img.put("colortemperature", node("5200", "2500", "3200", "4000", "5200", "6500", "8000", "10000"));
                img.put("imageformat", node("Large Fine JPEG", "Large Fine JPEG", "Large Normal JPEG", "Medium Fine JPEG",
                        "Medium Normal JPEG", "Small Fine JPEG  (S1 Fine)", "RAW", "RAW + Large Fine JPEG"));
                capture.put("exposurecompensation", node("0", "-3", "-2.6", "-2.3", "-2", "-1.6", "-1.3", "-1", "-0.6", "-0.3", "0",
                        "0.3", "0.6", "1", "1.3", "1.6", "2", "2.3", "2.6", "3"));
                capture.put("focusmode", node("One Shot", "One Shot", "AI Focus", "AI Servo", "Manual"));
                capture.put("autoexposuremode", node("Manual", "P", "Tv", "Av", "Manual", "Bulb"));
                capture.put("shutterspeed", node("1/125", "bulb", "30", "15", "8", "4", "2", "1", "0.5", "1/4", "1/8", "1/15", "1/30",
                        "1/60", "1/125", "1/250", "1/500", "1/1000", "1/2000", "1/4000"));
                capture.put("aperture", node("5.6", "2.8", "3.5", "4", "5.6", "8", "11", "16", "22"));
                capture.put("meteringmode", node("Evaluative", "Evaluative", "Partial", "Spot", "Center-weighted average"));
                capture.put("bracketmode", node("0"));
                capture.put("drivemode", node("Single", "Single", "Continuous high speed", "Continuous low speed", "Timer 10 sec"));
                lens(status, "EF-S18-55mm f/3.5-5.6 IS STM", 18, 55);
                other.put("d1a0", node("0"));
                other.put("d207", node("1"));
                actions.put("manualfocusdrive", node("None", "Near 1", "Near 2", "Near 3", "None", "Far 1", "Far 2", "Far 3"));
                actions.put("autofocusdrive", node("0"));
                actions.put("cancelautofocus", node("0"));
                actions.put("eoszoom", node("1"));
                actions.put("eoszoomposition", node("0,0"));
                actions.put("viewfinder", node("0"));
                actions.put("eosremoterelease", node("None", "None", "Press Half", "Press 1", "Press 2", "Press Full",
                        "Release Half", "Release 1", "Release 2", "Release Full", "Immediate"));
                settings.put("capturetarget", node("Memory card", "Internal RAM", "Memory card"));
                settings.put("output", node("Off", "TFT", "PC", "TFT + PC", "Off"));
                settings.put("evfmode", node("1", "0", "1"));
                settings.put("movierecordtarget", node("Card", "Card", "None"));
        }
        status.put("cameramodel", node(model));
        status.put("manufacturer", node(manufacturer));
        status.put("batterylevel", node(""));
        status.put("shuttercounter", node(""));
        // each body has its own serial number, which its model and maker give here
        String serial = String.format("%012d", (manufacturer + model).hashCode() & 0x7fffffff);
        status.put("serialnumber", node(serial));
        if (maker.equals("Canon")) {
            status.put("eosserialnumber", node(serial));
        }
        refresh();
    }

    /** The lens on the body. */
    private static void lens(JSONObject status, String name, int min, int max) {
        status.put("lensname", node(name));
        status.put("maxfocallength", node(String.valueOf(max)));
        status.put("minfocallength", node(String.valueOf(min)));
    }

    private JSONObject section(String name) {
        JSONObject main = root.getJSONObject("main");
        if (main == null) {
            main = new JSONObject(true);
            main.put("children", new JSONObject(true));
            root.put("main", main);
        }
        JSONObject sec = main.getJSONObject("children").getJSONObject(name);
        if (sec == null) {
            sec = new JSONObject(true);
            sec.put("label", name);
            sec.put("children", new JSONObject(true));
            main.getJSONObject("children").put(name, sec);
        }
        return sec.getJSONObject("children");
    }

    private static JSONObject node(String value, String... choices) {
        JSONObject n = new JSONObject(true);
        n.put("value", value);
        if (choices.length > 0) {
            n.put("choices", new JSONArray(new ArrayList<Object>(Arrays.asList(choices))));
        }
        return n;
    }

    /** The section holding a config entry, or null. */
    private String sectionOf(String name) {
        for (Map.Entry<String, Object> e : root.getJSONObject("main").getJSONObject("children").entrySet()) {
            if (((JSONObject) e.getValue()).getJSONObject("children").containsKey(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Names that makers give one setting; the app sends some of them whatever the camera. */
    private static final String[][] SAME = {{"autoexposuremode", "expprogram"}, {"aperture", "f-number"},
            {"meteringmode", "exposuremetermode"}, {"imageformat", "imagequality"}, {"iso", "500f"}};

    /** The device takes another maker's name for a setting as the name this camera gives it. */
    private String own(String name) {
        if (sectionOf(name) == null) {
            for (String[] same : SAME) {
                if (Arrays.asList(same).contains(name)) {
                    for (String n : same) {
                        if (sectionOf(n) != null) {
                            return n;
                        }
                    }
                }
            }
        }
        return name;
    }

    /** The entries that follow others: battery, shutter count, the f-number in hundredths (5007). */
    private void refresh() {
        section("status").getJSONObject("batterylevel").put("value", battery() + "%");
        section("status").getJSONObject("shuttercounter").put("value", String.valueOf(shutterCount));
        if (section("other").containsKey("5007")) {
            section("other").getJSONObject("5007").put("value", hundredths(value("f-number")));
        }
    }

    private static String hundredths(String fNumber) {
        return String.valueOf(Math.round(num(fNumber, 0) * 100));
    }

    synchronized String configJson() throws Failure {
        ready();
        refresh();
        return JSON.toJSONString(root, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The entries that change while live view runs: settings and status. */
    synchronized String subConfigJson() throws Failure {
        ready();
        refresh();
        JSONObject children = new JSONObject(true);
        for (String s : new String[]{"imgsettings", "capturesettings", "status"}) {
            children.put(s, root.getJSONObject("main").getJSONObject("children").get(s));
        }
        JSONObject main = new JSONObject(true);
        main.put("children", children);
        JSONObject sub = new JSONObject(true);
        sub.put("main", main);
        return JSON.toJSONString(sub, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** {"name": node} for /singleconfig/name, or null when the camera has no such entry. */
    synchronized String singleJson(String name) throws Failure {
        ready();
        refresh();
        String sec = sectionOf(own(name));
        if (sec == null) {
            return null;
        }
        JSONObject one = new JSONObject(true);
        one.put(name, section(sec).get(own(name)));
        return one.toJSONString();
    }

    synchronized String value(String name) {
        String sec = sectionOf(own(name));
        return sec == null ? null : section(sec).getJSONObject(own(name)).getString("value");
    }

    synchronized List<String> choices(String name) {
        String sec = sectionOf(own(name));
        JSONArray c = sec == null ? null : section(sec).getJSONObject(own(name)).getJSONArray("choices");
        return c == null ? null : c.toJavaList(String.class);
    }

    /**
     * Sets a config entry as setconfigvalue does. A value outside the entry's choices and a write to
     * a status entry are refused; a name the tree lacks is kept as a vendor property under "other".
     */
    synchronized void set(String name, Object value) throws Failure {
        ready();
        String key = own(name);
        String text = value instanceof Number && !(value instanceof Integer) && !(value instanceof Long)
                ? new BigDecimal(value.toString()).toPlainString() : String.valueOf(value);
        String sec = sectionOf(key);
        if (sec == null) {
            section("other").put(key, node(text));
            return;
        }
        JSONObject n = section(sec).getJSONObject(key);
        JSONArray choices = n.getJSONArray("choices");
        if ("status".equals(sec) || (choices != null && !choices.contains(text))) {
            throw new Failure(BAD_PARAMETER, name + " does not take " + text);
        }
        n.put("value", text);
        if (key.equals("manualfocusdrive") && !text.equals("None")) {
            int step = Integer.parseInt(text.substring(text.length() - 1));
            focusPosition += (text.startsWith("Near") ? -1 : 1) * (step == 1 ? 1 : step == 2 ? 10 : 100);
            focusPosition = Math.max(0, Math.min(1000, focusPosition));
            n.put("value", "None");
        }
    }

    synchronized void moveFocus(int steps) {
        focusPosition = Math.max(0, Math.min(1000, focusPosition + steps));
    }

    synchronized int focusPosition() {
        return focusPosition;
    }

    private void ready() throws Failure {
        if (!connected) {
            throw new Failure(NOT_READY, "no camera on the box");
        }
    }

    synchronized int battery() {
        // Battery charge here only falls with the shutter count, one percent per 20 shots down to
        // a floor of 5. For example, 200 shots give 90%. A real body reports its measured charge
        // instead.
        return Math.max(5, 100 - shutterCount / 20);
    }

    // ------------------------------------------------------------------ the card

    synchronized List<String> paths() {
        return new ArrayList<>(card.keySet());
    }

    synchronized Media media(String path) {
        return card.get(path);
    }

    synchronized boolean delete(String path) {
        return card.remove(path) != null;
    }

    synchronized long used() {
        long n = 0;
        for (Media m : card.values()) {
            n += m.data.length;
        }
        return n;
    }

    synchronized void setCapacity(long bytes) {
        capacity = bytes;
    }

    synchronized long capacity() {
        return capacity;
    }

    private void store(List<Media> files) throws Failure {
        long size = 0;
        for (Media m : files) {
            size += m.data.length;
        }
        if (used() + size > capacity) {
            throw new Failure(CARD_FULL, "memory card full");
        }
        for (Media m : files) {
            card.put(m.path, m);
        }
    }

    /**
     * Takes a photo with the current settings and stores it (JPEG, CR2 or both, as imageformat says).
     * bulbSeconds is the exposure when the shutter is held (bulb), 0 otherwise. Returns the new
     * paths, raw first.
     */
    synchronized List<String> capture(double bulbSeconds) throws Failure {
        ready();
        double[] exp = exposure(bulbSeconds);
        String format = value("imageformat");
        boolean rawOnly = format.equals("RAW") || format.equals("NEF (Raw)");
        int number = fileNumber % 9999 + 1;
        // Every maker's shots are stored under 100CANON with IMG_ names, whereas real Nikon, Sony
        // and Fuji bodies use their own folder names and file-name prefixes.
        String base = FOLDER + String.format("IMG_%04d", number);
        long now = System.currentTimeMillis();
        int w = format.contains("Small") ? 600 : format.contains("Medium") ? 900 : 1200;
        String label = base.substring(base.lastIndexOf('/') + 1) + "  ISO " + fmt(exp[2]) + "  f/" + fmt(exp[0])
                + "  " + shutterText(exp[1]) + "  EV " + value("exposurecompensation") + "  focus " + focusPosition;
        List<Media> files = new ArrayList<>();
        if (format.startsWith("RAW") || format.startsWith("NEF")) {
            Media raw = new Media();
            // The raw file is only the 16-byte CR2 header followed by a JPEG, with no sensor data
            // as a real CR2 carries. A Nikon set to NEF (Raw) also gets the .CR2 name here, where
            // a real Nikon writes .NEF.
            raw.path = base + ".CR2";
            raw.jpeg = jpeg(draw(1200, 800, label, now / 1000.0, 1, 0, 0, exp), 0.95f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{'I', 'I', 42, 0, 16, 0, 0, 0, 'C', 'R', 2, 0, 0, 0, 0, 0}, 0, 16);
            out.write(raw.jpeg, 0, raw.jpeg.length);
            raw.data = out.toByteArray();
            raw.exif = exif(exp, now, 1200, 800, true);
            files.add(raw);
        }
        if (!rawOnly) {
            Media jpg = new Media();
            jpg.path = base + ".JPG";
            // Photos are at most 1200 pixels wide (Small 600x400, Medium 900x600, otherwise
            // 1200x800), far below a real 80D's 6000x4000 frame. That larger frame is still the
            // one liveFrame scales eoszoomposition from.
            jpg.data = jpg.jpeg = jpeg(draw(w, w * 2 / 3, label, now / 1000.0, 1, 0, 0, exp), format.contains("Fine") ? 0.92f : 0.75f);
            jpg.exif = exif(exp, now, w, w * 2 / 3, false);
            files.add(jpg);
        }
        store(files);
        fileNumber = number;
        shutterCount++;
        section("status").getJSONObject("shuttercounter").put("value", String.valueOf(shutterCount));
        List<String> paths = new ArrayList<>();
        for (Media m : files) {
            paths.add(m.path);
        }
        return paths;
    }

    /** Stores a recorded movie (its frames, back to back) as MVI_nnnn.MOV. */
    synchronized String storeMovie(byte[] frames, byte[] firstFrame) throws Failure {
        int number = fileNumber % 9999 + 1;
        Media mov = new Media();
        // The .MOV holds the frames laid end to end, with no QuickTime container as a real
        // camera's MOV file has.
        mov.path = FOLDER + String.format("MVI_%04d.MOV", number);
        mov.data = frames;
        mov.jpeg = firstFrame;
        mov.exif = exif(exposure(0), System.currentTimeMillis(), 640, 426, false);
        store(java.util.Collections.singletonList(mov));
        fileNumber = number;
        return mov.path;
    }

    synchronized byte[] thumbnail(Media m) {
        if (m.thumb == null) {
            try {
                BufferedImage full = ImageIO.read(new java.io.ByteArrayInputStream(m.jpeg));
                BufferedImage small = new BufferedImage(160, 160 * full.getHeight() / full.getWidth(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(full, 0, 0, small.getWidth(), small.getHeight(), null);
                g.dispose();
                m.thumb = jpeg(small, 0.8f);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return m.thumb;
    }

    /** One live-view frame: what the sensor sees now, at the eoszoom level and position. */
    byte[] liveFrame(int sequence) {
        double[] exp;
        double zoom;
        int zx, zy;
        String label;
        synchronized (this) {
            exp = exposure(0);
            zoom = num(value("eoszoom"), 1);
            String[] pos = String.valueOf(value("eoszoomposition")).split(",");
            zx = (int) num(pos[0].trim(), 0);
            zy = pos.length > 1 ? (int) num(pos[1].trim(), 0) : 0;
            label = "LIVE #" + sequence + "  ISO " + fmt(exp[2]) + "  f/" + fmt(exp[0]) + "  " + shutterText(exp[1])
                    + "  x" + fmt(zoom) + "  focus " + focusPosition;
        }
        return jpeg(draw(640, 426, label, System.currentTimeMillis() / 1000.0, zoom, zx * 640 / 6000, zy * 426 / 4000, exp), 0.7f);
    }

    // ------------------------------------------------------------------ exposure and drawing

    /**
     * {f-number, shutter seconds, ISO, brightness factor}. The scene is EV 12 at ISO 100; P, Tv and
     * Av meter it (plus exposure compensation), Manual and Bulb use the set values (Auto ISO meters).
     */
    private double[] exposure(double bulbSeconds) {
        String program = program();
        double ec = num(value("exposurecompensation"), 0);
        double n = num(value("aperture"), 5.6);
        double t = bulbSeconds > 0 ? bulbSeconds : shutterSeconds(value("shutterspeed"));
        String isoText = value("iso");
        double iso = num(isoText, 0);
        double target = 12 - ec;
        if (program.equals("P") || program.equals("Tv") || program.equals("Av")) {
            double ev = target + log2((iso > 0 ? iso : 100) / 100);
            if (program.equals("P")) {
                n = 5.6;
            }
            if (program.equals("Tv")) {
                n = Math.sqrt(t * Math.pow(2, ev));
            } else {
                t = n * n / Math.pow(2, ev);
            }
            return new double[]{n, t, iso > 0 ? iso : 100, Math.pow(2, ec)};
        }
        double cameraEv100 = log2(n * n / t);
        if (iso <= 0) {
            iso = Math.max(100, Math.min(12800, 100 * Math.pow(2, cameraEv100 - target)));
        }
        return new double[]{n, t, iso, Math.pow(2, 12 - (cameraEv100 - log2(iso / 100)))};
    }

    /** The exposure program as a Canon names it: the other makers' S and A are its Tv and Av. */
    private String program() {
        String program = value("autoexposuremode");
        return program.equals("S") ? "Tv" : program.equals("A") ? "Av" : program;
    }

    /**
     * The picture is a drawn landscape, not a sensor image. Its sun crosses the frame once every
     * 20 seconds of clock time, and the whole image is scaled by the exposure brightness factor
     * (clamped to 0.05..8) and tinted per white balance.
     */
    private BufferedImage draw(int w, int h, String label, double time, double zoom, int zx, int zy, double[] exp) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (zoom > 1) {
            g.translate(-zx * (zoom - 1), -zy * (zoom - 1));
            g.scale(zoom, zoom);
        }
        g.setPaint(new GradientPaint(0, 0, new Color(70, 120, 200), 0, h * 0.6f, new Color(180, 210, 240)));
        g.fillRect(0, 0, w, h);
        double phase = (time / 20) % 1;
        g.setColor(new Color(255, 220, 120));
        int sun = h / 8;
        g.fillOval((int) (phase * (w + 2 * sun)) - sun, h / 6, sun, sun);
        g.setColor(new Color(60, 130, 60));
        g.fillPolygon(new Polygon(new int[]{0, w / 4, w / 2, 3 * w / 4, w, w, 0},
                new int[]{h * 2 / 3, h / 2, h * 3 / 5, h * 9 / 20, h * 3 / 5, h, h}, 7));
        g.setColor(new Color(150, 60, 40));
        g.fillRect(w / 3, h * 3 / 5, w / 8, h / 6);
        g.setColor(new Color(90, 40, 30));
        g.fillPolygon(new int[]{w / 3 - w / 60, w / 3 + w / 16, w / 3 + w / 8 + w / 60}, new int[]{h * 3 / 5, h / 2, h * 3 / 5}, 3);
        g.setColor(new Color(255, 255, 255, 140));
        g.setStroke(new BasicStroke(Math.max(1, w / 400f)));
        g.drawRect(w / 20, h / 20, w - w / 10, h - h / 10);
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h / 22)));
        g.drawString(label, w / 30, h - h / 25);
        g.dispose();
        float[] wb = whiteBalance();
        float f = (float) Math.max(0.05, Math.min(8, exp[3]));
        return new RescaleOp(new float[]{wb[0] * f, wb[1] * f, wb[2] * f}, new float[3], null).filter(img, null);
    }

    private float[] whiteBalance() {
        switch (value("whitebalance")) {
            case "Shade":
            case "Shadow": return new float[]{1.15f, 1f, 0.85f};
            case "Cloudy": return new float[]{1.1f, 1f, 0.9f};
            case "Tungsten": return new float[]{0.75f, 0.9f, 1.3f};
            case "Fluorescent": return new float[]{0.9f, 1.05f, 1.1f};
            default: return new float[]{1f, 1f, 1f};
        }
    }

    private synchronized JSONArray exif(double[] exp, long time, int w, int h, boolean raw) {
        JSONArray a = new JSONArray();
        if (raw) {
            put(a, "raw_width", w);
            put(a, "raw_height", h);
        }
        put(a, "width", w);
        put(a, "height", h);
        put(a, "iso_speed", fmt(exp[2]));
        put(a, "aperture", fmt(exp[0]));
        put(a, "shutter", new BigDecimal(exp[1]).round(new java.math.MathContext(4)).stripTrailingZeros().toPlainString());
        // Focal length is always 35 here, whatever lens range status reports. A real camera
        // records the focal length actually used.
        put(a, "focal_len", "35");
        put(a, "timestamp", time / 1000);
        put(a, "shot_order", shutterCount + 1);
        put(a, "exposure_bias", value("exposurecompensation"));
        String program = program();
        put(a, "exposure_program", program.equals("P") ? 2 : program.equals("Av") ? 3 : program.equals("Tv") ? 4 : 1);
        String metering = value("meteringmode");
        put(a, "metering_mode", metering.equals("Spot") ? 3 : metering.equals("Partial") ? 6 : metering.startsWith("Center") ? 2 : 5);
        put(a, "orientation", 1);
        put(a, "gpsdata", "");
        put(a, "desc", "");
        put(a, "artist", "");
        return a;
    }

    private static void put(JSONArray a, String name, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("name", name);
        o.put("value", String.valueOf(value));
        a.add(o);
    }

    static byte[] jpeg(BufferedImage img, float quality) {
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam p = writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), p);
            writer.dispose();
            ios.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static double shutterSeconds(String s) {
        if (s == null || s.equalsIgnoreCase("bulb")) {
            return 1;
        }
        int slash = s.indexOf('/');
        return slash < 0 ? num(s, 1) : num(s.substring(0, slash), 1) / num(s.substring(slash + 1), 1);
    }

    private static String shutterText(double t) {
        return t < 0.3 ? "1/" + Math.round(1 / t) : fmt(t) + "s";
    }

    private static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(java.util.Locale.ROOT, "%.1f", d);
    }
}

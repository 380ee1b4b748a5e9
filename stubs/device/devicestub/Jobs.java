/*
 * Stand-in for the camera box (the Briberix device), not part of the app: the box's timed work on
 * a scheduler - time-lapse by count and by cron timer, exposure bracketing, focus stacking, burst
 * shooting, movie recording, and the zoom/focus motor accessory with its lens profiles.
 */
package devicestub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Jobs {
    static final int MOTOR_END = 1000;
    private static final TimeUnit MS = TimeUnit.MILLISECONDS;

    private final DeviceStandIn dev;
    final ScheduledExecutorService timer = Executors.newScheduledThreadPool(4, DeviceStandIn.daemon("device-jobs"));

    // time-lapse by count
    private Future<?> lapse;
    private int lapseCount, lapseSuccess, lapseFailed, lapseBulb, lapseInterval;
    private long lapseNext;
    // the shutter held open for a bulb exposure
    private final Object shutter = new Object();
    private boolean release;
    volatile boolean holding;
    // time-lapse by cron timer
    private Future<?> cronTask;
    private String cron = "";
    private int cronBulb;
    private final StringBuilder cronLog = new StringBuilder();
    // bracketing and focus stacking: one sequence at a time
    private int sequence;
    private int bracketCount, bracketErrors, stackCount, stackErrors;
    // burst and recording
    private Future<?> burst, recording;
    private ByteArrayOutputStream movie;
    private byte[] firstFrame;
    // zoom/focus motor accessory
    private int motorRun, cur, start, posEnd = MOTOR_END, posA, posB, shots;
    private boolean moving;
    private String direction = "f", lensInUse = "";
    final JSONArray lenses = new JSONArray();

    Jobs(DeviceStandIn dev) {
        this.dev = dev;
        lenses.add(lens("EF 24-70mm f/2.8L II USM", "Zoom"));
        lenses.add(lens("EF 100mm f/2.8L Macro IS USM", "Focus"));
    }

    private static JSONObject lens(String name, String workWay) {
        JSONObject l = new JSONObject(true);
        l.put("name", name);
        l.put("workWay", workWay);
        return l;
    }

    /** Holds the shutter open for ms milliseconds or until released; the exposure in seconds. */
    private double hold(int ms) {
        if (ms <= 0) {
            return 0;
        }
        long begin = System.currentTimeMillis(), end = begin + ms;
        holding = true;
        synchronized (shutter) {
            while (!release && System.currentTimeMillis() < end) {
                try {
                    shutter.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        holding = false;
        return Math.max(1, System.currentTimeMillis() - begin) / 1000.0;
    }

    private void releaseShutter(boolean released) {
        synchronized (shutter) {
            release = released;
            shutter.notifyAll();
        }
    }

    // ------------------------------------------------------------------ time-lapse

    /** count shots, interval ms apart, after delay ms; bulb > 0 holds each exposure that long. */
    synchronized void startTimelapse(int count, int interval, int bulb, int delay) {
        stopTimelapse();
        releaseShutter(false);
        lapseCount = count;
        lapseSuccess = lapseFailed = 0;
        lapseBulb = bulb;
        lapseInterval = interval;
        lapseNext = System.currentTimeMillis() + Math.max(0, delay);
        lapse = timer.schedule(this::lapseShot, Math.max(0, delay), MS);
    }

    private void lapseShot() {
        int bulb;
        synchronized (this) {
            if (lapseCount <= 0) {
                return;
            }
            bulb = lapseBulb;
        }
        dev.emit("timelapse_ready", lapseCount);
        try {
            dev.shoot(hold(bulb));
            synchronized (this) {
                lapseSuccess++;
            }
            dev.emit("timelapse", lapseSuccess);
        } catch (Camera.Failure e) {
            synchronized (this) {
                lapseFailed++;
            }
            dev.emit("timelapse_error", e.code);
        }
        synchronized (this) {
            lapseCount = Math.max(0, lapseCount - 1);
            if (lapseCount > 0) {
                lapseNext = System.currentTimeMillis() + lapseInterval;
                lapse = timer.schedule(this::lapseShot, lapseInterval, MS);
            }
        }
    }

    synchronized void stopTimelapse() {
        lapseCount = 0;
        if (lapse != null) {
            lapse.cancel(false);
        }
        releaseShutter(true);
    }

    synchronized JSONObject timelapse() {
        JSONObject o = new JSONObject(true);
        o.put("count", lapseCount);
        o.put("success", lapseSuccess);
        o.put("failed", lapseFailed);
        o.put("bulbTime", lapseBulb);
        o.put("interval", lapseInterval);
        o.put("period", lapseCount > 0 ? Math.max(0, lapseNext - System.currentTimeMillis()) : 0);
        return o;
    }

    /** Shoots at each minute the 5-field cron line matches (minute hour day month weekday). */
    synchronized void startTimelapse2(String timer, int bulb) {
        stopTimelapse2();
        releaseShutter(false);
        cron = timer == null ? "" : timer;
        cronBulb = bulb;
        long toNextMinute = 60000 - System.currentTimeMillis() % 60000;
        cronTask = this.timer.scheduleAtFixedRate(this::cronTick, toNextMinute, 60000, MS);
    }

    private void cronTick() {
        String line;
        int bulb;
        synchronized (this) {
            line = cron;
            bulb = cronBulb;
        }
        if (!cronMatches(line, LocalDateTime.now().withSecond(30))) {
            return;
        }
        JSONObject entry = new JSONObject(true);
        try {
            List<String> files = dev.shoot(hold(bulb));
            entry.put("file", files.get(files.size() - 1));
            entry.put("action", "takepic");
        } catch (Camera.Failure e) {
            entry.put("file", "");
            entry.put("action", "error " + e.code);
        }
        entry.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        synchronized (this) {
            cronLog.append(entry.toJSONString()).append('\n');
        }
    }

    static boolean cronMatches(String line, LocalDateTime t) {
        String[] f = line.trim().split("\\s+");
        if (f.length != 5) {
            return false;
        }
        int[] v = {t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getDayOfWeek().getValue() % 7};
        try {
            for (int i = 0; i < 5; i++) {
                if (!cronField(f[i], v[i], i == 4)) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean cronField(String field, int v, boolean weekday) {
        for (String part : field.split(",")) {
            String[] stepped = part.split("/");
            int step = stepped.length > 1 ? Integer.parseInt(stepped[1]) : 1;
            int lo, hi;
            if (stepped[0].equals("*")) {
                lo = 0;
                hi = 59;
            } else if (stepped[0].contains("-")) {
                lo = Integer.parseInt(stepped[0].substring(0, stepped[0].indexOf('-')));
                hi = Integer.parseInt(stepped[0].substring(stepped[0].indexOf('-') + 1));
            } else {
                lo = hi = Integer.parseInt(stepped[0]);
            }
            for (int x = lo; x <= hi; x += Math.max(1, step)) {
                if (x == v || (weekday && x == 7 && v == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized void stopTimelapse2() {
        cron = "";
        if (cronTask != null) {
            cronTask.cancel(false);
        }
        releaseShutter(true);
    }

    synchronized JSONObject timelapse2() {
        JSONObject o = new JSONObject(true);
        o.put("timer", cron);
        o.put("bulb", cronBulb);
        return o;
    }

    synchronized String timelapse2Log() {
        return cronLog.toString();
    }

    // ------------------------------------------------------------------ bracketing, focus stacking

    /** One shot per value of the config entry type, interval ms apart; the old value comes back after. */
    synchronized void startBracket(String type, List<String> values, int index, int interval) {
        int id = ++sequence;
        bracketCount = bracketErrors = 0;
        String original = dev.camera.value(type);
        timer.schedule(() -> bracketStep(id, type, values, Math.max(0, index), interval, original), 0, MS);
    }

    private void bracketStep(int id, String type, List<String> values, int i, int interval, String original) {
        synchronized (this) {
            if (id != sequence || i >= values.size()) {
                restore(type, original);
                return;
            }
        }
        try {
            dev.camera.set(type, values.get(i));
            dev.shoot(0);
        } catch (Camera.Failure e) {
            synchronized (this) {
                bracketErrors++;
            }
            dev.emit("bracket_error", e.code);
        }
        synchronized (this) {
            bracketCount++;
            timer.schedule(() -> bracketStep(id, type, values, i + 1, interval, original), i + 1 < values.size() ? interval : 0, MS);
        }
    }

    private void restore(String type, String original) {
        try {
            if (original != null) {
                dev.camera.set(type, original);
            }
        } catch (Camera.Failure ignored) {
            // the camera went away; nothing to restore
        }
    }

    synchronized JSONObject bracket() {
        JSONObject o = new JSONObject(true);
        o.put("bracketCount", bracketCount);
        o.put("errorCount", bracketErrors);
        return o;
    }

    /** Drives focus back backward steps, then shoots forward+backward+1 frames stepSize apart. */
    synchronized void startStacking(int forward, int backward, double focusStep, int stepSize, int interval) {
        int id = ++sequence;
        stackCount = stackErrors = 0;
        int step = Math.max(1, stepSize);
        dev.camera.moveFocus(-Math.max(0, backward) * step);
        int total = Math.max(0, forward) + Math.max(0, backward) + 1;
        timer.schedule(() -> stackStep(id, total, 0, step, interval), 0, MS);
    }

    private void stackStep(int id, int total, int i, int step, int interval) {
        synchronized (this) {
            if (id != sequence) {
                return;
            }
        }
        if (i > 0) {
            dev.camera.moveFocus(step);
        }
        try {
            dev.shoot(0);
        } catch (Camera.Failure e) {
            synchronized (this) {
                stackErrors++;
            }
            dev.emit("focusstacking_error", e.code);
        }
        synchronized (this) {
            stackCount++;
            if (i + 1 < total) {
                timer.schedule(() -> stackStep(id, total, i + 1, step, interval), interval, MS);
            }
        }
    }

    synchronized JSONObject stacking() {
        JSONObject o = new JSONObject(true);
        o.put("focusStackingCount", stackCount);
        o.put("errorCount", stackErrors);
        return o;
    }

    /** Stops a running bracket or focus stack (the app stops both with either request). */
    synchronized void stopSequence() {
        sequence++;
    }

    // ------------------------------------------------------------------ burst and movie

    /** Continuous shooting while the shutter is pressed full (eosremoterelease), until the card fills. */
    synchronized void burst(boolean on) {
        if (burst != null) {
            burst.cancel(false);
            burst = null;
        }
        if (on) {
            burst = timer.scheduleWithFixedDelay(() -> {
                try {
                    dev.shoot(0);
                } catch (Camera.Failure e) {
                    burst(false);
                }
            }, 0, 300, MS);
        }
    }

    synchronized void startRecording() throws Camera.Failure {
        if (!dev.camera.connected) {
            throw new Camera.Failure(Camera.NOT_READY, "no camera");
        }
        if (recording != null) {
            return;
        }
        movie = new ByteArrayOutputStream();
        firstFrame = null;
        int[] n = {0};
        recording = timer.scheduleAtFixedRate(() -> {
            byte[] frame = dev.camera.liveFrame(n[0]++);
            synchronized (this) {
                if (movie != null && movie.size() < (64 << 20)) {
                    if (firstFrame == null) {
                        firstFrame = frame;
                    }
                    movie.write(frame, 0, frame.length);
                }
            }
        }, 0, 200, MS);
    }

    /** Ends the recording and stores the movie; its path, or null when nothing was recording. */
    synchronized String stopRecording() throws Camera.Failure {
        if (recording == null) {
            return null;
        }
        recording.cancel(false);
        recording = null;
        byte[] data = movie.toByteArray();
        movie = null;
        if (firstFrame == null) {
            firstFrame = dev.camera.liveFrame(0);
            data = firstFrame;
        }
        return dev.camera.storeMovie(data, firstFrame);
    }

    synchronized boolean isRecording() {
        return recording != null;
    }

    // ------------------------------------------------------------------ zoom/focus motor accessory

    synchronized JSONObject focusPos() {
        JSONObject o = new JSONObject(true);
        o.put("cur", cur);
        o.put("start", start);
        o.put("posEnd", posEnd);
        o.put("posA", posA);
        o.put("posB", posB);
        o.put("success", shots);
        o.put("moving", moving);
        o.put("direction", direction);
        o.put("lens", lensInUse);
        return o;
    }

    /** Marks the motor's position as posStart, posEnd, posA or posB; -1 when out of range. */
    synchronized void markPos(String which) throws Camera.Failure {
        int lo = Math.min(start, posEnd), hi = Math.max(start, posEnd);
        switch (String.valueOf(which)) {
            case "posStart":
                start = cur;
                break;
            case "posEnd":
                if (cur == start) {
                    throw new Camera.Failure(-1, "end position equals start position");
                }
                posEnd = cur;
                break;
            case "posA":
            case "posB":
                if (cur < lo || cur > hi) {
                    throw new Camera.Failure(-1, "position outside start..end");
                }
                if (which.equals("posA")) {
                    posA = cur;
                } else {
                    posB = cur;
                }
                break;
            default:
                throw new Camera.Failure(Camera.BAD_PARAMETER, "unknown position " + which);
        }
    }

    private int position(String which) {
        switch (String.valueOf(which)) {
            case "posA": return posA;
            case "posB": return posB;
            case "posStart": return start;
            default: return posEnd;
        }
    }

    /** Moves the motor by steps along X (towards the end) or Y (back); the end stops report end_reached_msg. */
    synchronized void moveBy(String axis, int steps) {
        int to = cur + ("Y".equalsIgnoreCase(axis) ? -steps : steps);
        cur = Math.max(0, Math.min(MOTOR_END, to));
        if (cur != to) {
            dev.emit("end_reached_msg", cur);
        }
    }

    synchronized void setDirection(String dir) {
        direction = dir;
    }

    /** Drives to a marked position at speed steps per 100 ms, and shoots there when asked. */
    synchronized void moveTo(String pos, boolean shot, int speed) {
        int id = ++motorRun, target = position(pos);
        moving = true;
        timer.schedule(() -> motorStep(id, target, Math.max(1, speed), shot), 100, MS);
    }

    private void motorStep(int id, int target, int speed, boolean shot) {
        synchronized (this) {
            if (id != motorRun) {
                return;
            }
            cur += (int) Math.signum(target - cur) * Math.min(Math.abs(target - cur), speed);
            if (cur != target) {
                timer.schedule(() -> motorStep(id, target, speed, shot), 100, MS);
                return;
            }
            moving = false;
        }
        if (shot) {
            try {
                dev.shoot(0);
                synchronized (this) {
                    shots++;
                }
            } catch (Camera.Failure ignored) {
                // the count stays; the app reads it from /focus/pos
            }
        }
    }

    /** count shots spread evenly from A to B ("ab") or B to A ("ba"), interval ms apart. */
    synchronized void focusShots(String order, int interval, int count) {
        int id = ++motorRun;
        int from = "ba".equalsIgnoreCase(order) ? posB : posA, to = "ba".equalsIgnoreCase(order) ? posA : posB;
        moving = true;
        shots = 0;
        timer.schedule(() -> focusShot(id, from, to, Math.max(1, count), 0, interval), 0, MS);
    }

    private void focusShot(int id, int from, int to, int n, int i, int interval) {
        synchronized (this) {
            if (id != motorRun) {
                return;
            }
            cur = n == 1 ? from : from + (to - from) * i / (n - 1);
        }
        try {
            dev.shoot(0);
            synchronized (this) {
                shots++;
            }
        } catch (Camera.Failure ignored) {
            // a failed frame is not counted
        }
        synchronized (this) {
            if (id != motorRun) {
                return;
            }
            if (i + 1 < n) {
                timer.schedule(() -> focusShot(id, from, to, n, i + 1, interval), interval, MS);
            } else {
                moving = false;
            }
        }
    }

    synchronized void stopMotor() {
        motorRun++;
        moving = false;
    }

    synchronized void resetMotor() {
        stopMotor();
        start = posA = posB = shots = 0;
        posEnd = MOTOR_END;
    }

    /** Saves a lens profile (replacing one of the same name) with the motor's range. */
    synchronized void saveLens(String name, int position, String workWay) {
        for (int i = 0; i < lenses.size(); i++) {
            if (lenses.getJSONObject(i).getString("name").equals(name)) {
                lenses.remove(i--);
            }
        }
        JSONObject l = lens(name, workWay != null && workWay.equalsIgnoreCase("zoom") ? "Zoom" : "Focus");
        l.put("cur", position);
        l.put("start", start);
        l.put("posEnd", posEnd);
        lenses.add(l);
    }

    synchronized void useLens(String name) throws Camera.Failure {
        for (int i = 0; i < lenses.size(); i++) {
            JSONObject l = lenses.getJSONObject(i);
            if (l.getString("name").equals(name)) {
                lensInUse = name;
                if (l.containsKey("posEnd")) {
                    start = l.getIntValue("start");
                    posEnd = l.getIntValue("posEnd");
                }
                return;
            }
        }
        throw new Camera.Failure(-1, "no lens " + name);
    }

    void shutdown() {
        timer.shutdownNow();
        releaseShutter(true);
    }
}

/*
 * Holds one process-wide set of camera feature flags as public booleans that callers read and
 * write directly. Most features have an Enable field and an Opened field, and there is also a flag
 * for extended camera support. getInstance creates the single instance lazily under a lock.
 */
package com.briberix.manager;

public class StatusManager {
    public boolean isRecordEnable;
    public boolean isBracketEnable;
    public boolean isFocusStackEnable;
    public boolean isTimeLapseEnable;
    public boolean isWhiteBalanceEnable;
    public boolean isImageQualityEnable;
    public boolean isChangeAFEnable;
    public boolean isMeteringEnable;
    public boolean isLiveViewEnable;
    public boolean isManualFocusEnable;
    public boolean isBriberixZoomEnable;


    public boolean isRecordOpened;
    public boolean isBracketOpened;
    public boolean isFocusStackOpened;
    public boolean isTimeLapseOpened;
    public boolean isWhiteBalanceOpened;
    public boolean isImageQualityOpened;
    public boolean isAFOpened;
    public boolean isMeteringOpened;
    public boolean isLiveViewOpened;
    public boolean isManualFocusOpened;
    public boolean isBriberixZoomOpened;

    public boolean isReferenceLineEnable;
    public boolean isReferenceLineOpened;

    /**
     * Defaults to false until a caller sets it.
     */
    public boolean isSupportMoreFunctionCamera = false;

    static StatusManager manager;
    /**
     * getInstance synchronizes on this string constant, so concurrent first calls create only one
     * instance.
     */
    static final String INSTANCE_LOCK = "instance_lock";

    public static StatusManager getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (manager == null) {
                manager = new StatusManager();
            }
            return manager;
        }
    }
}

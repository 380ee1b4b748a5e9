/*
 * Holds one camera's readable state as plain strings. For each adjustable setting it keeps a list
 * of allowed choices and the currently selected value, alongside descriptive values such as model,
 * lens, serial numbers, focal range and battery level. Every accessor just reads or replaces a
 * field, with no parsing, validation or side effects, so whoever fills the object decides what the
 * strings mean and keeps each selection consistent with its list. Lists are passed in and returned
 * by reference, so a caller that edits a list obtained from a getter changes the list this object
 * holds.
 */
package com.briberix.config;

import java.util.List;

/**
 * 相机信息及属性
 */
public class CameraConfig {

    /**
     * Each camera setting is held as a list of choices plus a selected value, all as strings.
     * Nothing here checks that a selected value appears in its list, and every field stays null
     * until its setter runs. Fields have package access, so classes in com.briberix.config can write
     * them without going through the setters.
     */
    List<String> exposureCompensationChoices;
    /**
     * Selected value paired with the choices list above it; the same list-then-selection layout
     * repeats for most of the settings that follow, and each half of a pair has its own getter and
     * setter.
     */
    String selectedExposureCompensation;

    List<String> expprogramChoices;
    String selectedExpprogram;

    List<String> canonManualFocusDriveChoices;
    /**
     * Selection partner of the manual focus drive list above, though its name drops the word
     * Manual; its accessors follow this shorter field name rather than the list's name.
     */
    String selectedCanonFocusDrive;

    List<String> meteringModeChoices;
    String selectedMeteringMode;

    /**
     * Aperture and shutter settings are independent pairs; choosing an F-number does not change or
     * narrow the shutter speed selection, and the reverse holds too.
     */
    List<String> fnumberChoices;
    String selectedFNumber;

    List<String> shutterSpeedChoices;
    String selectedShutterSpeed;

    List<String> sceneChoices;
    String selectedScene;

    /**
     * A single string with no list of choices, unlike the settings around it; its accessors sit
     * near the end of the class.
     */
    String cameraRecordModeFlag;

    /**
     * The list's name says Model while its selection below says Mode, and the accessors keep both
     * spellings: getFocusModelChoices and getSelectedFocusMode.
     */
    List<String> focusModelChoices;
    String selectedFocusMode;

    /**
     * Auto ISO and ISO are two separate choice-selection pairs; nothing here ties a chosen auto
     * ISO value to the ISO selection or clears one when the other is set.
     */
    List<String> autoISOChoices;
    String selectedAutoISO;

    List<String> isoChoices;
    String selectedISO;

    List<String> whiteBalanceChoices;
    String selectedWhiteBalance;

    /**
     * Colour temperature has its own pair, separate from white balance; setting either one leaves
     * the other exactly as it was.
     */
    List<String> colorTemperatureChoices;
    String selectedColorTemperature;

    /**
     * Kept as a string like every other value here, so any numeric use, such as comparing two
     * battery readings, needs the caller to parse it first.
     */
    String batteryLevel;

    String cameraModel;

    /**
     * Lens name and both serial numbers are separate free strings; neither serial number is
     * derived from the other or from the model.
     */
    String lensName;
    String serialNumber;
    String eosSerialNumber;
    /**
     * Focal lengths are strings, so comparing them as text gives wrong order: "100" sorts before
     * "24" because '1' is less than '2'. Nothing checks that the minimum is not greater than the
     * maximum.
     */
    String  maxFocalLength;
    String  minFocalLength;

    /**
     * Defaults to false; its accessors are isBracketing() and setBracketing(boolean), and Java
     * allows the getter to share this field's name.
     */
    boolean isBracketing;

    // 图片格式
    List<String> imageFormatChoices;
    /**
     * Image format and size are independent pairs; changing the selected format does not reset the
     * selected size.
     */
    String selectedImageFormat;

    //图像尺寸
    List<String> imageSizeChoices;
    String selectedImageSize;


    /**
     * Plain string with no choices list, read and written through getCaptureTarget and
     * setCaptureTarget.
     */
    String captureTarget;

    /**
     * This list and the percentage list below have no selected-value field in this class, unlike
     * the paired settings above.
     */
    List<String> previewScaleChoices;

    /**
     * 相机实时预览测光画面对应获取实际图像的百分比
     */
    List<String> realPercentageChoices;

    public List<String> getCanonManualFocusDriveChoices() {
        return canonManualFocusDriveChoices;
    }

    public void setCanonManualFocusDriveChoices(List<String> canonManualFocusDriveChoices) {
        this.canonManualFocusDriveChoices = canonManualFocusDriveChoices;
    }

    public String getSelectedCanonFocusDrive() {
        return selectedCanonFocusDrive;
    }

    public void setSelectedCanonFocusDrive(String selectedCanonFocusDrive) {
        this.selectedCanonFocusDrive = selectedCanonFocusDrive;
    }

    public List<String> getFnumberChoices() {
        return fnumberChoices;
    }

    public void setFnumberChoices(List<String> fnumberChoices) {
        this.fnumberChoices = fnumberChoices;
    }

    public String getSelectedFNumber() {
        return selectedFNumber;
    }

    public void setSelectedFNumber(String selectedFNumber) {
        this.selectedFNumber = selectedFNumber;
    }

    public List<String> getMeteringModeChoices() {
        return meteringModeChoices;
    }

    public void setMeteringModeChoices(List<String> meteringModeChoices) {
        this.meteringModeChoices = meteringModeChoices;
    }

    public String getSelectedMeteringMode() {
        return selectedMeteringMode;
    }

    public void setSelectedMeteringMode(String selectedMeteringMode) {
        this.selectedMeteringMode = selectedMeteringMode;
    }

    public List<String> getExpprogramChoices() {
        return expprogramChoices;
    }

    public void setExpprogramChoices(List<String> expprogramChoices) {
        this.expprogramChoices = expprogramChoices;
    }

    public String getSelectedExpprogram() {
        return selectedExpprogram;
    }

    public void setSelectedExpprogram(String selectedExpprogram) {
        this.selectedExpprogram = selectedExpprogram;
    }

    public List<String> getShutterSpeedChoices() {
        return shutterSpeedChoices;
    }

    /**
     * Replacing the choice list does not touch selectedShutterSpeed, so a selection made against
     * an earlier list stays as it was until its own setter runs.
     */
    public void setShutterSpeedChoices(List<String> shutterSpeedChoices) {
        this.shutterSpeedChoices = shutterSpeedChoices;
    }

    public String getSelectedShutterSpeed() {
        return selectedShutterSpeed;
    }

    public void setSelectedShutterSpeed(String selectedShutterSpeed) {
        this.selectedShutterSpeed = selectedShutterSpeed;
    }

    public List<String> getExposureCompensationChoices() {
        return exposureCompensationChoices;
    }

    public void setExposureCompensationChoices(List<String> exposureCompensationChoices) {
        this.exposureCompensationChoices = exposureCompensationChoices;
    }

    public String getSelectedExposureCompensation() {
        return selectedExposureCompensation;
    }

    public void setSelectedExposureCompensation(String selectedExposureCompensation) {
        this.selectedExposureCompensation = selectedExposureCompensation;
    }

    public List<String> getSceneChoices() {
        return sceneChoices;
    }

    public void setSceneChoices(List<String> sceneChoices) {
        this.sceneChoices = sceneChoices;
    }

    public String getSelectedScene() {
        return selectedScene;
    }

    public void setSelectedScene(String selectedScene) {
        this.selectedScene = selectedScene;
    }

    public List<String> getFocusModelChoices() {
        return focusModelChoices;
    }

    public void setFocusModelChoices(List<String> focusModelChoices) {
        this.focusModelChoices = focusModelChoices;
    }

    public String getSelectedFocusMode() {
        return selectedFocusMode;
    }

    public void setSelectedFocusMode(String selectedFocusMode) {
        this.selectedFocusMode = selectedFocusMode;
    }

    public List<String> getAutoISOChoices() {
        return autoISOChoices;
    }

    public void setAutoISOChoices(List<String> autoISOChoices) {
        this.autoISOChoices = autoISOChoices;
    }

    public String getSelectedAutoISO() {
        return selectedAutoISO;
    }

    public void setSelectedAutoISO(String selectedAutoISO) {
        this.selectedAutoISO = selectedAutoISO;
    }

    public List<String> getIsoChoices() {
        return isoChoices;
    }

    public void setIsoChoices(List<String> isoChoices) {
        this.isoChoices = isoChoices;
    }

    public String getSelectedISO() {
        return selectedISO;
    }

    public void setSelectedISO(String selectedISO) {
        this.selectedISO = selectedISO;
    }

    public List<String> getWhiteBalanceChoices() {
        return whiteBalanceChoices;
    }

    public void setWhiteBalanceChoices(List<String> whiteBalanceChoices) {
        this.whiteBalanceChoices = whiteBalanceChoices;
    }

    public String getSelectedWhiteBalance() {
        return selectedWhiteBalance;
    }

    public void setSelectedWhiteBalance(String selectedWhiteBalance) {
        this.selectedWhiteBalance = selectedWhiteBalance;
    }

    public List<String> getColorTemperatureChoices() {
        return colorTemperatureChoices;
    }

    public void setColorTemperatureChoices(List<String> colorTemperatureChoices) {
        this.colorTemperatureChoices = colorTemperatureChoices;
    }

    public String getSelectedColorTemperature() {
        return selectedColorTemperature;
    }

    public void setSelectedColorTemperature(String selectedColorTemperature) {
        this.selectedColorTemperature = selectedColorTemperature;
    }

    public List<String> getImageFormatChoices() {
        return imageFormatChoices;
    }

    public void setImageFormatChoices(List<String> imageFormatChoices) {
        this.imageFormatChoices = imageFormatChoices;
    }

    public String getSelectedImageFormat() {
        return selectedImageFormat;
    }

    public void setSelectedImageFormat(String selectedImageFormat) {
        this.selectedImageFormat = selectedImageFormat;
    }

    public List<String> getImageSizeChoices() {
        return imageSizeChoices;
    }

    public void setImageSizeChoices(List<String> imageSizeChoices) {
        this.imageSizeChoices = imageSizeChoices;
    }

    public String getSelectedImageSize() {
        return selectedImageSize;
    }

    public void setSelectedImageSize(String selectedImageSize) {
        this.selectedImageSize = selectedImageSize;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public String getLensName() {
        return lensName;
    }

    public void setLensName(String lensName) {
        this.lensName = lensName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getEosSerialNumber() {
        return eosSerialNumber;
    }

    public void setEosSerialNumber(String eosSerialNumber) {
        this.eosSerialNumber = eosSerialNumber;
    }

    public String getMaxFocalLength() {
        return maxFocalLength;
    }

    public void setMaxFocalLength(String maxFocalLength) {
        this.maxFocalLength = maxFocalLength;
    }

    public String getMinFocalLength() {
        return minFocalLength;
    }

    public void setMinFocalLength(String minFocalLength) {
        this.minFocalLength = minFocalLength;
    }

    public String getCaptureTarget() {
        return captureTarget;
    }

    public void setCaptureTarget(String captureTarget) {
        this.captureTarget = captureTarget;
    }

    public List<String> getPreviewScaleChoices() {
        return previewScaleChoices;
    }

    public void setPreviewScaleChoices(List<String> previewScaleChoices) {
        this.previewScaleChoices = previewScaleChoices;
    }

    public List<String> getRealPercentageChoices() {
        return realPercentageChoices;
    }

    public void setRealPercentageChoices(List<String> realPercentageChoices) {
        this.realPercentageChoices = realPercentageChoices;
    }

    public String getCameraRecordModeFlag() {
        return cameraRecordModeFlag;
    }

    public void setCameraRecordModeFlag(String cameraRecordModeFlag) {
        this.cameraRecordModeFlag = cameraRecordModeFlag;
    }

    public boolean isBracketing() {
        return isBracketing;
    }

    /**
     * The parameter is named bracketing, so the bare isBracketing on the left refers to the field
     * and needs no this prefix.
     */
    public void setBracketing(boolean bracketing) {
        isBracketing = bracketing;
    }
}

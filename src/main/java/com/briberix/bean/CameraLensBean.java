/*
 * Plain mutable holder for one lens entry. select starts false, and workWay keeps whatever string
 * it is given, with no check against the two values named above.
 */
package com.briberix.bean;

/**
 * A lens the zoom accessory knows: its name, how it works ("Zoom" or "Focus") and whether it is
 * the one chosen in the list.
 */
public class CameraLensBean {

    private String name;
    private String workWay;
    private boolean select;

    public CameraLensBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkWay() {
        return workWay;
    }

    public void setWorkWay(String workWay) {
        this.workWay = workWay;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

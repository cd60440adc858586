/*
 * Holds one smart device as four text fields with plain getters and setters. Nothing is checked or
 * converted.
 */
package com.valbeno.android.valbeno.data;

/**
 * One smart device bound to the member. Number starts as "" because the screen calls toString() on it.
 */
public class SmartDevice {
    /**
     * DeviceType, Description and PictureUrl have no default, so each stays null until its setter
     * is called; only Number is non-null from the start.
     */
    private String DeviceType;
    private String Description;
    private String Number = "";
    private String PictureUrl;

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }
}

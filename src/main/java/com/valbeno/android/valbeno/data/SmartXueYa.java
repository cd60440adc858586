/*
 * Holds one record as four strings with plain getters and setters. Nothing is parsed, so readings
 * and the time stay exactly as they were received.
 */
package com.valbeno.android.valbeno.data;

/**
 * One blood-pressure record from the bare-array service (lower-case keys like SmartXinLv). Every value is
 * text.
 */
public class SmartXueYa {
    private String systolic;
    private String diastolic;
    private String heartrate;
    /**
     * updatetime is kept as received, so any ordering or formatting of records has to parse it
     * first.
     */
    private String updatetime;

    public String getSystolic() {
        return systolic;
    }

    public void setSystolic(String systolic) {
        this.systolic = systolic;
    }

    public String getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(String diastolic) {
        this.diastolic = diastolic;
    }

    public String getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(String heartrate) {
        this.heartrate = heartrate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}

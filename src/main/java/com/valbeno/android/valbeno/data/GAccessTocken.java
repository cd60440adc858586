/*
 * Holds an access-token reply: the token, two long time values, a signature string and a status.
 */
package com.valbeno.android.valbeno.data;

public class GAccessTocken {
    private String AccessToken;
    /**
     * In the sample, Eexpired exceeds Date by 691,800.
     */
    private long Eexpired;
    private long Date;
    private String Signation;
    private String Status;

    /**
     * Status is the only field with a setter; within this class, the rest are read-only.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public long getEexpired() {
        return Eexpired;
    }

    public long getDate() {
        return Date;
    }

    public String getSignation() {
        return Signation;
    }
//    "AccessToken": "<ACCESS_TOKEN>",
//            "Eexpired": 1450572375,
//            "Date": 1449880575,
//            "Signation": "<SIGNATION>",
//            "Status": "OK"
}

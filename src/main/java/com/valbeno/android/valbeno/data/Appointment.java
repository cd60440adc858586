/*
 * Holds one appointment record as text fields, with a plain getter and setter per field and a
 * toString that lists every field. Field names follow the keys of the sample record above,
 * spellings included.
 */
package com.valbeno.android.valbeno.data;

public class Appointment {
//    "AppointmentDateTime": "2016-01-01",
//            "Number": "DC2016010",
//            "AppointOrderTime": "上午",
//            "ApppintmentObjectName": "啊啊啊",
//            "ApppintmentObjectNumber": "DR6565656",
//            "Status": "Boolean"
private String AppointmentDateTime;
    /**
     * Every field is a String, so the date, the order time and Status are stored exactly as given,
     * with no parsing or checking.
     */
    private String Number;
    private String AppointOrderTime;
    /**
     * Name has no key in the sample record, so it stays null unless set.
     */
    private String Name;
    private String ApppintmentObjectName;
    private String ApppintmentObjectNumber;
    private String Status;

    public String getAppointmentDateTime() {
        return AppointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        AppointmentDateTime = appointmentDateTime;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getAppointOrderTime() {
        return AppointOrderTime;
    }

    public void setAppointOrderTime(String appointOrderTime) {
        AppointOrderTime = appointOrderTime;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getApppintmentObjectName() {
        return ApppintmentObjectName;
    }

    public void setApppintmentObjectName(String apppintmentObjectName) {
        ApppintmentObjectName = apppintmentObjectName;
    }

    public String getApppintmentObjectNumber() {
        return ApppintmentObjectNumber;
    }

    public void setApppintmentObjectNumber(String apppintmentObjectNumber) {
        ApppintmentObjectNumber = apppintmentObjectNumber;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside quotes, e.g. Name='null', so an unset field
        // looks the same as one holding that text.
        return "Appointment{" +
                "AppointmentDateTime='" + AppointmentDateTime + '\'' +
                ", Number='" + Number + '\'' +
                ", AppointOrderTime='" + AppointOrderTime + '\'' +
                ", Name='" + Name + '\'' +
                ", ApppintmentObjectName='" + ApppintmentObjectName + '\'' +
                ", ApppintmentObjectNumber='" + ApppintmentObjectNumber + '\'' +
                ", Status='" + Status + '\'' +
                '}';
    }
}

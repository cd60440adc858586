/*
 * Holds one doctor's profile as a mutable bean with a plain getter and setter per field. It keeps
 * identity and contact text, work and birth dates as long values, ranking and state as ints, two
 * flags as booleans and a list of comment strings. Field names follow the keys of the sample
 * record above.
 */
package com.valbeno.android.valbeno.data;

import java.util.List;

public class Doctor {
//    {
//        "Number": "DC201511200110",
//            "PictureURL": "0fed2319-d3c3-4bf4-b5a9-11600c0b5aa9",
//            "Gender": "女",
//            "DoctorTitle": "主任医师",
//            "Keyword": "皮肤科",
//            "Description": "风湿性毛发病咯啦咯啦",
//            "BeginWork": "2015-10-30T00:00:00+08:00",
//            "Birthday": "2014-10-29T00:00:00+08:00",
//            "Order": 1,
//            "Starus": 2,
//            "IsBespeak": true,
//            "GoodAt": "脱离预约洒洒哦我",
//            "Introduce": "啊时空穿梭的阿四大叔所多",
//            "TrackRecord": "洒洒水",
//            "DepartmentName": "皮肤科",
//            "IsExpert": true,
//            "DoctorComments": ["很耐心，态度也非常好，看完病医生还专门打电话回访,一点架子也没有，很好相处，感谢医生的帮助！",
//        "已跟随，取得了事半功倍效果"],
//        "IsAppointment": "False"
//    }
    private String Number;
    /**
     * Name has no key in the sample record, so it stays null unless set.
     */
    private String Name;
    private String PictureURL;
    private String Gender;
    private String DoctorTitle;
    private String Keyword;
    private String Description;
    /**
     * Kept as text: an eleven-digit mobile number does not fit an int.
     */
    private String Phone;
    /**
     * BeginWork and Birthday are long values, whereas the sample record carries them as date-time
     * text with a +08:00 offset; this class does no conversion between the two.
     */
    private long BeginWork;
    private long Birthday;
    /**
     * Order and Starus default to 0 until set; the sample shows 1 and 2.
     */
    private int Order;
    private int Starus;
    /**
     * The boolean accessors drop the Is prefix: isBespeak and setBespeak, likewise isExpert and
     * setExpert.
     */
    private boolean IsBespeak;
    private String GoodAt;
    private String Introduce;
    private String TrackRecord;
    private String DepartmentName;
    private boolean IsExpert;
    /**
     * The list is stored and returned as the same object, so changes made through either reference
     * are seen by both.
     */
    private List<String> DoctorComments;
    /**
     * IsAppointment is text, not a boolean, matching the quoted False in the sample, so it must be
     * compared as a string.
     */
    private String IsAppointment;

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPictureURL() {
        return PictureURL;
    }

    public void setPictureURL(String pictureURL) {
        PictureURL = pictureURL;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getDoctorTitle() {
        return DoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        DoctorTitle = doctorTitle;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = keyword;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public long getBeginWork() {
        return BeginWork;
    }

    public void setBeginWork(long beginWork) {
        BeginWork = beginWork;
    }

    public long getBirthday() {
        return Birthday;
    }

    public void setBirthday(long birthday) {
        Birthday = birthday;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public int getStarus() {
        return Starus;
    }

    public void setStarus(int starus) {
        Starus = starus;
    }

    public boolean isBespeak() {
        return IsBespeak;
    }

    public void setBespeak(boolean bespeak) {
        IsBespeak = bespeak;
    }

    public String getGoodAt() {
        return GoodAt;
    }

    public void setGoodAt(String goodAt) {
        GoodAt = goodAt;
    }

    public String getIntroduce() {
        return Introduce;
    }

    public void setIntroduce(String introduce) {
        Introduce = introduce;
    }

    public String getTrackRecord() {
        return TrackRecord;
    }

    public void setTrackRecord(String trackRecord) {
        TrackRecord = trackRecord;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public boolean isExpert() {
        return IsExpert;
    }

    public void setExpert(boolean expert) {
        IsExpert = expert;
    }

    public List<String> getDoctorComments() {
        return DoctorComments;
    }

    /**
     * Passing null clears the comments, and getDoctorComments then returns null rather than an
     * empty list.
     */
    public void setDoctorComments(List<String> doctorComments) {
        DoctorComments = doctorComments;
    }

    public String getIsAppointment() {
        return IsAppointment;
    }

    public void setIsAppointment(String isAppointment) {
        IsAppointment = isAppointment;
    }
}

/*
 * Plain value holder for one family member; every field is read and written only through its
 * getter and setter pair, with no checks or conversion.
 */
package com.valbeno.android.valbeno.data;

/**
 * One family member of a user (api/Services/Farmily/Details). Birthday is text like "yyyy-MM-ddT00:00:00";
 * GenderType is 20 for male and 30 for female.
 */
public class Family {
    private String RealName;
    private String IDCardNumber;
    private String Birthday;
    private String MobileNo;
    private String NickName;
    /**
     * Age is a number, unlike the text Birthday, and stays 0 until it is set.
     */
    private int Age;
    /**
     * Holds a code rather than text, and is 0 when never set.
     */
    private int GenderType;

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIDCardNumber() {
        return IDCardNumber;
    }

    /**
     * The parameter shares the field's name, so the assignment needs this.
     */
    public void setIDCardNumber(String IDCardNumber) {
        this.IDCardNumber = IDCardNumber;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public int getGenderType() {
        return GenderType;
    }

    public void setGenderType(int genderType) {
        GenderType = genderType;
    }
}

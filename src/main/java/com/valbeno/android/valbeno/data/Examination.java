/*
 * Holds an examination report in one flat bean with a plain getter and setter per field and no
 * checks. Patient and report fields such as PatientCode, Sex, Age and Conclusion sit beside fields
 * that, in the sample, belong to each entry of ExaminationRecordViewModelList, such as Content,
 * ReturnName and Status. One object can therefore carry either a report header or a single result
 * line.
 */
package com.valbeno.android.valbeno.data;

import java.util.List;

public class Examination {
    // {
    // "PatientCode":"测试号555",
    // "IDCardNo":"null",
    // "ExamSuite_Name":"检验单配置",
    // "DailyNumberDate":"2016-02-17T00:00:00+08:00", ** 日期 **
    // "Sex":"男",
    // "Age":"17",
    // "AgeUnit":"null",
    // "Marriage":"null",
    // "DoctorReg":"null",
    // "Nation":"null",
    // "PatientCodeHiden":"null",
    // "Conclusion":"null",
    // "ConclusionSummary":"null",
    // "Suggestion":"null",
    // "Starus":0,
    // "ExaminationRecordViewModelList": [
    // {
    // "Content":"测试项目",?
    // "DisplayOrder":0,
    // "IsReturn":true?,
    // "ParentID":1,?
    // "ReturnID":3,?
    // "ReturnName":"结果值",?? ** 结果 **
    // "UserID":0,?
    // "UserName":"null",?
    // "Status":0
    // },
    // {
    // "Content":"测试项目",
    // "DisplayOrder":0,
    // "IsReturn":true,
    // "ParentID":3,
    // "ReturnID":3,
    // "ReturnName":"结果值",
    // "UserID":0,
    // "UserName":"null",
    // "Status":0
    // }
    // ]
    // }
    private String PatientCode;
    /**
     * PatientName, Phone and Address have no key in the sample record, so they stay null unless
     * set.
     */
    private String PatientName;
    /**
     * In the sample several values are the quoted text null; such a value is an ordinary
     * four-letter string, not Java null.
     */
    private String IDCardNo;
    private String Phone;
    private String ExamSuite_Name;
    private String Sex;
    /**
     * Age is kept as text, as in the sample's quoted 17, and AgeUnit is held apart from it;
     * nothing here joins or parses them.
     */
    private String Age;
    private String AgeUnit;
    private String Marriage;
    private String DoctorReg;
    private String Nation;
    private String PatientCodeHiden;
    private String Address;
    private String Conclusion;
    private String ConclusionSummary;
    private String Suggestion;
    /**
     * Starus is the report-level state and Status, further down, the per-entry state taken from
     * the list items; both are ints that default to 0.
     */
    private int Starus;
    /**
     * A raw List: its element type is not declared, so callers must cast each entry. In the
     * sample, each entry is an object with Content, DisplayOrder, IsReturn and the other per-entry
     * keys.
     */
    private List ExaminationRecordViewModelList;
    /**
     * The fields from here to Status mirror one entry of that list.
     */
    private String Content;
    private int DisplayOrder;
    private boolean IsReturn;
    private int ParentID;
    private int ReturnID;
    private String ReturnName;
    private int UserID;
    private String UserName;
    private int Status;
    /**
     * Kept as a String, e.g. 2016-02-17T00:00:00+08:00, with no date parsing.
     */
    private String DailyNumberDate;

    public String getPatientCode() {
        return PatientCode;
    }

    public void setPatientCode(String patientCode) {
        PatientCode = patientCode;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getIDCardNo() {
        return IDCardNo;
    }

    /**
     * The parameter shares the field's name, so this. is required; without it the assignment would
     * only overwrite the parameter.
     */
    public void setIDCardNo(String IDCardNo) {
        this.IDCardNo = IDCardNo;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getExamSuite_Name() {
        return ExamSuite_Name;
    }

    public void setExamSuite_Name(String examSuite_Name) {
        ExamSuite_Name = examSuite_Name;
    }

    public String getDailyNumberDate() {
        return DailyNumberDate;
    }

    public void setDailyNumberDate(String dailyNumberDate) {
        DailyNumberDate = dailyNumberDate;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getAgeUnit() {
        return AgeUnit;
    }

    public void setAgeUnit(String ageUnit) {
        AgeUnit = ageUnit;
    }

    public String getMarriage() {
        return Marriage;
    }

    public void setMarriage(String marriage) {
        Marriage = marriage;
    }

    public String getDoctorReg() {
        return DoctorReg;
    }

    public void setDoctorReg(String doctorReg) {
        DoctorReg = doctorReg;
    }

    public String getNation() {
        return Nation;
    }

    public void setNation(String nation) {
        Nation = nation;
    }

    public String getPatientCodeHiden() {
        return PatientCodeHiden;
    }

    public void setPatientCodeHiden(String patientCodeHiden) {
        PatientCodeHiden = patientCodeHiden;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getConclusion() {
        return Conclusion;
    }

    public void setConclusion(String conclusion) {
        Conclusion = conclusion;
    }

    public String getConclusionSummary() {
        return ConclusionSummary;
    }

    public void setConclusionSummary(String conclusionSummary) {
        ConclusionSummary = conclusionSummary;
    }

    public String getSuggestion() {
        return Suggestion;
    }

    public void setSuggestion(String suggestion) {
        Suggestion = suggestion;
    }

    public int getStarus() {
        return Starus;
    }

    public void setStarus(int starus) {
        Starus = starus;
    }

    public List getExaminationRecordViewModelList() {
        return ExaminationRecordViewModelList;
    }

    public void setExaminationRecordViewModelList(
            List examinationRecordViewModelList) {
        ExaminationRecordViewModelList = examinationRecordViewModelList;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public boolean isReturn() {
        return IsReturn;
    }

    /**
     * The IsReturn accessors are isReturn and setReturn, and the parameter is named aReturn
     * because return is a keyword.
     */
    public void setReturn(boolean aReturn) {
        IsReturn = aReturn;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getReturnID() {
        return ReturnID;
    }

    public void setReturnID(int returnID) {
        ReturnID = returnID;
    }

    public String getReturnName() {
        return ReturnName;
    }

    public void setReturnName(String returnName) {
        ReturnName = returnName;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}

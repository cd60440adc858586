/*
 * Plain holder for one labour-market record, shared by categories and individual labourers, so
 * each screen uses only the fields it needs. Every value is held as text.
 */
package com.valbeno.android.valbeno.data;

/**
 * One labour-market record: used both for a category (Number, Name, Description, PictureUrl) and for a
 * labourer. Number, Name and IsAppointment start as "" because the screens call toString() on them;
 * IsAppointment is text, and exactly "true" means already booked.
 */
public class Labourer {
    /**
     * The "" start survives a parse that lacks the key or sends null, since JSONHelper skips both
     * cases; only an explicit setter call with null replaces it.
     */
    private String Number = "";
    private String Name = "";
    private String Description;
    private String PictureUrl;
    private String Gender;
    private String WorkLife;
    private String ServedCount;
    /**
     * A JSON boolean true is stored here as the text "true", so it counts as booked.
     */
    private String IsAppointment = "";
    private String Age;
    /**
     * Price and Age are text, so any arithmetic on them needs parsing first.
     */
    private String Price;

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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPictureUrl() {
        return PictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getWorkLife() {
        return WorkLife;
    }

    public void setWorkLife(String workLife) {
        WorkLife = workLife;
    }

    public String getServedCount() {
        return ServedCount;
    }

    public void setServedCount(String servedCount) {
        ServedCount = servedCount;
    }

    public String getIsAppointment() {
        return IsAppointment;
    }

    public void setIsAppointment(String isAppointment) {
        IsAppointment = isAppointment;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}

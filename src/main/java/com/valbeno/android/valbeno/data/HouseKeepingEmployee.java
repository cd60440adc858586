/*
 * Plain holder for one housekeeping staff member, with getters and setters and no checks.
 */
package com.valbeno.android.valbeno.data;

/**
 * One staff member of a housekeeping company. Age is kept as text.
 */
public class HouseKeepingEmployee {
    private String Name;
    private String Gender;
    /**
     * Age is text, so whatever is stored, a number or a phrase, is kept exactly as given.
     */
    private String Age;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }
}

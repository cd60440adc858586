/*
 * Holds one pension-center staff member as four text fields with plain getters and setters.
 * Nothing is checked or converted, so any code that does arithmetic on Age or ServedCount has to
 * parse the text itself.
 */
package com.valbeno.android.valbeno.data;

/**
 * One staff member of a pension center. Age and ServedCount are kept as text.
 */
public class PensionEmployee {
    /**
     * Every field starts as null and stays null until its setter is called.
     */
    private String Name;
    private String Gender;
    private String Age;
    private String ServedCount;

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

    public String getServedCount() {
        return ServedCount;
    }

    public void setServedCount(String servedCount) {
        ServedCount = servedCount;
    }
}

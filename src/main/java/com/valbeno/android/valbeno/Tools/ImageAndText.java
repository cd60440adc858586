/*
 * Holder for one row of data: an image URL and three display strings, set once in the constructor
 * and only read afterwards through getters, since no setters exist.
 */
package com.valbeno.android.valbeno.Tools;

public class ImageAndText {
    private String imageUrl;
    private String Name ;
    private  String  Technical;
    private String Departmentname;
    public ImageAndText(String imageUrl, String name, String technical, String departmentname){
        this.imageUrl = imageUrl;
        this.Name = name;
        this.Technical = technical;
        this.Departmentname = departmentname;

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return Name;
    }

    public String getTechnical() {
        return Technical;
    }

    public String getDepartmentname() {
        return Departmentname;
    }
}

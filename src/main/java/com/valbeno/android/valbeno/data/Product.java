/*
 * Carries one points-shop product as text fields that are filled one by one through setters.
 * Nothing is checked or converted, so a Price or Quantity holds whatever text it was given.
 */
package com.valbeno.android.valbeno.data;

/**
 * One product of the points shop. Number, ProductName, Price and Quantity are text and start as "",
 * because the shop screen calls toString() on them. Note the capital URL in PictureURL.
 */
public class Product {
    private String Number = "";
    private String ProductName = "";
    private String Price = "";
    private String Quantity = "";
    /**
     * PictureURL alone has no "" default, so it stays null until setPictureURL is called.
     */
    private String PictureURL;

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getPictureURL() {
        return PictureURL;
    }

    public void setPictureURL(String pictureURL) {
        PictureURL = pictureURL;
    }
}

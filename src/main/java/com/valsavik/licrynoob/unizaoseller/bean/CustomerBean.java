/*
 * Plain data holder for a customer's id, name, phone and image, filled through setters.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class CustomerBean {

    private long mId;
    private String mName;
    private String mPhone;
    /**
     * The image is kept as a raw string and is not validated here.
     */
    private String mImage;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }
}

/*
 * Plain data holder for an id, a name and a category string, each filled and read through its own
 * getter and setter; the id defaults to 0.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class UserHelpTenderBean {

    private long mId;
    private String mName;
    private String mCategory;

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

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }
}

/*
 * Plain id-and-name pair with getters and setters; the id is 0 and the name is null until they are
 * set.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class BusinessScope {

    private long mId;
    private String mName;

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
}

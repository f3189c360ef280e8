/*
 * Plain data holder for one order row: image URL, title, spec, price, remind and status codes,
 * time and number, all reached through getters and setters.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class OrderItemBean {

    private long mId;
    private String mImageUrl;
    private String mTitle;
    private String mSpec;
    /**
     * Price is kept as text, so its formatting is whatever the setter received.
     */
    private String mPrice;
    /**
     * Remind and status are int codes; no values are defined or checked here, and both default to
     * 0.
     */
    private int mRemind;
    private int mStatus;
    private String mTime;
    /**
     * The order number is a long, separate from the id, and is not validated.
     */
    private long mNumber;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSpec() {
        return mSpec;
    }

    public void setSpec(String spec) {
        mSpec = spec;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public int getRemind() {
        return mRemind;
    }

    public void setRemind(int remind) {
        mRemind = remind;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public long getNumber() {
        return mNumber;
    }

    public void setNumber(long number) {
        mNumber = number;
    }
}

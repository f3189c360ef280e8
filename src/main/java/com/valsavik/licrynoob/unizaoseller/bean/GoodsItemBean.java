/*
 * Plain data holder for one goods listing: id, brand, title, price, unit, image, counts, time and
 * a review code, each set and read through accessors. Price and time are stored as text exactly as
 * given, so no arithmetic or date parsing happens here.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class GoodsItemBean {

    private long mId;
    private String mBrand;
    private String mTitle;
    private String mPrice;
    private String mUnit;
    private String mImage;
    /**
     * Count and browse are longs, so large totals do not overflow an int.
     */
    private long mCount;
    private long mBrowse;
    private String mTime;
    /**
     * Review is an int code; this class does not interpret its values.
     */
    private int mReview;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        mCount = count;
    }

    public long getBrowse() {
        return mBrowse;
    }

    public void setBrowse(long browse) {
        mBrowse = browse;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public int getReview() {
        return mReview;
    }

    public void setReview(int review) {
        mReview = review;
    }
}

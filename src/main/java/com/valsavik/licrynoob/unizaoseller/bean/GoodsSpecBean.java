/*
 * Holds one goods specification (id, title, price and flag) and is Parcelable, so it can travel
 * inside an Intent or Bundle. writeToParcel and the Parcel constructor must stay in step: both
 * handle a long, a string, a string and an int, in that order.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsSpecBean implements Parcelable {

    private long mId;
    private String mTitle;
    private String mPrice;
    private int mFlag;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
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

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mPrice);
        dest.writeInt(this.mFlag);
    }

    public GoodsSpecBean() {
    }

    /**
     * Reads the fields in the exact order they were written; adding a field to one method but not
     * the other shifts every later read.
     */
    protected GoodsSpecBean(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mPrice = in.readString();
        this.mFlag = in.readInt();
    }

    /**
     * The Parcelable contract requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<GoodsSpecBean> CREATOR = new Parcelable.Creator<GoodsSpecBean>() {
        @Override
        public GoodsSpecBean createFromParcel(Parcel source) {
            return new GoodsSpecBean(source);
        }

        @Override
        public GoodsSpecBean[] newArray(int size) {
            return new GoodsSpecBean[size];
        }
    };
}

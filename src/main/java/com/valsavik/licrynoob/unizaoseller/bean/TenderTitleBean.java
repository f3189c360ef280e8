/*
 * Mutable id-and-title pair that is Parcelable. The no-argument constructor and the setters build
 * it, writeToParcel writes the long id and then the title, and the protected constructor reads
 * them back in that same order.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TenderTitleBean implements Parcelable {

    private long mId;
    private String mTitle;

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
    }

    /**
     * Leaves the id at 0 and the title null until the setters run.
     */
    public TenderTitleBean() {
    }

    protected TenderTitleBean(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
    }

    /**
     * Android looks up this field by name when unmarshalling, so it must stay public static final.
     */
    public static final Parcelable.Creator<TenderTitleBean> CREATOR = new Parcelable.Creator<TenderTitleBean>() {
        @Override
        public TenderTitleBean createFromParcel(Parcel source) {
            return new TenderTitleBean(source);
        }

        @Override
        public TenderTitleBean[] newArray(int size) {
            return new TenderTitleBean[size];
        }
    };
}

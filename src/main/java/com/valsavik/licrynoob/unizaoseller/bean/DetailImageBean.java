/*
 * Carries an image record between Android components as a Parcelable: a long id, two int values, a
 * URL and a local path. writeToParcel writes them in the order long, int, int, string, string, and
 * the Parcel constructor reads them back in that order, so the two methods must change together.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailImageBean implements Parcelable {

    private long mId;
    private int mCover;
    private int mFlag;
    private String mUrl;
    private String mPath;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getCover() {
        return mCover;
    }

    public void setCover(int cover) {
        mCover = cover;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mCover);
        dest.writeInt(this.mFlag);
        dest.writeString(this.mUrl);
        dest.writeString(this.mPath);
    }

    public DetailImageBean() {
    }

    /**
     * Reads mCover before mFlag to mirror the write order. Both are ints, so swapping these two
     * reads would not fail; it would silently exchange their values.
     */
    protected DetailImageBean(Parcel in) {
        this.mId = in.readLong();
        this.mCover = in.readInt();
        this.mFlag = in.readInt();
        this.mUrl = in.readString();
        this.mPath = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<DetailImageBean> CREATOR = new Parcelable.Creator<DetailImageBean>() {
        @Override
        public DetailImageBean createFromParcel(Parcel source) {
            return new DetailImageBean(source);
        }

        @Override
        public DetailImageBean[] newArray(int size) {
            return new DetailImageBean[size];
        }
    };
}

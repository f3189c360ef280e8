/*
 * Describes an image by an id, two int values, a URL, a Base64 string and a Bitmap, and moves all
 * of them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share one field order, which ends with the Bitmap as a nested Parcelable.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {

    private long mId;
    private int mCover;
    private int mFlag;
    private String mUrl;
    private String mBase64String;
    /**
     * Bitmap is itself Parcelable, so it goes whole into the parcel alongside the Base64 text, and
     * a large image enlarges every parcel this object is written to.
     */
    private Bitmap mBitmap;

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

    public String getBase64String() {
        return mBase64String;
    }

    public void setBase64String(String base64String) {
        mBase64String = base64String;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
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
        dest.writeString(this.mBase64String);
        // writeParcelable records the class name with the value and also accepts null, so a
        // missing Bitmap is read back as null.
        dest.writeParcelable(this.mBitmap, flags);
    }

    public ImageBean() {
    }

    protected ImageBean(Parcel in) {
        this.mId = in.readLong();
        this.mCover = in.readInt();
        this.mFlag = in.readInt();
        this.mUrl = in.readString();
        this.mBase64String = in.readString();
        // Passing Bitmap's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}

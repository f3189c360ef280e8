/*
 * Holds an integer state and a string path, and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step: the int is written and
 * read first, then the string.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddImageBean implements Parcelable {

    private int mState;

    private String mPath;

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mState);
        dest.writeString(this.mPath);
    }

    public AddImageBean() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A new field must go at the same
     * position in both methods, or every later read shifts.
     */
    protected AddImageBean(Parcel in) {
        this.mState = in.readInt();
        this.mPath = in.readString();
    }

    public static final Parcelable.Creator<AddImageBean> CREATOR = new Parcelable.Creator<AddImageBean>() {
        @Override
        public AddImageBean createFromParcel(Parcel source) {
            return new AddImageBean(source);
        }

        @Override
        public AddImageBean[] newArray(int size) {
            return new AddImageBean[size];
        }
    };
}

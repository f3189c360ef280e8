/*
 * Immutable state-and-title pair: it is set once through the constructor, exposed only by getters,
 * and Parcelable so it can be passed in a Bundle.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsTitleBean implements Parcelable {

    /**
     * State is an int code that is stored without any range check.
     */
    private int mState;
    private String mTitle;

    public GoodsTitleBean(int state, String title) {
        mState = state;
        mTitle = title;
    }

    public int getState() {
        return mState;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mState);
        dest.writeString(this.mTitle);
    }

    /**
     * Reads the int state and then the title, matching writeToParcel; changing one side without
     * the other corrupts the unmarshalled values.
     */
    protected GoodsTitleBean(Parcel in) {
        this.mState = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<GoodsTitleBean> CREATOR = new Parcelable.Creator<GoodsTitleBean>() {
        @Override
        public GoodsTitleBean createFromParcel(Parcel source) {
            return new GoodsTitleBean(source);
        }

        @Override
        public GoodsTitleBean[] newArray(int size) {
            return new GoodsTitleBean[size];
        }
    };
}

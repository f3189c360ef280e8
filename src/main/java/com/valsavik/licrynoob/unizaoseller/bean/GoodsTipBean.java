/*
 * Holds an int selection value and a name, and passes them between Android components as a
 * Parcelable, writing the int before the string.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsTipBean implements Parcelable {

    private int mSelected;
    private String mName;

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSelected);
        dest.writeString(this.mName);
    }

    public GoodsTipBean() {
    }

    /**
     * Must read the int before the string, matching writeToParcel; in any other order the values
     * would be misread.
     */
    protected GoodsTipBean(Parcel in) {
        this.mSelected = in.readInt();
        this.mName = in.readString();
    }

    /**
     * Android's Parcelable mechanism reads this public static field to build single instances and
     * typed arrays.
     */
    public static final Parcelable.Creator<GoodsTipBean> CREATOR = new Parcelable.Creator<GoodsTipBean>() {
        @Override
        public GoodsTipBean createFromParcel(Parcel source) {
            return new GoodsTipBean(source);
        }

        @Override
        public GoodsTipBean[] newArray(int size) {
            return new GoodsTipBean[size];
        }
    };
}

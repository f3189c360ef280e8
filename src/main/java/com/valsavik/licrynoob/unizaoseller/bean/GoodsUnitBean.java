/*
 * Same layout as the goods tip type: an int selection value and a name, sent between Android
 * components through Parcelable with the int written before the string.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsUnitBean implements Parcelable {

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
        // This write order defines the parcel layout, and the Parcel constructor below reads the
        // same two values in the same order.
        dest.writeInt(this.mSelected);
        dest.writeString(this.mName);
    }

    public GoodsUnitBean() {
    }

    protected GoodsUnitBean(Parcel in) {
        this.mSelected = in.readInt();
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<GoodsUnitBean> CREATOR = new Parcelable.Creator<GoodsUnitBean>() {
        @Override
        public GoodsUnitBean createFromParcel(Parcel source) {
            return new GoodsUnitBean(source);
        }

        @Override
        public GoodsUnitBean[] newArray(int size) {
            return new GoodsUnitBean[size];
        }
    };
}

/*
 * Immutable pair of an int state and a title, set by the public constructor and Parcelable, so
 * instances can be placed in a Bundle or Intent.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderTitleBean implements Parcelable {

    /**
     * State is stored as given; no range is enforced.
     */
    private int mState;
    private String mTitle;

    public OrderTitleBean(int state, String title) {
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
     * The read order, an int then a string, mirrors writeToParcel; keep the two aligned when
     * adding a field.
     */
    protected OrderTitleBean(Parcel in) {
        this.mState = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<OrderTitleBean> CREATOR = new Parcelable.Creator<OrderTitleBean>() {
        @Override
        public OrderTitleBean createFromParcel(Parcel source) {
            return new OrderTitleBean(source);
        }

        @Override
        public OrderTitleBean[] newArray(int size) {
            return new OrderTitleBean[size];
        }
    };
}

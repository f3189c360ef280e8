/*
 * Mutable record of a person's name, phone, ID card number, work type, work experience and a list
 * of image entries. Unlike the image entries it holds, it does not implement Parcelable.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import java.util.ArrayList;

public class TeamGroupBean {
    String name;
    String phone;
    String idCardNo;
    String workType;
    String workExperience;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getWorkType() {
        return workType;
    }

    public String getWorkExperience() {
        return workExperience;
    }

    /**
     * Starts as an empty list, so the getter returns null only after setPictureBitmapList is given
     * null.
     */
    ArrayList<AddImageBean> pictureBitmapList = new ArrayList<>();

    public ArrayList<AddImageBean> getPictureBitmapList() {
        return pictureBitmapList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    /**
     * Replaces the list reference without copying it, so the caller and this object share one list
     * afterwards.
     */
    public void setPictureBitmapList(ArrayList<AddImageBean> pictureBitmapList) {
        this.pictureBitmapList = pictureBitmapList;
    }
}

/*
 * Holds the signed-in user's profile and credentials and is Serializable, so the whole object can
 * be turned into bytes, for example by CommonUtil.objectToBase64, and read back later. Every field
 * is a plain value behind accessors.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import java.io.Serializable;

/**
 * 登录用户，以 Base64 序列化保存在 "user" 偏好中
 */
public class UserBean implements Serializable {

    /**
     * A fixed serialVersionUID lets data saved earlier still deserialize after fields are added,
     * with the new fields left at their defaults; changing a field's type can make reading fail,
     * and base64ToObject then returns null.
     */
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mPhone;
    private String mPassword;
    private String mName;
    private int mSex;
    private String mEncryptedPassword;
    /**
     * Type and sex are int codes whose values this class does not define.
     */
    private int mType;
    private String mCredit;
    private String mBeginVip;
    private String mEndVip;
    private String mPhoto;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getEncryptedPassword() {
        return mEncryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        mEncryptedPassword = encryptedPassword;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getCredit() {
        return mCredit;
    }

    public void setCredit(String credit) {
        mCredit = credit;
    }

    public String getBeginVip() {
        return mBeginVip;
    }

    public void setBeginVip(String beginVip) {
        mBeginVip = beginVip;
    }

    public String getEndVip() {
        return mEndVip;
    }

    public void setEndVip(String endVip) {
        mEndVip = endVip;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }
}

/*
 * Plain mutable record of a long id and seven string fields, each read and written through its own
 * getter and setter with no checks or conversions.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class TenderItemBean {

    /**
     * Stays 0 until setId is called, so a real id of 0 cannot be told apart from an unset one.
     */
    private long mId;
    private String mName;
    private String mProjectName;
    /**
     * Kept as text rather than a boolean flag; like every String field here, it is null until its
     * setter runs.
     */
    private String mCheck;
    private String mTenderStyle;
    private String mContractStyle;
    private String mCategoryStyle;
    /**
     * Time is stored as unparsed text, so any formatting or ordering by time is left to callers.
     */
    private String mTime;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public void setProjectName(String projectName) {
        mProjectName = projectName;
    }

    public String getCheck() {
        return mCheck;
    }

    public void setCheck(String check) {
        mCheck = check;
    }

    public String getTenderStyle() {
        return mTenderStyle;
    }

    public void setTenderStyle(String tenderStyle) {
        mTenderStyle = tenderStyle;
    }

    public String getContractStyle() {
        return mContractStyle;
    }

    public void setContractStyle(String contractStyle) {
        mContractStyle = contractStyle;
    }

    public String getCategoryStyle() {
        return mCategoryStyle;
    }

    public void setCategoryStyle(String categoryStyle) {
        mCategoryStyle = categoryStyle;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}

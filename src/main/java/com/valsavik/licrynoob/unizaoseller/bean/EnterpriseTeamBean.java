/*
 * Plain data holder for one team member's name, duty, education code, major and work experience,
 * with a toString that prints every field on one line.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

public class EnterpriseTeamBean {

    private String mName;
    private String mDuty;
    /**
     * Education is an int code whose meaning this class does not define; it is 0 when never set.
     */
    private int mEduction;
    private String mMajor;
    private String mWorkExperience;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDuty() {
        return mDuty;
    }

    public void setDuty(String duty) {
        mDuty = duty;
    }

    public int getEduction() {
        return mEduction;
    }

    public void setEduction(int eduction) {
        mEduction = eduction;
    }

    public String getMajor() {
        return mMajor;
    }

    public void setMajor(String major) {
        mMajor = major;
    }

    public String getWorkExperience() {
        return mWorkExperience;
    }

    public void setWorkExperience(String workExperience) {
        mWorkExperience = workExperience;
    }

    @Override
    public String toString() {
        // Null string fields print as "null" because string concatenation converts them.
        return "EnterpriseTeamBean{name=" + mName + ", duty=" + mDuty + ", eduction=" + mEduction
                + ", major=" + mMajor + ", workExperience=" + mWorkExperience + "}";
    }
}

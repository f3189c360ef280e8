/*
 * Groups small mutable event payload classes as static nested types, so each one can be created
 * without an Event instance. None of these classes sends or receives events; they only carry
 * values set through constructors or setters.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import android.os.Bundle;

import java.util.ArrayList;

public class Event {
    /**
     * Carries a result code and an optional Bundle. The no-argument constructor leaves the code at
     * 0 and the bundle null; the one-argument constructor also leaves the bundle null.
     */
    public static class ForResultEvent {
        private int mResultCode;
        private Bundle mBundle;

        public ForResultEvent() {
        }

        public ForResultEvent(int resultCode) {
            mResultCode = resultCode;
        }

        public ForResultEvent(int resultCode, Bundle bundle) {
            mResultCode = resultCode;
            mBundle = bundle;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public void setResultCode(int resultCode) {
            mResultCode = resultCode;
        }

        public Bundle getBundle() {
            return mBundle;
        }

        public void setBundle(Bundle bundle) {
            mBundle = bundle;
        }
    }

    /**
     * The four HelpTender event classes have the same shape, one edit flag that is false by
     * default. They are still distinct types, so an instance of one is never an instance of
     * another.
     */
    public static class HelpTenderProjectEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderRefinanceEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderTalentEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderTeamEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes by the caller show
     * through getQualificationList. The list is null until it is set.
     */
    public static class UpdateQualificationEvent {
        private ArrayList<String> qualificationList;

        public ArrayList<String> getQualificationList() {
            return qualificationList;
        }

        public void setQualificationList(ArrayList<String> qualificationList)
        {this.qualificationList=qualificationList;}
    }
}

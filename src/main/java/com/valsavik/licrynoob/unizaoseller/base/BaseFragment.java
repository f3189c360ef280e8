/*
 * Base for fragments that build their view only once. onCreateView inflates the layout and runs
 * the view, data and event hooks only when no root view exists yet, and it returns the same root
 * on later calls. mActivity is captured in onAttach, so it is set before any hook runs.
 */
package com.valsavik.licrynoob.unizaoseller.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements BaseView {
    protected Activity mActivity;
    protected LayoutInflater mInflater;
    protected View mRootView;

    protected abstract int getInflateViewId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        if (mRootView == null) {
            beforeInflateView();
            mRootView = inflater.inflate(getInflateViewId(), container, false);
            initView();
            initData();
            initEvent();
        } else {
            // 复用已创建的布局，先从原来的父布局中移除
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 在加载布局之前调用
     */
    protected void beforeInflateView() {
    }

    protected <T extends View> T byId(int viewId) {
        return (T) mRootView.findViewById(viewId);
    }
}

/*
 * Gives every screen a shared startup sequence. onCreate stores the context and helpers, registers
 * the activity with the ActivityUtil singleton and tints the status bar. It then runs the optional
 * hooks, inflates the subclass layout and calls the BaseView methods in order. onDestroy undoes
 * the registration.
 */
package com.valsavik.licrynoob.unizaoseller.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.global.MyApplication;
import com.valsavik.licrynoob.unizaoseller.util.ActivityUtil;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ActivityUtil mActivityUtil;
    protected MyApplication mApp;

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = MyApplication.getInstance();// 获取Application引用
        mActivityUtil = ActivityUtil.getInstance();// 获取ActivityUtil引用
        mActivityUtil.addActivity(this);

        mInflater = LayoutInflater.from(this);
        setSystemUi();
        initInstanceState(savedInstanceState);
        beforeSetContentView();
        // The layout must be set before initView, since byId only finds views in the inflated
        // content; beforeSetContentView is the last hook that runs before inflation.
        setContentView(getContentViewId());
        initView();
        initData();
        initEvent();
    }

    protected void setSystemUi(){
        // 5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 设置状态栏颜色
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorGray));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call made in onCreate.
        mActivityUtil.removeActivity(this);
    }
    protected void initInstanceState(Bundle savedInstanceState) {
    }

    /**
     * 在setContentView之前调用
     */
    protected void beforeSetContentView() {

    }

    /**
     * The cast is unchecked and takes whatever view type the caller assigns to. An id whose view
     * has a different type fails with ClassCastException at the call site.
     */
    protected <T extends View> T byId(int viewId) {
        return (T) findViewById(viewId);
    }
}

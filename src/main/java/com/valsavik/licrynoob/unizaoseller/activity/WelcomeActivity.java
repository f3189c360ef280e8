package com.valsavik.licrynoob.unizaoseller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

public class WelcomeActivity extends BaseActivity {

    private ImageView mCoverImageView;

    private AlphaAnimation mAnimation;

    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void beforeSetContentView() {
        //设置应用全屏使用，隐藏通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //判断MainActivity是否已经启动过，避免重复启动
        Activity mainActivity = mActivityUtil.getActivity(MainActivity.class);
        if (mainActivity != null && !mainActivity.isFinishing()) {
            finish();
        }

    }

    @Override
    public void initView() {
        mCoverImageView = byId(R.id.iv_activity_welcome_cover);
    }

    @Override
    public void initData() {
        //设置图片透明度渐变动画
        mAnimation = new AlphaAnimation(0.7f, 1.0f);
        mAnimation.setDuration(2000);
        mCoverImageView.startAnimation(mAnimation);

        //显示数据倒计时，用来跳转页面
        mTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mTimer.cancel();
                mTimer = null;

                if (MyVariable.sUserBean != null) {
                    //跳转至主界面
                    startActivity(new Intent(mContext, MainActivity.class));

                    //关闭本页面
                    finish();
                } else {
                    //跳转至登录页面
                    startActivity(new Intent(mContext, LoginActivity.class));

                    //关闭本页面
                    finish();
                }

            }
        };
        mTimer.start();

    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面关闭后不再跳转
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}

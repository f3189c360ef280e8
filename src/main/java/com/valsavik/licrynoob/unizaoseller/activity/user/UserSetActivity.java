/*
 * Settings screen for account options: it opens the user info, phone binding, password change,
 * feedback and report screens, and handles logout. initData fills the bound-phone label from
 * MyVariable.sUserBean. It runs again when the binding screen returns RESULT_OK for request code
 * 1. After confirmation, logout clears the shared user bean, the bitmap and the stored cookie,
 * then logs out of the Hyphenate chat client. On either success or error it closes MainActivity,
 * opens LoginActivity and finishes this screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.LoginActivity;
import com.valsavik.licrynoob.unizaoseller.activity.MainActivity;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;

public class UserSetActivity extends BaseActivity {
    private ImageView mBackImageView;
    private LinearLayout mInfoLinearLayout;
    private LinearLayout mBindPhoneLinearLayout;
    private TextView mBindPhoneTextView;
    private LinearLayout mRevisePasswordLinearLayout;
    private LinearLayout mCommitSuggestLinearLayout;
    private LinearLayout mReportLinearLayout;
    private TextView mLogoutTextView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_set;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_set_back);
        mInfoLinearLayout = byId(R.id.ll_activity_user_set_info);
        mBindPhoneLinearLayout = byId(R.id.ll_activity_user_set_bind_phone);
        mBindPhoneTextView = byId(R.id.tv_activity_user_set_bind_phone);
        mRevisePasswordLinearLayout = byId(R.id.ll_activity_user_set_revise_password);
        mCommitSuggestLinearLayout = byId(R.id.ll_activity_user_set_commit_suggest);
        mReportLinearLayout = byId(R.id.ll_activity_user_set_report);
        mLogoutTextView = byId(R.id.tv_activity_user_set_logout);
    }

    @Override
    public void initData() {
        // The label text comes from CommonUtil.setNoNullStr with "未绑定" as the fallback argument;
        // sUserBean is dereferenced directly, so it must be non-null when this runs.
        mBindPhoneTextView.setText(CommonUtil.setNoNullStr(MyVariable.sUserBean.getPhone(),"未绑定"));
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserInfoActivity.class));
            }
        });

        mBindPhoneLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 matches the only case in onActivityResult, which refreshes the
                // phone label after a successful bind.
                startActivityForResult(new Intent(mContext, UserBindActivity.class), 1);
            }
        });

        mRevisePasswordLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserPasswordActivity.class));
            }
        });

        mCommitSuggestLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback and reporting share UserCommitActivity; only the title and hint
                // arguments differ.
                UserCommitActivity.startThis(mContext, "意见反馈", null, "请简要描述您的意见或建议");
            }
        });

        mReportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCommitActivity.startThis(mContext, "举报", null, "请填写您的举报信息");
            }
        });

        mLogoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showPNDialog(mContext, "确定退出登录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local user state and the cookie are cleared before the chat logout, so
                        // the app is signed out locally however that call ends.
                        MyVariable.sUserBean=null;
                        MyVariable.sUserBitmap=null;
                        SPUtil.remove(MyConstant.USER_COOKIE);
                        DialogUtil.showProgressDialog(mContext, "退出登录中");
                        // The callback's UI work is posted with runOnUiThread because it dismisses
                        // dialogs and starts and finishes activities.
                        EMClient.getInstance().logout(true, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.hideProgressDialog();
                                        // MainActivity is closed through mActivityUtil before
                                        // LoginActivity opens, so the login screen is not stacked
                                        // above the old main screen.
                                        mActivityUtil.finishActivity(MainActivity.class);
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                        finish();
                                    }
                                });
                            }

                            // Delegates to onSuccess, so a failed chat logout still leads to the
                            // login page.
                            @Override
                            public void onError(int code, String error) {
                                //本地用户已清除，聊天退出失败也回到登录页
                                onSuccess();
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 triggers a refresh; any other request code falls
        // through the switch without effect.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    initData();
            }
        }
    }
}

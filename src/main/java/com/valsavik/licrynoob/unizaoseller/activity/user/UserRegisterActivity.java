/*
 * Registers a new account from a phone number, a verification code and a password. initView binds
 * the views, initData builds a 30-second countdown, and initEvent attaches the click handlers. The
 * send-code handler checks the phone, starts the countdown and posts the phone to the send-code
 * endpoint. The register handler checks all three fields and posts them to the register endpoint.
 * Both requests go through the shared MyVariable.sRequestQueue with parameters passed through
 * ApiUtil.encryptParams, and each JSON reply's numeric "code" field is mapped to a toast. The
 * countdown must exist before the send-code click starts it, and onDestroy cancels it.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {

    /**
     * Whether the password field currently shows plain text; each click on the eye icon flips it,
     * so the next click does the opposite.
     */
    private boolean mIsShowPassword = false;
    private String TAG = "UserRegisterActivity";
    private ImageView mBackImageView;
    private EditText mPhoneEditText;
    private EditText mCodeEditText;
    private TextView mSendCodeTextView;
    private EditText mPasswordEditText;
    private ImageView mPasswordShowIv;
    private TextView mRegisterNowTextView;
    /**
     * Created in initData and started by the send-code click; cancelled in onDestroy so its
     * callbacks stop touching the views once the screen is gone.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_register;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_register_back);
        mPhoneEditText = byId(R.id.et_activity_user_register_phone);
        mCodeEditText = byId(R.id.et_activity_user_register_code);
        mSendCodeTextView = byId(R.id.tv_activity_user_register_send_code);
        mPasswordEditText = byId(R.id.et_activity_user_register_password);
        mPasswordShowIv = byId(R.id.iv_activity_user_register_password_show);
        mRegisterNowTextView = byId(R.id.tv_activity_user_register_register_now);
    }

    @Override
    public void initData() {
        // 30 000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds;
        // integer division turns 29 400 ms left into "29 秒".
        mTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is reset on every tick rather than once, so the button stays
                // disabled for the whole countdown; onFinish re-enables it and restores the
                // original label.
                mSendCodeTextView.setClickable(false);
                mSendCodeTextView.setText((millisUntilFinished / 1000) + " 秒");
            }

            @Override
            public void onFinish() {
                mSendCodeTextView.setClickable(true);
                mSendCodeTextView.setText(R.string.send_vertify_code);
            }
        };
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mPhoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr))
                    ToastUtil.showShort("请输入手机号码");
                else if (!CommonUtil.isPhone(phoneStr)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                } else {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for 30 seconds even if sending fails; both response listeners hide the
                    // progress dialog.
                    mTimer.start();
                    DialogUtil.showProgressDialog(mContext, "发送验证码中");
                    sendCode(phoneStr);
                }
            }
        });

        mPasswordShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the text is currently shown, mask it and show the closed icon; otherwise
                // reveal it and show the open icon.
                if (mIsShowPassword) {
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordShowIv.setImageResource(R.drawable.close_gray);
                } else {
                    mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordShowIv.setImageResource(R.drawable.open_red);
                }
                mIsShowPassword = !mIsShowPassword;
                // Puts the caret after the last character, so typing continues at the end after
                // the toggle.
                mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
            }
        });

        mRegisterNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mPhoneEditText.getText().toString().trim();
                String codeStr = mCodeEditText.getText().toString().trim();
                // The password is trimmed, so leading and trailing spaces never count toward the
                // length check and are never sent.
                String passwordStr = mPasswordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr))
                    ToastUtil.showShort("请输入手机号码");
                else if (!CommonUtil.isPhone(phoneStr))
                    ToastUtil.showShort("请输入正确的手机号码");
                else if (TextUtils.isEmpty(codeStr))
                    ToastUtil.showShort("请输入验证码");
                else if (TextUtils.isEmpty(passwordStr))
                    ToastUtil.showShort("请输入密码");
                else if (passwordStr.length() < 6 || passwordStr.length() > 16)
                    ToastUtil.showShort("密码必须在6-16位之间");
                else if (!CommonUtil.isPassword(passwordStr))
                    ToastUtil.showShort("密码必须是字母数字和特殊符号");
                else {
                    DialogUtil.showProgressDialog(mContext, "正在注册");
                    register(phoneStr, codeStr, passwordStr);
                }
            }
        });
    }

    /**
     * Posts the phone number to the send-code endpoint; the parameter is final so the anonymous
     * getParams can read it when the request body is built.
     */
    private void sendCode(final String phoneStr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SEND_CODE_1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reply codes are 0 sent, 1 failed and 2 phone already registered; any other
                    // value gets a generic error. A missing or non-numeric "code" throws
                    // JSONException, which is caught below.
                    int code = jsonObject.getInt("code");
                    if (code == 0)
                        ToastUtil.showShort("发送成功");
                    else if (code == 1)
                        ToastUtil.showShort("发送失败");
                    else if (code == 2)
                        ToastUtil.showShort("该手机已注册");
                    else
                        ToastUtil.showShort("请求结果出错");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // CommonUtil.isNet separates "no connection" from any other request failure in the
                // toast text.
                if (!CommonUtil.isNet())
                    ToastUtil.showShort("网络未连接");
                else
                    ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phoneStr);
                // The plain map is passed through ApiUtil.encryptParams, and the result becomes
                // the form body.
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Posts phone, password and code to the register endpoint; only reply code 0 closes the
     * screen.
     */
    public void register(final String phone, final String code, final String password) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local int shadows the verification-code parameter inside the listener;
                    // that parameter is read only in getParams below.
                    int code = jsonObject.getInt("code");
                    // Codes are 0 success (closes the screen), 1 failure, 2 already registered, 3
                    // no code requested yet, 4 wrong code and 5 code expired.
                    if (code == 0) {
                        ToastUtil.showShort("注册成功");
                        finish();
                    } else if (code == 1)
                        ToastUtil.showShort("注册失败");
                    else if (code == 2)
                        ToastUtil.showShort("该手机已注册");
                    else if (code == 3)
                        ToastUtil.showShort("请点击获取验证码");
                    else if (code == 4)
                        ToastUtil.showShort("验证码错误");
                    else if (code == 5)
                        ToastUtil.showShort("验证码已过期");
                    else
                        ToastUtil.showShort("请求结果出错");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet())
                    ToastUtil.showShort("网络未连接");
                else
                    ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                map.put("user_password", password);
                map.put("code", code);

                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer update a destroyed view.
        mTimer.cancel();
    }
}

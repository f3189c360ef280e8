/*
 * Lets the signed-in user rebind their account to a new phone number in two steps. The send-code
 * button validates the number, starts a 30-second countdown and posts the number to the code
 * endpoint. The bind button then validates the number and the code and posts both with the user
 * id. Both requests go onto the shared MyVariable.sRequestQueue, and their Volley listeners hide
 * the progress dialog and map the server's numeric "code" field to a toast. A successful bind
 * updates and stores the cached user, returns RESULT_OK and closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新绑定手机
 */

public class UserBindActivity extends BaseActivity {

    private ImageView mBackImageView;
    private EditText mPhoneEditText;
    private EditText mCodeEditText;
    private TextView mSendCodeTextView;
    private TextView mBindTextView;

    /**
     * Built once in initData and started by each accepted send-code click; its callbacks disable
     * and relabel the send-code button, and onDestroy cancels it.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_bind;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_bind_back);
        mPhoneEditText = byId(R.id.et_activity_user_bind_phone);
        mCodeEditText = byId(R.id.et_activity_user_bind_code);
        mSendCodeTextView = byId(R.id.tv_activity_user_bind_send_code);
        mBindTextView = byId(R.id.tv_activity_user_bind);
    }

    @Override
    public void initData() {
        //自定义倒计时事件
        mTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Turning clicks off on each tick stops the button from asking for another code
                // while the countdown runs.
                mSendCodeTextView.setClickable(false);
                mSendCodeTextView.setText((millisUntilFinished / 1000) + " 秒");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and puts back its original label once the 30 seconds have
                // passed.
                mSendCodeTextView.setClickable(true);
                mSendCodeTextView.setText(R.string.forget_send_code);
            }
        };
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through a confirm dialog; only the positive button finishes the
                // activity, and the negative one just closes the dialog.
                DialogUtil.showPNDialog(mContext, "尚未绑定新号码，确定退出？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

        mSendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces don't fail the empty or format checks; the checks
                // run in order, and the first one that fails shows its toast and stops.
                String phone = mPhoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("手机不能为空");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("手机格式不正确");
                } else {
                    //开始倒计时
                    mTimer.start();

                    // The dialog opened here is closed by whichever of sendCode's two listeners
                    // runs.
                    DialogUtil.showProgressDialog(mContext, "发送验证码中");
                    sendCode(phone);
                }
            }
        });

        mBindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = mPhoneEditText.getText().toString().trim();
                String code = mCodeEditText.getText().toString().trim();
                // Same phone checks as the send-code button, plus a non-empty code; a request is
                // sent only when all of them pass.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("手机不能为空");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("手机格式不正确");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("验证码为空");
                } else {
                    DialogUtil.showProgressDialog(mContext, "绑定手机中");
                    bindPhone(phone, code);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void sendCode(final String phone) {
        // Posts the phone to the code endpoint; the body must be JSON with an integer "code": 0
        // means sent, 1 failed, 2 the number is already registered, and any other value gives a
        // generic error.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SEND_CODE_1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("发送成功");
                    } else if (code == 1) {
                        ToastUtil.showShort("发送失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("该手机已注册");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that isn't JSON, or that lacks an integer "code", ends up here.
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // Volley errors are split by CommonUtil.isNet, so the user sees whether the device
                // is offline or the request failed for another reason.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body; the raw map goes through
                // ApiUtil.encryptParams, and the map that call returns is what gets sent.
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(final String phone, final String code) {
        // Server codes: 0 bound, 1 failed, 2 number taken, 3 no code requested yet, 4 wrong code,
        // 5 code older than 15 minutes, 6 other reason; any other value gets a generic toast.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.BIND_PHONE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local hides the verification-code parameter only inside onResponse;
                    // getParams belongs to a different anonymous class and still reads the
                    // parameter.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("绑定成功");

                        // The cached user is updated first, so the Base64 copy stored under
                        // USER_COOKIE holds the new number before the caller gets RESULT_OK.
                        MyVariable.sUserBean.setPhone(phone);
                        SPUtil.put(MyConstant.USER_COOKIE, CommonUtil.objectToBase64(MyVariable.sUserBean));
                        setResult(RESULT_OK);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("操作失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("该手机已注册");
                    } else if (code == 3) {
                        ToastUtil.showShort("请点击获取验证码");
                    } else if (code == 4) {
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 5) {
                        ToastUtil.showShort("超过15分钟有效期");
                    } else if (code == 6) {
                        ToastUtil.showShort("其他原因");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is read from the in-memory user when the body is built, so sUserBean
                // must still be set while the request is pending.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("user_phone", phone);
                map.put("code", code);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps pending ticks from touching the button after the activity is destroyed.
        mTimer.cancel();
    }

}

/*
 * Lets the signed-in user change the password. Three fields are checked locally, then
 * revisePassword posts the old and new passwords with the user id. A code-0 reply logs the user
 * out by clearing the global user, the cached avatar and the stored cookie, then opens the login
 * screen and closes this one. Leaving through the back icon first asks for confirmation.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.valsavik.licrynoob.unizaoseller.activity.LoginActivity;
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

public class UserPasswordActivity extends BaseActivity {
    private ImageView mBackImageView;
    private EditText mOldEditText;
    private EditText mNew1EditText;
    private EditText mNew2EditText;
    private TextView mReviseTextView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_password;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_password_back);
        mOldEditText = byId(R.id.et_activity_user_password_old);
        mNew1EditText = byId(R.id.et_activity_user_password_new_1);
        mNew2EditText = byId(R.id.et_activity_user_password_new_2);
        mReviseTextView = byId(R.id.tv_activity_user_password_revise);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button closes the screen; the negative listener is empty, so the
                // user stays on the form.
                DialogUtil.showPNDialog(mContext,
                        "尚未修改密码，确认退出？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
            }
        });
        mReviseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are trimmed, so surrounding spaces are neither sent nor counted
                // when the values are compared.
                String strOld = mOldEditText.getText().toString().trim();
                String strNew1 = mNew1EditText.getText().toString().trim();
                String strNew2 = mNew2EditText.getText().toString().trim();
                // The checks run in order: any empty field, then mismatched confirmations, then a
                // new password equal to the old one. For example, old "abc" with new "abc" entered
                // twice passes the first two checks and stops at the third.
                if ((TextUtils.isEmpty(strOld)) || (TextUtils.isEmpty(strNew1)) || (TextUtils.isEmpty(strNew2))) {
                    ToastUtil.showShort("不能有空选项");
                } else if (!strNew1.equals(strNew2)) {
                    ToastUtil.showShort("两次新密码不一致");
                } else if (strOld.equals(strNew1)) {
                    ToastUtil.showShort("新旧密码不能相同");
                } else {
                    // The progress dialog shown here is hidden by both the success and the error
                    // callback.
                    DialogUtil.showProgressDialog(mContext, "修改密码中");
                    revisePassword(strOld, strNew1);
                }
            }
        });
    }

    private void revisePassword(final String strOld, final String strNew) {
        final String url = ApiUtil.URL + ApiUtil.REVISE_PASSWORD;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 0 ends the session. Codes 1 to 3 get their own messages and any
                    // other code a generic one, and all of them leave the user on this screen.
                    if (code == 0) {
                        ToastUtil.showShort("修改成功，请重新登录");
                        MyVariable.sUserBean = null;
                        MyVariable.sUserBitmap = null;
                        // Clearing both the in-memory user and the stored cookie leaves no session
                        // data before LoginActivity opens.
                        SPUtil.remove(MyConstant.USER_COOKIE);
                        startActivity(new Intent(mContext, LoginActivity.class));
                        // Finishing removes this screen, so pressing back from the login screen
                        // does not return to it.
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("操作失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("原密码不对");
                    } else if (code == 3) {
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
                // Connectivity decides between the no-network message and the generic
                // network-error message.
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
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("old_pass", strOld);
                map.put("new_pass", strNew);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}

/*
 * Offers a single apply button that asks the server for the current user's certification record
 * and opens the registration or payment screen matching its progress. The reply's checked field
 * picks the stage, and user_type picks among the company (1), personal (2) and mall (3) screens.
 * Stages 1 and 2 launch ApplyMemberPayActivity with the extras that activity reads. This screen
 * never calls finish, so it stays beneath whatever it opens.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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

/**
 * 申请会员提示界面
 */
public class ApplyMemberPromptActivity extends BaseActivity {
    private TextView mApplyMemberTv;
    private String TAG = "ApplyMemberPrompt";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_member_prompt;
    }

    @Override
    public void initView() {
        mApplyMemberTv = byId(R.id.tv_activity_apply_member_prompt_apply);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mApplyMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a fresh request, and nothing is kept from an earlier reply.
                getUserRengzhenDetail();
            }
        });
    }

    public void getUserRengzhenDetail() {
        // Routing by checked is: 0 to the registration index, 1 or 2 to payment, 3 to the
        // first-step form, 4 to the second-step form and 5 to review. A checked value outside 0 to
        // 5, or a non-zero code, opens nothing and shows no message.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_USER_RENZHENG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        int checked = data.getInt("checked");
                        if (checked == 0) { // 经销商还未认证，跳转到认证首页
                            startActivity(new Intent(mContext, RegisterIndexActivity.class));
                        } else if (checked == 1 || checked == 2) { // 付款查看费用
                            // Only types 1 and 2 open the payment screen, and type 3 opens nothing
                            // at this stage. orderid and pmoney become the orderNum and orderPrice
                            // extras, whose keys must match what ApplyMemberPayActivity reads.
                            int memberType = data.getInt("user_type");
                            if (memberType == 1 || memberType == 2) { // 企业个人
                                String orderNum = data.getString("orderid");
                                double orderPrice = data.getDouble("pmoney");
                                Intent intent = new Intent(mContext, ApplyMemberPayActivity.class);
                                intent.putExtra("memberType", memberType);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("orderPrice", orderPrice);
                                startActivity(intent);
                            }
                        } else if (checked == 3) { // 第一步信息
                            int memberType = data.getInt("user_type");
                            if (memberType == 1) { // 企业
                                startActivity(new Intent(mContext, ApplyCompanyMemberFirstActivity.class));
                            } else if (memberType == 2) { // 个人
                                startActivity(new Intent(mContext, ApplyPersonalMemberFirstActivity.class));
                            } else if (memberType == 3) { // 商城
                                startActivity(new Intent(mContext, ApplyMallMemberActivity.class));
                            }
                        } else if (checked == 4) { // 第二部信息
                            // Type 3 has no branch here, so it opens nothing.
                            int memberType = data.getInt("user_type");
                            if (memberType == 1) {
                                startActivity(new Intent(mContext, ApplyCompanyMemberSecondActivity.class));
                            } else if (memberType == 2) {
                                startActivity(new Intent(mContext, ApplyPersonalMemberSecondActivity.class));
                            }
                        } else if (checked == 5) {
                            // Type 3 goes to review without order fields. Every other type,
                            // including unexpected values, needs orderid and pmoney in the reply;
                            // otherwise getString or getDouble throws and nothing opens.
                            int memberType = data.getInt("user_type");
                            if (memberType == 3) {
                                Intent intent = new Intent(mContext, MemberReviewActivity.class);
                                intent.putExtra("from", 1); // 1代表从Applymemberpromt页面过来的
                                intent.putExtra("memberType", memberType);
                                startActivity(intent);
                            } else {
                                String orderNum = data.getString("orderid");
                                double orderPrice = data.getDouble("pmoney");
                                Intent intent = new Intent(mContext, MemberReviewActivity.class);
                                intent.putExtra("from", 1); // 1代表从Applymemberpromt页面过来的
                                intent.putExtra("memberType", memberType);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("orderPrice", orderPrice);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Missing fields and malformed JSON both end here: the error is only logged
                    // and no screen opens.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The connectivity check picks the message, separating a missing network from any
                // other error.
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
                // Logs the plain parameters before they pass through ApiUtil.encryptParams.
                Log.e(TAG, map + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}

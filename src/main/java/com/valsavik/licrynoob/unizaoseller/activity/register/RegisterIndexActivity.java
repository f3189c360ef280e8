/*
 * Shows three membership application options and, when one is tapped, posts the user id and chosen
 * member type to the registration step-one endpoint. On a success code it opens the next screen
 * for that type and closes itself. Personal (2) and company (1) applications carry the returned
 * order number and price to the payment screen. Mall (3) applications go straight to the
 * mall-member form. Network and parse failures only show a toast and leave this screen open.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

public class RegisterIndexActivity extends BaseActivity {

    /**
     * Log tag for both the raw response body and the request parameters (logged before
     * encryption).
     */
    private String TAG = "RegisterIndexActivity";
    private LinearLayout mBackLinearLayout;

    private TextView mApplyPerMemberTv;
    private TextView mApplyComMemberTv;
    private TextView mApplyMallMemberTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register_index;
    }

    @Override
    public void initView() {
        // Four views are bound here: the shared top-bar back button and the three apply buttons
        // that initEvent wires up.
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mApplyPerMemberTv = byId(R.id.tv_activity_register_index_apply_personal_member);
        mApplyComMemberTv = byId(R.id.tv_activity_regsiter_index_apply_company_member);
        mApplyMallMemberTv = byId(R.id.tv_layout_mall_member_identify_apply);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each apply button calls the same request with its own type code. That code is sent as
        // user_type and also chooses which screen opens on success.
        mApplyPerMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRengzhenType(2);//2個人
            }
        });

        mApplyComMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRengzhenType(1);//1公司
            }
        });

        mApplyMallMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRengzhenType(3);//3商城
            }
        });

    }

    /**
     * Builds a form POST and queues it on the shared Volley queue, then returns at once; the
     * outcome arrives later in one of the two listeners. memberType is final so the anonymous
     * listener and getParams can read it.
     */
    public void selectRengzhenType(final int memberType) {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApiUtil.URL + ApiUtil.REN_ZHENG_STEP1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e(TAG,s);
                        // Hidden before parsing so the dialog goes away whether the JSON parses or
                        // not.
                        DialogUtil.hideProgressDialog();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // code 0 is success and code 1 shows a failure toast. Any other code
                            // falls through with no message and no navigation.
                            if(code == 0){
                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                // Types 2 and 1 follow the same path: read order_unid and
                                // order_price from data, then hand them to ApplyMemberPayActivity
                                // with the type. finish() removes this screen so back does not
                                // return here. For example, type 1 with order_price 99.0 opens the
                                // pay screen with orderPrice 99.0. A success for a type other than
                                // 1, 2 or 3 opens nothing.
                                if(memberType == 2) {
                                    String orderNum = dataJSONObject.getString("order_unid");
                                    double orderPrice =  dataJSONObject.getDouble("order_price");

                                    Intent intent = new Intent(RegisterIndexActivity.this, ApplyMemberPayActivity.class);
                                    intent.putExtra("memberType",memberType); //个人
                                    intent.putExtra("orderNum",orderNum);
                                    intent.putExtra("orderPrice",orderPrice);

                                    startActivity(intent);
                                    finish();
                                }else if(memberType == 1){
                                    String orderNum = dataJSONObject.getString("order_unid");
                                    double orderPrice =  dataJSONObject.getDouble("order_price");

                                    Intent intent = new Intent(RegisterIndexActivity.this, ApplyMemberPayActivity.class);
                                    intent.putExtra("memberType",memberType);
                                    intent.putExtra("orderNum",orderNum);
                                    intent.putExtra("orderPrice",orderPrice);
                                    startActivity(intent);
                                    finish();
                                }else if(memberType == 3){
                                    Intent intent = new Intent(RegisterIndexActivity.this, ApplyMallMemberActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }else if(code == 1){
                                ToastUtil.showShort("选择会员失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.hideProgressDialog();
                        // Connectivity is checked only after a failure, to tell "not connected"
                        // apart from any other request error.
                        if(!CommonUtil.isNet()){
                            ToastUtil.showShort("网络未连接");
                        }else{
                            ToastUtil.showShort("网络出错");
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("user_id", MyVariable.sUserBean.getId()+"");
                map.put("user_type",memberType+"");

                Log.e(TAG,map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

}

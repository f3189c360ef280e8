/*
 * Shows the membership fee order passed in by the caller and lets the user pay it either through
 * Alipay or by choosing offline payment. initData reads the member type, order number and price
 * from the launching Intent. The click handlers set up in initEvent keep mPayType and mIsAgree in
 * step with the selection icons. The pay button sends one of two POST requests through the shared
 * Volley queue. The Alipay path first fetches a signed order string, runs the SDK on a worker
 * thread and gets the result back on the main thread through mHandler. On success either path
 * opens the first application step for company or personal members and finishes this screen, while
 * the top-bar action asks the server to reset the chosen type and returns to the registration
 * index.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.ZhifubaoPayResultBean;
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
 * 申请会员费用缴纳
 */
public class ApplyMemberPayActivity extends BaseActivity {
    /**
     * Message code that the pay thread sets as msg.what so that mHandler can recognise the Alipay
     * result; mHandler handles no other code.
     */
    private static final int ZHIFUBAO_SDK_PAY_FLAG = 1;
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mTopBarOperateTv;
    private ImageView mMemberTypeImageView;
    private TextView mMemberTypeTv;
    private TextView mOrderNumTv;
    private TextView mPayMoneyTv;
    private LinearLayout mZhifubaoPayll; // 支付宝支付
    private ImageView mZhifubaoSelectIv; // 支付宝支付选择图片
    private LinearLayout mOfflinePayll; // 线下支付
    private ImageView mOfflineSelectIv; // 线下支付选择图片
    private ImageView mAgreementIv; // 是否同意有意招用户协议
    private TextView mUserAgreementTv; // 有意招用户协议文字
    private TextView mPayNowTextView;
    /**
     * Starts true, so the first tap on the agreement icon clears it and shows the gray icon; the
     * pay button refuses to proceed while it is false.
     */
    private boolean mIsAgree = true;
    /**
     * 1 means company and 2 means personal membership, as initData and both success paths read it.
     * initData overwrites this default with the Intent extra, which falls back to 0 when the extra
     * is absent.
     */
    private int mMemberType = 1; // 会员类型
    private String mOrderNum; // 订单编号
    private double mOrderPrice; // 订单价格
    /**
     * 0 selects Alipay and 1 selects offline payment; the pay button dispatches on this value and
     * setCurrentPayStyle highlights the matching icon.
     */
    private int mPayType = 0; // 选择的支付方式
    private String TAG = "ApplyMemberPayActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_member_pay;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));
        mTopBarOperateTv = byId(R.id.tv_layout_register_top_bar_operate);
        mTopBarOperateTv.setText(getResources().getString(R.string.modify_authentication_type));
        mMemberTypeImageView = byId(R.id.iv_activity_apply_member_pay_member_type);
        mMemberTypeTv = byId(R.id.tv_activity_apply_member_member_type);
        mOrderNumTv = byId(R.id.tv_activity_apply_member_pay_order_num);
        mPayMoneyTv = byId(R.id.tv_activity_apply_member_pay_money);
        mZhifubaoPayll = byId(R.id.ll_layout_member_pay_method_zhifubao);
        mZhifubaoSelectIv = byId(R.id.iv_layout_member_pay_method_select_zhifubao);
        mOfflinePayll = byId(R.id.ll_layout_member_pay_method_offline);
        mOfflineSelectIv = byId(R.id.iv_layout_member_pay_method_select_offline);
        mAgreementIv = byId(R.id.iv_activity_apply_member_pay_agreement_select);
        mUserAgreementTv = byId(R.id.tv_activity_apply_member_pay_user_aggrement);
        mPayNowTextView = byId(R.id.tv_activity_apply_member_pay_pay_now);
    }

    @Override
    public void initData() {
        // A missing memberType extra yields 0, which matches neither branch below, so the icon and
        // label keep whatever the layout defines.
        mMemberType = getIntent().getIntExtra("memberType", 0);
        mOrderNum = getIntent().getStringExtra("orderNum");
        mOrderPrice = getIntent().getDoubleExtra("orderPrice", 0.0);
        if (mMemberType == 2) {
            mMemberTypeImageView.setImageResource(R.drawable.personal);
            mMemberTypeTv.setText(getResources().getString(R.string.personal_member));
        } else if (mMemberType == 1) {
            mMemberTypeImageView.setImageResource(R.drawable.company);
            mMemberTypeTv.setText(getResources().getString(R.string.company_member));
        }
        mOrderNumTv.setText(mOrderNum);
        // Concatenation uses Java's default double formatting, so a price of 100 shows as "100.0"
        // rather than as a formatted currency amount.
        mPayMoneyTv.setText(mOrderPrice + "");

        // Highlights the initial choice, Alipay (0); the offline icon is not touched here.
        setCurrentPayStyle(mPayType);
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTopBarOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMemberType();
            }
        });

        mZhifubaoPayll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 0;
                // Resetting both icons before highlighting the chosen one leaves exactly one
                // option shown as selected.
                setDefaultPayStyle();
                setCurrentPayStyle(mPayType);
            }
        });

        mOfflinePayll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 1;
                setDefaultPayStyle();
                setCurrentPayStyle(mPayType);
            }
        });

        mAgreementIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the icon between red (agreed) and gray.
                mIsAgree = !mIsAgree;
                if (mIsAgree) {
                    mAgreementIv.setImageResource(R.drawable.select_red);
                } else {
                    mAgreementIv.setImageResource(R.drawable.select_gray);
                }
            }
        });

        mUserAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserAgreementActivity.class));
            }
        });

        mPayNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is checked first. Once it is given, mPayType decides between fetching
                // an Alipay signature and sending the offline request, and any other mPayType
                // value does nothing.
                if (!mIsAgree) {
                    ToastUtil.showShort("请同意有意招用户协议");
                }  else if (mPayType == 0) {
                    zhifubaoGetSign();
                } else if (mPayType == 1) {
                    offlinePay();
                }
            }
        });
    }

    /**
     * 所有的支付方式的图片恢复默认的样式
     */
    public void setDefaultPayStyle() {
        // Must run before setCurrentPayStyle, which only paints the chosen icon red and never
        // clears the other one.
        mZhifubaoSelectIv.setImageResource(R.drawable.pay_select_gray);
        mOfflineSelectIv.setImageResource(R.drawable.pay_select_gray);
    }

    /**
     * 选中当前支付方式
     * @param payType 支付方式类型
     */
    public void setCurrentPayStyle(int payType) {
        // Values other than 0 and 1 change nothing.
        switch (payType) {
            case 0:
                mZhifubaoSelectIv.setImageResource(R.drawable.pay_select_red);
                break;
            case 1:
                mOfflineSelectIv.setImageResource(R.drawable.pay_select_red);
                break;
        }
    }

    /**
     * Asks the server to sign the order identified by mOrderNum for the current user. When the
     * JSON reply has code 0, its data string is the order info handed to zhifubaoPay; any other
     * code only shows a toast.
     */
    public void zhifubaoGetSign() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.ZHIFUBAO_GET_SIGN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(ApplyMemberPayActivity.this.TAG, response);
                // Hidden before parsing, so the dialog is dismissed even when the reply is not
                // valid JSON.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        String data = res.getString("data");
                        zhifubaoPay(data);
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    // Malformed replies are only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                // The connectivity check picks the message, separating a missing network from any
                // other request failure.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap();
                // user_id comes from the global user bean, so that bean must be set before Volley
                // builds the body or getId() throws. The map goes through ApiUtil.encryptParams
                // before it is sent.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("order_unid", mOrderNum);
                return ApiUtil.encryptParams(map);
            }
        };
        // The request runs asynchronously on the shared queue, and Volley delivers both listeners'
        // callbacks on the main thread.
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo 服务器端请求的用于支付宝sdk需要的签名字符串
     */
    private void zhifubaoPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on this separate
                // thread rather than the UI thread.
                PayTask alipay = new PayTask(ApplyMemberPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = ZHIFUBAO_SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to the main thread, where the handler can start
                // activities and show toasts.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付回调
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZHIFUBAO_SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResultBean payResult = new ZhifubaoPayResultBean((Map<String, String>) msg.obj);
                    // The bean wraps the raw SDK map. Only resultStatus decides success below, and
                    // resultInfo is only logged.
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    Log.e(TAG, resultInfo.toString());

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showShort("支付成功");
                        // On success, member type 2 goes to the personal first step and type 1 to
                        // the company first step. This screen then finishes even when the type
                        // matches neither.
                        if (mMemberType == 2) {
                            startActivity(new Intent(mContext, ApplyPersonalMemberFirstActivity.class));
                        } else if (mMemberType == 1) {
                            startActivity(new Intent(mContext, ApplyCompanyMemberFirstActivity.class));
                        }
                        finish();
                    } else {
                        // Any status other than 9000 lands here and leaves the user on this screen
                        // to try again.
                        ToastUtil.showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Records the offline payment choice for order mOrderNum, sending the same user_id and
     * order_unid as the Alipay signature request but to REN_ZHENG_STEP2. Code 0 moves straight to
     * the first application step, and code 1 means the server reported no such order.
     */
    public void offlinePay() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REN_ZHENG_STEP2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // This screen finishes only when the type is 1 or 2; with any other type
                        // it stays open.
                        if (mMemberType == 1) {
                            startActivity(new Intent(mContext, ApplyCompanyMemberFirstActivity.class));
                            finish();
                        } else if (mMemberType == 2) {
                            startActivity(new Intent(mContext, ApplyPersonalMemberFirstActivity.class));
                            finish();
                        }
                    } else if (code == 1) {
                        ToastUtil.showShort("订单不存在");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网路错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("order_unid", mOrderNum);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 修改认证类型，返回到注册首页
     */
    public void modifyMemberType() {
        // Only user_id is sent, with no order number. On code 0 the user returns to
        // RegisterIndexActivity and this screen closes, while code 1 keeps the user here with a
        // failure message.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.CHOOSE_BACK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("返回认证成功");
                        startActivity(new Intent(mContext, RegisterIndexActivity.class));
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("返回认证失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}

/*
 * Shows the full details of one tender, fetched from the server by its id. initData reads the id
 * from the fragment arguments and starts a POST request through the shared Volley queue. The
 * success listener parses the JSON reply and fills the text views. The project name, the company
 * row and the achievement row depend on whether the tender is a quick tender. The
 * other-requirements text is kept in a field so a later tap on its row can open it in
 * TenderContentActivity.
 */
package com.valsavik.licrynoob.unizaoseller.fragment.tender;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderContentActivity;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenderProjectFragment extends BaseFragment {
    //品目
    private TextView mCategoryTextView;
    //排序
    private TextView mSortTextView;
    //采购企业
    private LinearLayout mCompanyLinearLayout;
    //采购企业
    private TextView mCompanyTextView;
    /**
     * Shown and hidden together with mCompanyLinearLayout, so the row and this view always share
     * one visibility.
     */
    private View mCompanyView;
    //项目名称
    private TextView mNameTextView;
    //联系人
    private TextView mContactTextView;
    //总预算
    private TextView mBudgetTextView;
    //所在地区
    private TextView mAddressTextView;
    //报名截至时间
    private TextView mTimeTextView;
    //资质要求
    private TextView mSeniorityTextView;
    //建造师
    private TextView mArchitectTextView;
    //业绩要求
    private LinearLayout mAchievementLinearLayout;
    //业绩要求
    private TextView mAchievementTextView;
    /**
     * Toggled together with mAchievementLinearLayout in both branches of the response handler.
     */
    private View mAchievementView;
    //合同模板
    private TextView mContractTextView;
    //其他要求
    private LinearLayout mOtherLinearLayout;
    //付款模式
    private TextView mPayTextView;
    //履约保证金
    private TextView mGuaranteeTextView;
    //保密协议
    private TextView mAgreementTextView;
    //保证金提交时间
    private TextView mEnrollTextView;
    //线上线下(标书获取方式)
    private TextView mTenderTextView;

    /**
     * Id of the tender to load; it is sent as bid_id. A missing argument key reads as 0.
     */
    private long mTenderItemId;
    /**
     * Stays null until a successful response sets it from bid_other_require; the
     * other-requirements row opens nothing while it is null or empty.
     */
    private String mOtherContent;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender_project;
    }

    @Override
    public void initView() {
        mCategoryTextView = byId(R.id.tv_fragment_tender_project_category);
        mSortTextView = byId(R.id.tv_fragment_tender_project_sort);
        mCompanyLinearLayout = byId(R.id.ll_fragment_tender_project_company);
        mCompanyTextView = byId(R.id.tv_fragment_tender_project_company);
        mCompanyView = byId(R.id.v_fragment_tender_project_company);
        mNameTextView = byId(R.id.tv_fragment_tender_project_name);
        mContactTextView = byId(R.id.tv_fragment_tender_project_contact);
        mBudgetTextView = byId(R.id.tv_fragment_tender_project_budget);
        mAddressTextView = byId(R.id.tv_fragment_tender_project_address);
        mTimeTextView = byId(R.id.tv_fragment_tender_project_time);
        mSeniorityTextView = byId(R.id.tv_fragment_tender_project_seniority);
        mArchitectTextView = byId(R.id.tv_fragment_tender_project_architect);
        mAchievementLinearLayout = byId(R.id.ll_fragment_tender_project_achievement);
        mAchievementTextView = byId(R.id.tv_fragment_tender_project_achievement);
        mAchievementView = byId(R.id.v_fragment_tender_project_achievement);
        mContractTextView = byId(R.id.tv_fragment_tender_project_contract);
        mOtherLinearLayout = byId(R.id.ll_fragment_tender_project_other);
        mPayTextView = byId(R.id.tv_fragment_tender_project_pay);
        mGuaranteeTextView = byId(R.id.tv_fragment_tender_project_guarantee);
        mAgreementTextView = byId(R.id.tv_fragment_tender_project_agreement);
        mEnrollTextView = byId(R.id.tv_fragment_tender_project_enroll);
        mTenderTextView = byId(R.id.tv_fragment_tender_project_tender);
    }

    @Override
    public void initData() {
        // The fragment must be created with an arguments bundle, or this line throws; the id must
        // be read before getData, because getParams sends it.
        mTenderItemId = getArguments().getLong("tender_item_id");
        getData();
    }

    @Override
    public void initEvent() {
        // Needs initView to have run first, since mOtherLinearLayout is assigned there.
        mOtherLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps before the data has arrived or when the server sent an empty
                // text.
                if (!TextUtils.isEmpty(mOtherContent)) {
                    TenderContentActivity.startThis(mActivity, "其他要求", mOtherContent);
                }
            }
        });
    }

    /**
     * Builds a form POST to ApiUtil.URL plus TENDER_DETAIL and queues it without blocking. The
     * listeners run later, on Volley's delivery thread, which is the main thread by default, so
     * they can touch views directly.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.TENDER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismisses any progress dialog from DialogUtil first, so it closes on
                        // both good and bad replies.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success; any other code shows a toast and
                            // leaves the views unchanged.
                            if (code == 0) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String bidQuick = dataJsonObject.getString("bid_quick");
                                // For a quick tender the name comes from bid_name and both
                                // optional rows are hidden. Otherwise the rows are shown and
                                // filled from contacter2 and bid_yj_require, and the name comes
                                // from bid_project_name. Each branch sets visibility explicitly,
                                // so a reply never inherits the other mode's layout.
                                if (!TextUtils.isEmpty(bidQuick) && bidQuick.equals("快速招标")) {
                                    mCompanyLinearLayout.setVisibility(View.GONE);
                                    mCompanyView.setVisibility(View.GONE);
                                    mNameTextView.setText(dataJsonObject.getString("bid_name"));
                                    mAchievementLinearLayout.setVisibility(View.GONE);
                                    mAchievementView.setVisibility(View.GONE);
                                } else {
                                    mCompanyLinearLayout.setVisibility(View.VISIBLE);
                                    mCompanyTextView.setText(dataJsonObject.getString("contacter2"));
                                    mCompanyView.setVisibility(View.VISIBLE);
                                    mNameTextView.setText(dataJsonObject.getString("bid_project_name"));
                                    mAchievementLinearLayout.setVisibility(View.VISIBLE);
                                    mAchievementTextView.setText(dataJsonObject.getString("bid_yj_require"));
                                    mAchievementView.setVisibility(View.VISIBLE);
                                }
                                // Every getString or getLong throws JSONException on a missing
                                // key. The views set before that key keep their new text, the
                                // later ones keep their old text, and the catch block shows 数据异常.
                                mCategoryTextView.setText(dataJsonObject.getString("bids_type"));
                                mSortTextView.setText(dataJsonObject.getString("bid_project_type"));
                                mContactTextView.setText(dataJsonObject.getString("contacter"));
                                // Reads the budget as a whole number and appends 万, so a numeric
                                // 150 is shown as 150万.
                                mBudgetTextView.setText(dataJsonObject.getLong("bid_project_budget") + "万");
                                mAddressTextView.setText(dataJsonObject.getString("province") + " " +
                                        dataJsonObject.getString("city") + " " +
                                        dataJsonObject.getString("bid_project_address"));
                                // Joins the start and end values with 到, so "a" and "b" become "a
                                // 到 b".
                                mTimeTextView.setText(dataJsonObject.getString("bid_sdate") + " 到 " + dataJsonObject.getString("bid_edate"));
                                mSeniorityTextView.setText(dataJsonObject.getString("bids_aptitude_type"));
                                mArchitectTextView.setText(dataJsonObject.getString("bid_constructor_require"));
                                mContractTextView.setText(dataJsonObject.getString("bid_contract"));
                                // Stored rather than displayed, because the full text is shown
                                // only in TenderContentActivity.
                                mOtherContent = dataJsonObject.getString("bid_other_require");
                                // Builds one sentence from the four payment percentages. For
                                // example, values 30, 40, 20 and 5 give
                                // 预付款30%，进度款40%，竣工款20%，审计款5%，保修期满付清尾款.
                                mPayTextView.setText("预付款" + dataJsonObject.getString("bid_payment1") +
                                        "%，进度款" + dataJsonObject.getString("bid_payment2") + "%，竣工款" +
                                        dataJsonObject.getString("bid_payment3") + "%，审计款" +
                                        dataJsonObject.getString("bid_payment4") + "%，保修期满付清尾款");
                                mGuaranteeTextView.setText(dataJsonObject.getString("bid_warranty"));
                                mAgreementTextView.setText(dataJsonObject.getString("bid_agreement"));
                                mEnrollTextView.setText(dataJsonObject.getString("bid_bm_sdate") + " 到 " + dataJsonObject.getString("bid_bm_edate"));
                                mTenderTextView.setText(dataJsonObject.getString("bid_online"));
                            } else {
                                ToastUtil.showShort("请求出错");
                            }

                        } catch (JSONException e) {
                            // Covers a body that is not JSON as well as a missing or mistyped
                            // field.
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // Tells a missing connection apart from other request failures by checking
                // CommonUtil.isNet when the error arrives.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Needs MyVariable.sUserBean to be set, which means a logged-in user, before the
                // request is sent. Both ids are turned into strings by concatenation.
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("bid_id", mTenderItemId + "");

                return ApiUtil.encryptParams(params);
            }
        };

        // Uses the app-wide queue in MyVariable. The request runs in the background and the
        // listeners above handle the outcome.
        MyVariable.sRequestQueue.add(stringRequest);
    }
}

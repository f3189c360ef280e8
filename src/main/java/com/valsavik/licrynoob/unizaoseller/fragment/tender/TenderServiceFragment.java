/*
 * Shows the detail of one service-type tender item, loaded from the same tender detail endpoint as
 * the other tender fragments. initData reads the item id and getData posts it with the user id;
 * the success listener then fills about twenty bound views. The "bid_quick" field picks between
 * two layouts. A quick tender hides the company and achievement rows and takes the name from
 * "bid_name". Any other value shows those rows and takes the name from "bid_project_name". The
 * "other requirements" text is kept in mOtherContent and opened in TenderContentActivity on tap.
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

public class TenderServiceFragment extends BaseFragment {

    private long mTenderItemId;
    private TextView mCategoryTextView;
    private TextView mSortTextView;
    private LinearLayout mCompanyLinearLayout;
    private TextView mCompanyTextView;
    private TextView mNameTextView;
    private TextView mContactTextView;
    private TextView mBudgetTextView;
    private TextView mAddressTextView;
    private TextView mTimeTextView;
    private TextView mSeniorityTextView;
    private TextView mArchitectTextView;
    private LinearLayout mAchievementLinearLayout;
    private TextView mAchievementTextView;
    private TextView mContractTextView;
    /**
     * Null until a successful response, so tapping the row before then does nothing.
     */
    private String mOtherContent;
    private LinearLayout mOtherLinearLayout;
    private TextView mPayTextView;
    private TextView mGuaranteeTextView;
    private TextView mAgreementTextView;
    private TextView mEnrollTextView;
    private TextView mTenderTextView;
    private TextView mPriceTextView;
    /**
     * These two views are hidden and shown together with the company and achievement rows; their
     * visibility must stay in step with those LinearLayouts.
     */
    private View mCompanyView;
    private View mAchievementView;

    public TenderServiceFragment() {}

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender_service;
    }

    @Override
    public void initView() {
        mCategoryTextView = byId(R.id.tv_fragment_tender_service_category);
        mSortTextView = byId(R.id.tv_fragment_tender_service_sort);
        mCompanyLinearLayout = byId(R.id.ll_fragment_tender_service_company);
        mCompanyTextView = byId(R.id.tv_fragment_tender_service_company);
        mCompanyView = byId(R.id.v_fragment_tender_service_company);
        mNameTextView = byId(R.id.tv_fragment_tender_service_name);
        mContactTextView = byId(R.id.tv_fragment_tender_service_contact);
        mBudgetTextView = byId(R.id.tv_fragment_tender_service_budget);
        mAddressTextView = byId(R.id.tv_fragment_tender_service_address);
        mTimeTextView = byId(R.id.tv_fragment_tender_service_time);
        mSeniorityTextView = byId(R.id.tv_fragment_tender_service_seniority);
        mArchitectTextView = byId(R.id.tv_fragment_tender_service_architect);
        mAchievementLinearLayout = byId(R.id.ll_fragment_tender_service_achievement);
        mAchievementTextView = byId(R.id.tv_fragment_tender_service_achievement);
        mAchievementView = byId(R.id.v_fragment_tender_service_achievement);
        mContractTextView = byId(R.id.tv_fragment_tender_service_contract);
        mOtherLinearLayout = byId(R.id.ll_fragment_tender_service_other);
        mPayTextView = byId(R.id.tv_fragment_tender_service_pay);
        mGuaranteeTextView = byId(R.id.tv_fragment_tender_service_guarantee);
        mAgreementTextView = byId(R.id.tv_fragment_tender_service_agreement);
        mEnrollTextView = byId(R.id.tv_fragment_tender_service_enroll);
        mTenderTextView = byId(R.id.tv_fragment_tender_service_tender);
        mPriceTextView = byId(R.id.tv_fragment_tender_service_price);
    }

    @Override
    public void initData() {
        // Stored before getData because getParams reads it when the request body is built.
        mTenderItemId = getArguments().getLong("tender_item_id");
        getData();
    }

    @Override
    public void initEvent() {
        mOtherLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full text, titled "其他要求" (other requirements), only when the content
                // is neither null nor empty.
                if (!TextUtils.isEmpty(mOtherContent)) {
                    TenderContentActivity.startThis(mActivity, "其他要求", mOtherContent);
                }
            }
        });
    }

    /**
     * Sends one asynchronous POST; Volley delivers the listeners on the main thread, so they may
     * write to the views.
     */
    private void getData() {
        String url = ApiUtil.URL + ApiUtil.TENDER_DETAIL;
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs before parsing on both paths, so the progress dialog ends whatever
                        // the outcome.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Any code other than 0 shows "request error" and keeps the current
                            // view contents.
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");

                                // This is read before anything is displayed, so a missing
                                // "bid_quick" key throws at once and leaves every view untouched.
                                String categoryStyle = data.getString("bid_quick");
                                // Only the exact string "快速招标" (quick tender) picks the reduced
                                // layout; an empty value fails the isEmpty check and falls to the
                                // full layout.
                                if (!TextUtils.isEmpty(categoryStyle) && categoryStyle.equals("快速招标")) {
                                    // The quick branch never reads "contacter2" or
                                    // "bid_yj_require", so a quick-tender response may lack those
                                    // keys without a parse error.
                                    mCompanyLinearLayout.setVisibility(View.GONE);
                                    mCompanyView.setVisibility(View.GONE);
                                    mNameTextView.setText(data.getString("bid_name"));

                                    mAchievementLinearLayout.setVisibility(View.GONE);
                                    mAchievementView.setVisibility(View.GONE);
                                }else {
                                    // Both branches set visibility explicitly instead of relying
                                    // on the layout default, so the rows always match the latest
                                    // response.
                                    mCompanyLinearLayout.setVisibility(View.VISIBLE);
                                    mCompanyTextView.setText(data.getString("contacter2"));
                                    mNameTextView.setText(data.getString("bid_project_name"));
                                    mCompanyView.setVisibility(View.VISIBLE);

                                    mAchievementLinearLayout.setVisibility(View.VISIBLE);
                                    mAchievementTextView.setText(data.getString("bid_yj_require"));
                                    mAchievementView.setVisibility(View.VISIBLE);
                                }
                                // The remaining fields are read in order. If any key is missing,
                                // the JSONException stops the loop here: rows above it show new
                                // values and rows after it keep their previous text.
                                mCategoryTextView.setText(data.getString("bids_type"));
                                mSortTextView.setText(data.getString("bid_project_type"));
                                mContactTextView.setText(data.getString("contacter"));
                                // The budget gets the 万 (ten thousand) suffix, so "120" becomes
                                // "120万".
                                mBudgetTextView.setText(data.getString("bid_project_budget") + "万");
                                mAddressTextView.setText(data.getString("province") + " "
                                        + data.getString("city") + " "
                                        + data.getString("bid_project_address"));
                                mTimeTextView.setText(data.getString("bid_sdate") + " 到 " + data.getString("bid_edate"));
                                mSeniorityTextView.setText(data.getString("bids_aptitude_type"));
                                mArchitectTextView.setText(data.getString("bid_constructor_require"));

                                mContractTextView.setText(data.getString("bid_contract"));
                                mOtherContent = data.getString("bid_other_require");
                                // Builds one sentence from four percentages. For example, 30, 40,
                                // 20 and 10 give "预付款30%，进度款40%，竣工款20%，审计款10%，保修期满付清尾款": advance,
                                // progress, completion and audit payments, with the balance paid
                                // when the warranty ends.
                                mPayTextView.setText("预付款" + data.getString("bid_payment1") + "%，进度款"
                                        + data.getString("bid_payment2") + "%，竣工款" + data.getString("bid_payment3") + "%，审计款"
                                        + data.getString("bid_payment4") + "%，保修期满付清尾款");
                                mGuaranteeTextView.setText(data.getString("bid_warranty"));

                                mAgreementTextView.setText(data.getString("bid_agreement"));
                                // The bm start and end dates are joined with " 到 " ("to"), the
                                // same way as the tender period above.
                                mEnrollTextView.setText(data.getString("bid_bm_sdate") + " 到 " + data.getString("bid_bm_edate"));
                                mTenderTextView.setText(data.getString("bid_online"));
                                mPriceTextView.setText(data.getString("bid_bail"));
                            } else {
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        // isNet separates "network not connected" from every other failure, which
                        // is shown as "network error".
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
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                params.put("bid_id", "" + mTenderItemId);
                return ApiUtil.encryptParams(params);
            }
        };
        // Adding the request to the shared queue returns before any response arrives.
        MyVariable.sRequestQueue.add(request);
    }
}

/*
 * Shows the detail of one talent-type tender item, which describes a post. initData reads the item
 * id, and getData posts it with the user id to the tender detail endpoint. The success listener
 * fills the bound views and maps the numeric post nature to a label. Two long texts, other
 * requirements and welfare, are not shown inline: each is stored in a field and opens
 * TenderContentActivity when its own row is tapped.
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

public class TenderTalentFragment extends BaseFragment {

    private long mTenderItemId;
    private TextView mCategoryTextView;
    private TextView mPropertyTextView;
    private TextView mCompanyTextView;
    private TextView mPostNameTextView;
    private TextView mPostCategoryTextView;
    private TextView mContactTextView;
    private TextView mIndustryTextView;
    private TextView mAddressTextView;
    /**
     * Null until a successful response; the isEmpty check in the click listener ignores taps
     * before then.
     */
    private String mOtherContent;
    private LinearLayout mOtherLinearLayout;
    private LinearLayout mWelfareLinearLayout;
    /**
     * Welfare text taken from "bid_other_require2"; like mOtherContent, it stays null until a
     * successful response.
     */
    private String mWelfareContent;

    public TenderTalentFragment() {}

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender_talent;
    }

    @Override
    public void initView() {
        mCategoryTextView = byId(R.id.tv_fragment_tender_talent_category);
        mPropertyTextView = byId(R.id.tv_fragment_tender_talent_property);
        mCompanyTextView = byId(R.id.tv_fragment_tender_talent_company);
        mPostNameTextView = byId(R.id.tv_fragment_tender_talent_post_name);
        mPostCategoryTextView = byId(R.id.tv_fragment_tender_talent_post_category);
        mContactTextView = byId(R.id.tv_fragment_tender_talent_contact);
        mIndustryTextView = byId(R.id.tv_fragment_tender_talent_industry);
        mAddressTextView = byId(R.id.tv_fragment_tender_talent_address);
        mOtherLinearLayout = byId(R.id.ll_fragment_tender_talent_other);
        mWelfareLinearLayout = byId(R.id.ll_fragment_tender_talent_welfare);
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
                // Opens the other-requirements text, titled "其他要求", only when it is non-empty.
                if (!TextUtils.isEmpty(mOtherContent)) {
                    TenderContentActivity.startThis(mActivity, "其他要求", mOtherContent);
                }
            }
        });
        mWelfareLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The welfare row opens with the title "福利待遇" (welfare and benefits); each row
                // checks only its own text, so one can work while the other is empty.
                if (!TextUtils.isEmpty(mWelfareContent)) {
                    TenderContentActivity.startThis(mActivity, "福利待遇", mWelfareContent);
                }
            }
        });
    }

    /**
     * Sends one asynchronous POST; Volley delivers the listeners on the main thread, so they can
     * set view text directly.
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
                            // Any code other than 0 shows "request error" and leaves the views as
                            // they were.
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");

                                mCategoryTextView.setText(data.getString("bids_type"));

                                // getInt accepts a JSON number or a numeric string; any other
                                // value throws, and the catch shows "data error" while every row
                                // below keeps its old content.
                                int property = data.getInt("bids_zwxz");
                                // The values 0, 1 and 2 map to internship, full-time and part-time
                                // (实习, 全职, 兼职), so 1 shows "全职". Any other value has no case, and
                                // the row keeps whatever text it already had.
                                switch (property) {
                                    case 0:
                                        mPropertyTextView.setText("实习");
                                        break;
                                    case 1:
                                        mPropertyTextView.setText("全职");
                                        break;
                                    case 2:
                                        mPropertyTextView.setText("兼职");
                                        break;
                                }
                                // Here "bid_name" fills the company row, "bid_project_name" the
                                // post name and "bid_project_type" the industry; the other tender
                                // fragments show these keys under different labels.
                                mCompanyTextView.setText(data.getString("bid_name"));
                                mPostNameTextView.setText(data.getString("bid_project_name"));
                                mPostCategoryTextView.setText(data.getString("bids_zwlb"));
                                mContactTextView.setText(data.getString("contacter"));
                                mIndustryTextView.setText(data.getString("bid_project_type"));
                                mAddressTextView.setText(data.getString("province") + " "
                                        + data.getString("city") + " "
                                        + data.getString("bid_project_address"));

                                // Both texts are read last, so any missing key earlier in the
                                // response leaves them at their previous values.
                                mOtherContent = data.getString("bid_other_require");
                                mWelfareContent = data.getString("bid_other_require2");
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
                        // is reported as "network error".
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网络错误");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Builds the form body from the user id in MyVariable.sUserBean and this item's
                // id, both as strings; the map returned by ApiUtil.encryptParams is what Volley
                // posts.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                params.put("bid_id", "" + mTenderItemId);
                return ApiUtil.encryptParams(params);
            }
        };
        // Queued on the shared Volley queue; the results arrive later through the listeners above.
        MyVariable.sRequestQueue.add(request);
    }

}

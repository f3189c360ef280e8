/*
 * Shows the detail of one refinance-type tender item. initData reads the item id from the fragment
 * arguments, and getData posts it with the current user id to the tender detail endpoint through
 * the shared Volley queue. The success listener then fills the views bound in initView, so they
 * must be bound before any response arrives. The "other requirements" text is not shown inline: it
 * is kept in mOtherContent and opened in TenderContentActivity when its row is tapped.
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

public class TenderRefinanceFragment extends BaseFragment {

    /**
     * Server id of the tender, read from the "tender_item_id" argument; Bundle.getLong gives 0
     * when the key is absent, and that 0 is then sent as bid_id.
     */
    private long mTenderItemId;
    private TextView mCategoryTextView;
    private TextView mSortTextView;
    private TextView mNameTextView;
    private TextView mContactTextView;
    private TextView mBudgetTextView;
    private TextView mAddressTextView;
    private TextView mTimeTextView;
    /**
     * Full "other requirements" text from the last successful response; it stays null until then,
     * so taps before a response, or after a failed one, do nothing.
     */
    private String mOtherContent;
    private LinearLayout mOtherLinearLayout;
    private TextView mTenderTextView;

    public TenderRefinanceFragment() {}

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender_refinance;
    }

    @Override
    public void initView() {
        mCategoryTextView = byId(R.id.tv_fragment_tender_refinance_category);
        mSortTextView = byId(R.id.tv_fragment_tender_refinance_sort);
        mNameTextView = byId(R.id.tv_fragment_tender_refinance_name);
        mContactTextView = byId(R.id.tv_fragment_tender_refinance_contact);
        mBudgetTextView = byId(R.id.tv_fragment_tender_refinance_budget);
        mAddressTextView = byId(R.id.tv_fragment_tender_refinance_address);
        mTimeTextView = byId(R.id.tv_fragment_tender_refinance_time);
        mOtherLinearLayout = byId(R.id.ll_fragment_tender_refinance_other);
        mTenderTextView = byId(R.id.tv_fragment_tender_refinance_tender);
    }

    @Override
    public void initData() {
        // The id is stored before getData runs because getParams reads mTenderItemId when Volley
        // builds the request body.
        mTenderItemId = getArguments().getLong("tender_item_id");
        getData();
    }

    @Override
    public void initEvent() {
        mOtherLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and "" as empty, so the screen opens only
                // with received content, titled "其他要求" (other requirements).
                if (!TextUtils.isEmpty(mOtherContent)) {
                    TenderContentActivity.startThis(mActivity, "其他要求", mOtherContent);
                }
            }
        });
    }

    /**
     * Fires one asynchronous POST and returns at once; Volley delivers both listeners on the main
     * thread, which lets them write to the views directly.
     */
    private void getData() {
        String url = ApiUtil.URL + ApiUtil.TENDER_DETAIL;
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs first on both the success and error paths, so either outcome ends
                        // the progress dialog, even when parsing fails afterwards.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Only code 0 counts as success; any other code shows a "request
                            // error" toast and leaves the views unchanged.
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");

                                // Each getString throws JSONException when its key is missing, and
                                // the catch shows a "data error" toast; views set above the
                                // missing key keep their new text, while those below keep their
                                // old text.
                                mCategoryTextView.setText(data.getString("bids_type"));
                                mSortTextView.setText(data.getString("bid_project_type"));
                                mNameTextView.setText(data.getString("bid_project_name"));
                                mContactTextView.setText(data.getString("contacter"));
                                // The budget gets the 万 (ten thousand) unit suffix, so "50" shows
                                // as "50万".
                                mBudgetTextView.setText(data.getString("bid_project_budget") + "万");
                                mAddressTextView.setText(data.getString("province") + " "
                                        + data.getString("city") + " "
                                        + data.getString("bid_project_address"));
                                // Start and end dates are joined with " 到 " ("to").
                                mTimeTextView.setText(data.getString("bid_sdate") + " 到 " + data.getString("bid_edate"));
                                mOtherContent = data.getString("bid_other_require");
                                mTenderTextView.setText(data.getString("bids_rz_type"));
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
                        // CommonUtil.isNet separates a missing connection ("network not
                        // connected") from any other Volley failure ("network error"); the
                        // VolleyError itself is not inspected.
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
        MyVariable.sRequestQueue.add(request);
    }
}

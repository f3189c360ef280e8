/*
 * Shows the team-recruitment details of one tender. initView binds the text views and the two
 * clickable rows, and initData reads the tender id from the arguments and sends a POST through the
 * shared Volley queue. The response fills the text views and stores two long texts, which the row
 * click handlers later open in TenderContentActivity. A click before a successful response does
 * nothing, because both text fields are still null.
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

public class
TenderTeamFragment extends BaseFragment
{

    private TextView                mCategoryTextView;
    private TextView                mMajorTextView;
    private TextView                mRecruitNumberTextView;
    private TextView                mWorkTimeTextView;
    private TextView                mWagesTextView;
    private TextView                mWorkLengthTextView;
    private TextView                mAddressTextView;
    private LinearLayout            mTechnologyLinearLayout;
    private LinearLayout            mWelfareLinearLayout;
    /**
     * Read from the arguments in initData; getData's request sends it as bid_id.
     */
    private long                    mTenderItemId;
    /**
     * Set only by a successful response, so a row click before then is ignored.
     */
    private String                  mTechnologyContent;
    private String                  mWelfareContent;

    @Override
    protected int getInflateViewId()
    {
        return R.layout.fragment_tender_team;
    }

    @Override
    public void
    initView()
    {
        mCategoryTextView       = byId(R.id.tv_fragment_tender_team_category);
        mMajorTextView          = byId(R.id.tv_fragment_tender_team_major);
        mRecruitNumberTextView  = byId(R.id.tv_fragment_tender_team_recruit_number);
        mWorkTimeTextView       = byId(R.id.tv_fragment_tender_team_work_time);
        mWagesTextView          = byId(R.id.tv_fragment_tender_team_wages);
        mWorkLengthTextView     = byId(R.id.tv_fragment_tender_team_work_length);
        mAddressTextView        = byId(R.id.tv_fragment_tender_team_address);

        mTechnologyLinearLayout = byId(R.id.ll_fragment_tender_team_technology);
        mWelfareLinearLayout    = byId(R.id.ll_fragment_tender_team_welfare);
    }

    @Override
    public void
    initData()
    {
        // A Bundle returns 0 when the key is absent, so a missing id is sent as bid_id 0 rather
        // than failing here.
        mTenderItemId = getArguments().getLong("tender_item_id");

        getData();
    }

    @Override
    public void
    initEvent()
    {
        mTechnologyLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void
            onClick(View v)
            {
                // TextUtils.isEmpty is true for both null and "", so this row only opens once the
                // server has returned non-empty text.
                if (!TextUtils.isEmpty(mTechnologyContent))
                {
                    TenderContentActivity.startThis(mActivity, "技术要求", mTechnologyContent);
                }
            }
        });

        mWelfareLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void
            onClick(View v)
            {
                if (!TextUtils.isEmpty(mWelfareContent))
                {
                    TenderContentActivity.startThis(mActivity, "福利待遇", mWelfareContent);
                }
            }
        });
    }

    private void
    getData()
    {
        // The request runs asynchronously, and Volley delivers both listeners on the main thread,
        // so the views can be updated directly in them.
        StringRequest teamRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.TENDER_DETAIL, new Response.Listener<String>()
        {
            @Override
            public void
            onResponse(String response)
            {
                // Both the success and the error path dismiss the progress dialog, so it closes
                // whatever the outcome.
                DialogUtil.hideProgressDialog();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Only code 0 counts as success; any other code shows one generic toast and
                    // leaves the views unchanged.
                    if (code == 0)
                    {
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");

                        mCategoryTextView.setText(dataJSONObject.getString("bids_type"));
                        mMajorTextView.setText(dataJSONObject.getString("bids_team_type1"));
                        // getLong accepts either a number or a numeric string, so a value of 5
                        // shows as "5人".
                        mRecruitNumberTextView.setText(dataJSONObject.getLong("bids_team_num") + "人");
                        mWorkTimeTextView.setText(dataJSONObject.getString("bids_team_time"));
                        mWagesTextView.setText(dataJSONObject.getString("bids_team_pay"));
                        mWorkLengthTextView.setText(dataJSONObject.getString("bids_team_date") + "天");
                        // The three parts are joined with single spaces, so "A", "B" and "C" show
                        // as "A B C".
                        mAddressTextView.setText(dataJSONObject.getString("province") + " " + dataJSONObject.getString("city") + " " + dataJSONObject.getString("bid_project_address"));
                        // If any earlier key is missing, getString throws before this point, so
                        // the content fields stay null while the views set before it keep their
                        // new text.
                        mTechnologyContent = dataJSONObject.getString("bid_other_require");
                        mWelfareContent = dataJSONObject.getString("bid_other_require2");
                    }
                    else
                    {
                        ToastUtil.showShort("请求出错");
                    }
                }
                catch (JSONException e)
                {
                    // This handler catches a body that is not JSON as well as a missing field, and
                    // both show the same toast.
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void
            onErrorResponse(VolleyError error)
            {
                DialogUtil.hideProgressDialog();

                // CommonUtil.isNet picks the message, so the toast depends on whether it returns
                // false, not on the kind of VolleyError.
                if (!CommonUtil.isNet())
                {
                    ToastUtil.showShort("网络未连接");
                }
                else
                {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // MyVariable.sUserBean must be set before this request is sent, or this line
                // throws when Volley builds the body.
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                params.put("bid_id", "" + mTenderItemId);

                // The map is passed to ApiUtil.encryptParams, and what it returns is sent as the
                // POST body.
                return ApiUtil.encryptParams(params);
            }
        };

        // This needs MyVariable.sRequestQueue to be created before the fragment loads its data.
        MyVariable.sRequestQueue.add(teamRequest);
    }
}

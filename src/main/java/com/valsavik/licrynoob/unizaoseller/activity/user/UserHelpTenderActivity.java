/*
 * Shows the current user's help-tender entries as a paged list fetched by POST from the server.
 * Each trigger sets mDataState and mPage and then calls getData: first load, an empty-view or
 * reload tap, pull-down, or an OK result from a child screen. Pull-up instead moves on to the next
 * page. getData's callbacks clear or extend mList, switch the loading and reload layouts, and call
 * showListView, which builds the adapter once and afterwards hands it the updated list. mDataState
 * and mPage are shared by all listeners and callbacks, so both must be set before getData runs,
 * because getParams reads mPage from the field.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.UserHelpTenderBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.util.ViewUtil;
import com.valsavik.licrynoob.unizaoseller.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelpTenderActivity extends BaseActivity {

    private LinearLayout mLoadingLinearLayout;//加载布局
    private LinearLayout mReloadLinearLayout;//重新加载布局
    private TextView mReloadTextView;//点击重新加载
    private ImageView mBackImageView;//返回按钮
    private ImageView mAddImageView;//添加按钮
    private MyPullLayout mPullLayout;//刷新加载布局
    private ListView mListView;//求标列表
    /**
     * Backing list shared with the adapter; a refresh empties it and a load-more appends to it.
     */
    private List<UserHelpTenderBean> mList = new ArrayList<>();//求标列表
    private MyAdapter<UserHelpTenderBean> mAdapter;//适配器
    /**
     * Besides choosing between replacing and appending, a value of 1 tells every failure path to
     * step mPage back.
     */
    private int mDataState = 0;//数据状态  0为刷新，1为加载
    /**
     * One-based page number sent to the server; it moves forward before a load-more request and is
     * stepped back when that request brings nothing usable.
     */
    private int mPage = 1;//页码

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_help_tender;
    }

    @Override
    public void initView() {
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
        mBackImageView = byId(R.id.iv_activity_user_help_tender_back);
        mAddImageView = byId(R.id.iv_activity_user_help_tender_add);
        mPullLayout = byId(R.id.mpl_activity_user_help_tender);
        mListView = byId(R.id.lv_activity_user_help_tender);
    }

    @Override
    public void initData() {
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        // Tapping the list's empty view restarts from page one, the same as the reload text.
        ViewUtil.setAbsListViewEmptyView(mContext, mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });
        // First fetch uses the field defaults, a refresh of page one.
        getData();
    }

    @Override
    public void initEvent() {
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserHelpTenderAddActivity.class);
                // Request code 1 is also used when a row opens the detail screen, so
                // onActivityResult reloads after either screen returns OK.
                startActivityForResult(intent, 1);
            }
        });

        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });

        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                mDataState = 1;
                // Example: on page 2, a pull-up requests page 3; if the reply has code 1 or fails,
                // mPage returns to 2, so the next pull-up asks for page 3 again.
                mPage++;
                getData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    mLoadingLinearLayout.setVisibility(View.VISIBLE);
                    mReloadLinearLayout.setVisibility(View.GONE);
                    mDataState = 0;
                    mPage = 1;
                    getData();
                    break;
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.USER_HELP_TENDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both indicators are closed whichever gesture started the request, since only one
                // of them is active.
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                // On a refresh the old rows are dropped before parsing, so the reply replaces the
                // list rather than adding to it.
                if (mDataState == 0) {
                    mList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 0 carries a data array, code 1 means there are no more rows, and any
                    // other code is treated as a request error.
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            UserHelpTenderBean userHelpTenderBean = new UserHelpTenderBean();
                            userHelpTenderBean.setId(object.getLong("bidwt_id"));
                            userHelpTenderBean.setName(object.getString("bproject"));
                            userHelpTenderBean.setCategory(object.getString("btype"));
                            mList.add(userHelpTenderBean);
                            // Runs once per parsed row, so the adapter is refreshed inside the
                            // loop rather than once after it.
                            showListView();
                        }
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else if (code == 1) {
                        // Undoes the page advance made by the footer listener, because the page
                        // that was asked for returned nothing.
                        if (mDataState == 1) {
                            mPage--;
                        }
                        ToastUtil.showShort("暂无更多数据");
                        showListView();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else {
                        // Same rollback as for code 1, but the reload layout is shown because the
                        // server reported an error.
                        if (mDataState == 1) {
                            mPage--;
                        }
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks the expected keys lands here and
                    // rolls the page back as well.
                    if (mDataState == 1) {
                        mPage--;
                    }
                    mLoadingLinearLayout.setVisibility(View.GONE);
                    mReloadLinearLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures also close both pull indicators and undo a load-more page
                // advance before the reload layout is shown.
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                if (mDataState == 1) {
                    mPage--;
                }
                mLoadingLinearLayout.setVisibility(View.GONE);
                mReloadLinearLayout.setVisibility(View.VISIBLE);
                // The toast tells a missing connection apart from other network errors.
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
                // Requires MyVariable.sUserBean to be set, since its id is read here for every
                // request.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("page", mPage + "");
                // The result of ApiUtil.encryptParams, not the raw map, is what gets posted.
                return ApiUtil.encryptParams(map);
            }
        };
        // The request goes on the shared queue, and the listeners above run later when the reply
        // or the error arrives.
        MyVariable.sRequestQueue.add(request);
    }

    //显示列表
    private void showListView() {
        // The adapter is created and attached on the first call only; later calls pass the same
        // mList to notifyData.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<UserHelpTenderBean>(mContext, mList, R.layout.item_user_help_tender) {
                @Override
                public void convert(int position, ViewHolder holder, final UserHelpTenderBean item) {
                    holder.setText(R.id.tv_item_user_help_tender_name, item.getName());
                    holder.setText(R.id.tv_item_user_help_tender_category, item.getCategory());
                    // The listener is set again on every bind, so a recycled row always opens the
                    // item it currently shows, passing its id under "help_tender_id".
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, UserHelpTenderDetailActivity.class);
                            intent.putExtra("help_tender_id", item.getId());
                            startActivityForResult(intent, 1);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mList);
        }
    }
}

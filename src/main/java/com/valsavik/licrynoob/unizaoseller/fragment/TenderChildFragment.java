/*
 * Shows one tender category as a paged list that the user can pull to refresh or pull up to
 * extend. The category arrives as a parcelable argument, and every fetch goes through getData,
 * which POSTs the page number and category id and parses the JSON into TenderItemBean rows held in
 * mList. The listeners set mDataState and mPage before calling getData, and the Volley callbacks
 * read both fields again. A refresh empties the list before the new rows go in, a load appends
 * them, and a load that brings no data or fails steps mPage back. showListView builds the adapter
 * once, then only hands it the updated list.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderDetailActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.TenderItemBean;
import com.valsavik.licrynoob.unizaoseller.bean.TenderTitleBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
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

public class TenderChildFragment extends BaseFragment {
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;
    private MyPullLayout mPullLayout;
    private ListView mListView;

    private TenderTitleBean mTenderTitleBean;
    private List<TenderItemBean> mList = new ArrayList<>();
    private MyAdapter<TenderItemBean> mAdapter;

    private int mDataState = 0; //0 刷新 1 加载
    /**
     * One-based page number sent as the "page" parameter. A footer load raises it before the
     * request is sent, so every no-data or failure path for a load (mDataState 1) lowers it again,
     * and the next pull-up then asks for the same page.
     */
    private int mPage = 1;

    @Override
    protected void beforeInflateView() {
        // The bundle must hold a TenderTitleBean under "tender_title", as
        // TenderFragment.showViewPager puts it there. getParams reads its id on every request, so
        // it has to be set before initData first calls getData.
        Bundle bundle = getArguments();
        mTenderTitleBean = bundle.getParcelable("tender_title");
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender_child;
    }

    @Override
    public void initView() {
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
        mPullLayout = byId(R.id.mpl_fragment_tender_child);
        mListView = byId(R.id.lv_fragment_tender_child);
    }

    @Override
    public void initData() {
        // Shows the loading panel and hides the reload panel until the first response decides
        // which one should show.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        // The empty view's click runs the same page-1 refresh as the reload text below, so an
        // empty category can be retried from the list itself.
        ViewUtil.setAbsListViewEmptyView(mActivity, mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });
        // The first fetch counts as a refresh because mDataState starts at 0 and mPage at 1.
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
        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout layout) {
                // A pull-down always restarts from page 1 and, through mDataState 0, replaces the
                // whole list.
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });
        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout layout) {
                // Example: with pages 1 to 3 shown, mPage becomes 4. If the server answers code 1
                // for that page, the response handler sets mPage back to 3.
                mDataState = 1;
                mPage += 1;
                getData();
            }
        });
    }

    /**
     * Both listeners finish the header and the footer indicators whichever gesture started the
     * request, because this method does not record which one is running.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.TENDER_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Also dismisses the progress dialog that TenderFragment.initData opens.
                        // TenderFragment's success path does not close it itself.
                        DialogUtil.hideProgressDialog();
                        mPullLayout.onHeaderRefreshFinish();
                        mPullLayout.onFooterLoadFinish();
                        // The old rows are dropped before parsing, so a refresh replaces the list,
                        // while a load (mDataState 1) keeps them and appends the new page after
                        // them.
                        if (mDataState == 0) {
                            mList.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 0 carries a "data" array. Code 1 means there are no more
                            // rows, and any other code is treated as a request error.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONArray dataJSONArray = jsonObject.getJSONArray("data");
                                int length = dataJSONArray.length();
                                for (int x = 0; x < length; x++) {
                                    JSONObject dataJSONObject = dataJSONArray.getJSONObject(x);
                                    TenderItemBean tenderItemBean = new TenderItemBean();
                                    tenderItemBean.setId(dataJSONObject.getLong("id"));
                                    tenderItemBean.setName(dataJSONObject.getString("bid_name"));
                                    //是否认证
                                    tenderItemBean.setCheck(dataJSONObject.getString("checked"));
                                    String tenderStyle = dataJSONObject.getString("bid_online");
                                    // For a JSON null, org.json's getString returns the text
                                    // "null", so both that text and an empty value leave the field
                                    // unset. The adapter then hides that badge.
                                    if (!TextUtils.isEmpty(tenderStyle) && !tenderStyle.equals("null")) {
                                        tenderItemBean.setTenderStyle(tenderStyle);
                                    }
                                    String contractStyle = dataJSONObject.getString("bid_contract");
                                    if (!TextUtils.isEmpty(contractStyle) && !contractStyle.equals("null")) {
                                        tenderItemBean.setContractStyle(contractStyle);
                                    }
                                    String categoryStyle = dataJSONObject.getString("bid_quick");
                                    if (!TextUtils.isEmpty(categoryStyle) && !categoryStyle.equals("null")) {
                                        tenderItemBean.setCategoryStyle(categoryStyle);
                                    }
                                    tenderItemBean.setProjectName(dataJSONObject.getString("bid_project_name"));
                                    tenderItemBean.setTime(dataJSONObject.getString("create_time"));
                                    mList.add(tenderItemBean);
                                }
                                // Runs only after every row on the page is parsed. An exception
                                // part way through skips it, and the list on screen stays as it
                                // was.
                                showListView();
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                            } else if (code == 1) {
                                // For a refresh, mList is already empty here, so showListView
                                // presents an empty list and the empty view can appear. For a
                                // load, the rows already shown stay.
                                if (mDataState == 1) {
                                    mPage--;
                                }
                                ToastUtil.showShort("暂无更多数据");
                                showListView();
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                            } else {
                                // Any other code shows the reload panel. A refresh's list was
                                // cleared above but is not handed to the adapter on this path.
                                if (mDataState == 1) {
                                    mPage--;
                                }
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.VISIBLE);
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
                            // Covers a body that is not JSON and a missing or wrongly typed field
                            // in any row.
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
                // On a transport failure, the check with CommonUtil.isNet picks the toast: one for
                // no connection, another for any other network error.
                DialogUtil.hideProgressDialog();
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                if (mDataState == 1) {
                    mPage--;
                }
                mLoadingLinearLayout.setVisibility(View.GONE);
                mReloadLinearLayout.setVisibility(View.VISIBLE);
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
                map.put("user_id","0");
                map.put("page", mPage + "");
                map.put("bidtype_id", mTenderTitleBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * The first call binds a new adapter to mList. Later calls pass the same list to notifyData,
     * so the adapter is never rebuilt while the fragment lives.
     */
    private void showListView() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter<TenderItemBean>(mActivity,
                    mList, R.layout.item_fragment_tender_child) {
                @Override
                public void convert(int position, ViewHolder holder, final TenderItemBean item) {
                    holder.setText(R.id.iv_item_fragment_tender_name, item.getName());
//是否认证
                    if (item.getCheck().equals("已认证")) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.VISIBLE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(item.getTenderStyle())) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.GONE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.VISIBLE);
                        holder.setText(R.id.iv_item_fragment_tender_child_tender_style,
                                item.getTenderStyle());
                    }
                    if (TextUtils.isEmpty(item.getContractStyle())) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.GONE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.VISIBLE);
                        holder.setText(R.id.iv_item_fragment_tender_child_contract_style,
                                item.getContractStyle());
                    }
                    // Unlike the other two badges, this one needs the exact value "快速招标". Any
                    // other non-empty category is hidden rather than shown as text.
                    if (TextUtils.isEmpty(item.getCategoryStyle())
                            || !item.getCategoryStyle().equals("快速招标")) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_category_style).setVisibility(View.GONE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_category_style).setVisibility(View.VISIBLE);
                        holder.setText(R.id.iv_item_fragment_tender_child_category_style,
                                item.getCategoryStyle());
                    }
                    // Name and project name are joined with no separator between them.
                    holder.setText(R.id.tv_item_fragment_tender_child_name_detail,
                            item.getName() + item.getProjectName());
                    holder.setText(R.id.tv_item_fragment_tender_child_time,
                            item.getTime());
                    // Each bind replaces the row's click listener, so a recycled row opens the
                    // item it shows now. The id is passed as a long under "tender_item_id".
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, TenderDetailActivity.class);
                            intent.putExtra("tender_item_id", item.getId());
                            startActivity(intent);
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

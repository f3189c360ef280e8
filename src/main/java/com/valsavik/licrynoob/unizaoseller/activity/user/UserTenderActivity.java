/*
 * Shows a paged list of the signed-in user's tenders and opens the detail screen for a tapped
 * entry. Three paths call getData: first load, pull-to-refresh or the reload buttons, and footer
 * load-more. Each path first sets mDataState and mPage, which the Volley callbacks then read.
 * Every response path parses into the shared mList and hands it to one lazily built adapter
 * through showListView. Each failure path shows the reload panel, and a failed load-more also
 * undoes its page step.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.Intent;
import android.text.TextUtils;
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
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderDetailActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.TenderItemBean;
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

public class UserTenderActivity extends BaseActivity {
    /**
     * The same list instance is handed to the adapter. A full refresh clears it in place and
     * load-more appends to it, so the adapter and the response handler always work on one list.
     */
    private List<TenderItemBean> mList = new ArrayList<>();
    private MyAdapter<TenderItemBean> mAdapter;
    /**
     * Read only inside the response callbacks. 0 means the list is cleared before parsing, and 1
     * means new rows are appended and a failed request rolls mPage back.
     */
    private int mDataState = 0;// 0整体刷新,1加载更多
    /**
     * The 1-based page sent to the server. Load-more advances it before the request, so every
     * failure path has to undo that step to keep it pointing at the last page that loaded.
     */
    private int mPage = 1;

    private LinearLayout mLoadingLinearLayout, mReloadLinearLayout;
    private TextView mReloadTextView;
    private ImageView mBackImageView;
    private MyPullLayout mPullLayout;
    private ListView mListView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_tender;
    }

    @Override
    public void initView() {
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);

        mBackImageView = byId(R.id.iv_activity_user_tender_back);
        mPullLayout = byId(R.id.mpl_activity_user_tender);
        mListView = byId(R.id.lv_activity_user_tender);
    }

    @Override
    public void initData() {
        // The loading panel stays visible until a response or error callback hides it.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        // The empty-view click works the same way as the reload button below. It does a full
        // refresh from page 1.
        ViewUtil.setAbsListViewEmptyView(mContext, mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);
                mDataState = 0;// 整体刷新
                mPage = 1;
                getData();
            }
        });
        getData();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);
                mDataState = 0;// 整体刷新
                mPage = 1;
                getData();
            }
        });
        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {
                // A pull from the top discards all loaded pages and starts over at page 1.
                mDataState = 0;// 整体刷新
                mPage = 1;
                getData();
            }
        });
        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {
                mDataState = 1;// 加载更多
                // The page is advanced before the request goes out. For example, with 3 pages
                // loaded it asks for page 4, and if that fails mPage goes back to 3 so the next
                // pull asks for 4 again.
                mPage++;
                getData();
            }
        });
    }

    /**
     * Sends one POST for the current mPage and lets mDataState decide whether the result replaces
     * or extends mList. Overlapping calls are not guarded, so each one reads whatever state is
     * current when its callback runs.
     */
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.TENDER_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                // Both finish calls run whichever gesture started the request, so neither the
                // header nor the footer stays in its loading state.
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                if (mDataState == 0) {// 整体刷新
                    // The list is cleared before the code is checked. A failed full refresh
                    // therefore also drops the rows that were shown before.
                    mList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TenderItemBean bean = new TenderItemBean();
                            bean.setId(object.getLong("id"));
                            bean.setName(object.getString("bid_name"));
                            bean.setCheck(object.getString("checked"));
                            String tenderStyle = object.getString("bid_online");
                            // On Android, org.json returns the text "null" for a JSON null. Both
                            // that text and an empty string leave the setter uncalled, so convert
                            // can hide the label.
                            if (!TextUtils.isEmpty(tenderStyle) && !tenderStyle.equals("null")) {
                                bean.setTenderStyle(tenderStyle);
                            }
                            String contractStyle = object.getString("bid_contract");
                            if (!TextUtils.isEmpty(contractStyle) && !contractStyle.equals("null")) {
                                bean.setContractStyle(contractStyle);
                            }
                            bean.setProjectName(object.getString("bid_project_name"));
                            bean.setTime(object.getString("create_time"));
                            mList.add(bean);
                        }
                        showListView();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else if (code == 1) {
                        // A load-more that returns nothing undoes its page step. For example,
                        // going from 5 back to 4 keeps the next pull asking for page 5.
                        if (mDataState == 1) { // 加载更多没有取到，页码退回
                            mPage--;
                        }
                        ToastUtil.showShort("暂无更多数据");
                        showListView();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                    } else {
                        if (mDataState == 1) {
                            mPage--;
                        }
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("page", mPage + "");
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Builds the adapter on first use and binds it to mListView. Later calls only pass the
     * refreshed mList to notifyData, so the row layout and the click wiring are set up once.
     */
    private void showListView() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter<TenderItemBean>(mContext, mList, R.layout.item_fragment_tender_child) {
                @Override
                public void convert(int position, ViewHolder holder, final TenderItemBean item) {
                    holder.setText(R.id.iv_item_fragment_tender_name, item.getName());
                    // The badge is shown only when the check text is exactly "已认证". Any other
                    // value hides it, so a reused row never keeps a stale badge.
                    if (item.getCheck().equals("已认证")) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.VISIBLE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.GONE);
                    }
                    // Each style label is hidden when its field is empty. This matches the "null"
                    // filtering done while parsing.
                    if (TextUtils.isEmpty(item.getTenderStyle())) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.GONE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.VISIBLE);
                        holder.setText(R.id.iv_item_fragment_tender_child_tender_style, item.getTenderStyle());
                    }
                    if (TextUtils.isEmpty(item.getContractStyle())) {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.GONE);
                    } else {
                        holder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.VISIBLE);
                        holder.setText(R.id.iv_item_fragment_tender_child_contract_style, item.getContractStyle());
                    }
                    // The detail line joins the name and the project name with no separator.
                    holder.setText(R.id.tv_item_fragment_tender_child_name_detail, item.getName() + item.getProjectName());
                    holder.setText(R.id.tv_item_fragment_tender_child_time, item.getTime());
                    // The listener is set again on every bind because rows are reused. Each bind
                    // captures the final item for this position, so a tap always opens the tender
                    // now shown in the row.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TenderDetailActivity.class);
                            // The detail screen receives the tender id as a long extra under
                            // "tender_item_id".
                            intent.putExtra("tender_item_id", item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            // The existing adapter is reused, so the list keeps its binding.
            mAdapter.notifyData(mList);
        }
    }
}

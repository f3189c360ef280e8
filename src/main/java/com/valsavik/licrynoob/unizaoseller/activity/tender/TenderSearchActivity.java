/*
 * Shows a paged list of tender items fetched by POST. The "title" extra decides whether the list
 * holds keyword search results or the user's saved items, and it picks both the endpoint and the
 * request parameters. initData reads the extras and starts the first load, and initEvent wires the
 * back, retry and pull gestures. Every load path sets mDataState and mPage, then calls getData,
 * whose callbacks read them to decide whether to replace or append to mList and whether to roll
 * the page back. showListView builds the adapter once over mList and afterwards only notifies it.
 */
package com.valsavik.licrynoob.unizaoseller.activity.tender;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.valsavik.licrynoob.unizaoseller.bean.TenderItemBean;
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

/**
 * 招标搜索结果 / 收藏（带返回）
 */
public class TenderSearchActivity extends BaseActivity {

    /**
     * Endpoint path appended to ApiUtil.URL in getData; chosen once in initData from the title.
     */
    private String mUrl; // 接口地址
    private String mTitle; // 标题
    /**
     * Search keyword from the "content" extra; getParams sends it only in the search branch.
     */
    private String mContent; // 搜索内容

    private RelativeLayout mBarRelativeLayout; // bar
    private ImageView mBackImageView; // 返回图片
    private TextView mTitleTextView; // 导航栏标题

    private LinearLayout mLoadingLinearLayout; // 正在加载
    private LinearLayout mReloadLinearLayout; // 重新加载
    private TextView mReloadTextView; // 重新加载文字

    private MyPullLayout mPullLayout; // 分页组件
    private ListView mListView; // ListView
    /**
     * Stays null until the first successful response, when showListView creates it.
     */
    private MyAdapter<TenderItemBean> mAdapter; // 适配器
    /**
     * Backing list handed to the adapter: only a refresh response clears it, and every successful
     * response appends to it.
     */
    private List<TenderItemBean> mList = new ArrayList<>(); // 数据

    /**
     * Each trigger sets this just before calling getData, and the callbacks read it later:
     * STATE_REFRESH clears mList first, while STATE_LOAD_MORE appends and rolls mPage back on
     * failure.
     */
    private int mDataState = 0; // 数据加载状态
    private static final int STATE_REFRESH = 0; // 刷新/初始加载
    private static final int STATE_LOAD_MORE = 1; // 加载更多

    /**
     * One-based page sent with every request. It is reset to 1 on refresh, incremented before a
     * load-more and decremented if that fails, so a failed attempt at page 3 leaves 2 and the next
     * pull asks for 3 again.
     */
    private int mPage = 1; // 页码

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_tender_child;
    }

    @Override
    public void initView() {
        mBarRelativeLayout = byId(R.id.rl_fragment_tender_child_bar);
        mBackImageView = byId(R.id.iv_fragment_tender_child_back);
        mTitleTextView = byId(R.id.tv_fragment_tender_child_title);

        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);

        mPullLayout = byId(R.id.mpl_fragment_tender_child);
        mListView = byId(R.id.lv_fragment_tender_child);
    }

    @Override
    public void initData() {
        // The loading panel stays up until a response or error arrives; getData hides it on every
        // outcome.
        mLoadingLinearLayout.setVisibility(View.VISIBLE); // 默认显示正在加载
        mReloadLinearLayout.setVisibility(View.GONE); // 隐藏错误提示

        mTitle = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");

        mBarRelativeLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(mTitle);

        // The title must match one of these two literals exactly. getParams switches on the same
        // value, so the endpoint and its parameters always come from the same branch.
        switch (mTitle) {
            case "搜索结果":
                mUrl = ApiUtil.TENDER_LIST;
                break;
            case "我的收藏":
                mUrl = ApiUtil.COLLECTION_LIST;
                break;
        }

        // 设置空容器
        ViewUtil.setAbsListViewEmptyView(mContext, mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);

                mDataState = STATE_REFRESH; // 设置刷新
                mPage = 1; // 设置页码
                getData(); // 加载数据
            }
        });

        // 加载数据
        getData();
    }

    @Override
    public void initEvent() {
        // 返回
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重新加载
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);

                mDataState = STATE_REFRESH; // 设置刷新
                mPage = 1; // 设置页码
                getData(); // 加载数据
            }
        });

        // 下拉刷新
        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullToRefreshLayout) {
                // Pull-down always restarts at page one; the current rows stay on screen until the
                // response clears them.
                mDataState = STATE_REFRESH; // 设置刷新
                mPage = 1; // 设置页码
                getData(); // 加载数据
            }
        });

        // 上拉加载更多
        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullToRefreshLayout) {
                // The page is advanced before the request so that getParams sends the next page;
                // the callbacks undo this on any failure.
                mDataState = STATE_LOAD_MORE; // 设置加载更多
                mPage++; // 页码每次加1
                getData(); // 加载数据
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when a row opens TenderDetailActivity; only an OK result
        // reloads, and it starts again from page one.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mLoadingLinearLayout.setVisibility(View.VISIBLE);
            mReloadLinearLayout.setVisibility(View.GONE);

            mDataState = STATE_REFRESH; // 设置刷新
            mPage = 1; // 设置页码
            getData(); // 加载数据
        }
    }

    // 获取数据
    private void getData() {
        // Volley delivers both callbacks on the main thread, so they can touch views and the
        // shared fields directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 停止刷新 & 加载
                        mPullLayout.onHeaderRefreshFinish();
                        // Both indicators are finished whichever gesture started the request,
                        // because the callback does not track which one did.
                        mPullLayout.onFooterLoadFinish();

                        // 如果是刷新数据，清除集合
                        if (mDataState == STATE_REFRESH) {
                            // Clearing waits for the response, so old rows stay visible during a
                            // refresh; a load-more response appends after them instead.
                            mList.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as success. Any other code shows the retry panel
                            // and the no-more-data toast.
                            if (code == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Each element is mapped field by field. A missing or mistyped key
                                // throws JSONException, which skips showListView and goes to the
                                // catch branch.
                                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    TenderItemBean bean = new TenderItemBean();
                                    bean.setId(obj.getLong("id"));
                                    bean.setName(obj.getString("bid_name")); // 标的名称
                                    bean.setCheck(obj.getString("checked")); // 是否已认证
                                    String tenderStyle = obj.getString("bid_online"); // 标的形式
                                    // Android's org.json getString turns a JSON null into the text
                                    // "null", so both that and empty text are kept out of the
                                    // bean's setter.
                                    if (!TextUtils.isEmpty(tenderStyle) && !tenderStyle.equals("null")) {
                                        bean.setTenderStyle(tenderStyle);
                                    }
                                    String contractStyle = obj.getString("bid_contract"); // 合同形式
                                    if (!TextUtils.isEmpty(contractStyle) && !contractStyle.equals("null")) {
                                        bean.setContractStyle(contractStyle);
                                    }
                                    String categoryStyle = obj.getString("bid_quick"); // 项目类别
                                    if (!TextUtils.isEmpty(categoryStyle) && !categoryStyle.equals("null")) {
                                        bean.setCategoryStyle(categoryStyle);
                                    }
                                    bean.setProjectName(obj.getString("bid_project_name"));
                                    bean.setTime(obj.getString("create_time")); // 发布时间
                                    mList.add(bean);
                                }
                                // On later pages this only tells the existing adapter to refresh
                                // from the same list.
                                showListView();

                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                            } else {
                                // Only a load-more attempt rolls the page back; a refresh is
                                // already at page one.
                                if (mDataState == STATE_LOAD_MORE) {
                                    mPage--; // 没有取到，页码退回
                                }
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.VISIBLE);
                                ToastUtil.showShort("暂无更多数据");
                            }

                        } catch (JSONException e) {
                            // A malformed response is handled like a non-zero code, but with its
                            // own toast.
                            if (mDataState == STATE_LOAD_MORE) {
                                mPage--; // 没有取到，页码退回
                            }
                            mLoadingLinearLayout.setVisibility(View.GONE);
                            mReloadLinearLayout.setVisibility(View.VISIBLE);

                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPullLayout.onHeaderRefreshFinish();
                        mPullLayout.onFooterLoadFinish();
                        if (mDataState == STATE_LOAD_MORE) {
                            mPage--; // 没有取到，页码退回
                        }

                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);

                        // The toast tells an absent connection, as reported by CommonUtil.isNet,
                        // apart from any other request failure.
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

                switch (mTitle) {
                    case "搜索结果":
                        // Search posts a fixed user_id of "0" together with the keyword.
                        map.put("user_id", "0");
                        map.put("keyword", mContent);
                        break;
                    case "我的收藏":
                        // Saved items are scoped to the logged-in user in MyVariable.sUserBean,
                        // which must already be set when this screen opens with that title.
                        map.put("user_id", MyVariable.sUserBean.getId() + "");
                        break;
                }
                map.put("page", mPage + "");

                // The plain map goes through ApiUtil.encryptParams, and its result is what gets
                // posted.
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    // 显示 ListView
    private void showListView() {
        // The adapter is built on mList itself, so later calls hand the same list instance back
        // through notifyData.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<TenderItemBean>(mContext, mList, R.layout.item_fragment_tender_child) {
                @Override
                public void convert(int position, final ViewHolder viewHolder, final TenderItemBean item) {
                    // Each optional label below is set to VISIBLE or GONE in both branches, so a
                    // reused row view does not keep state from an earlier item.
                    viewHolder.setText(R.id.iv_item_fragment_tender_name, item.getName());

                    // 显示“已认证”
                    if (item.getCheck().equals("已认证")) {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_checked).setVisibility(View.GONE);
                    }

                    // 显示标的形式
                    if (TextUtils.isEmpty(item.getTenderStyle())) {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.GONE);
                    } else {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_tender_style).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.iv_item_fragment_tender_child_tender_style, item.getTenderStyle());
                    }

                    // 显示合同形式
                    if (TextUtils.isEmpty(item.getContractStyle())) {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.GONE);
                    } else {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_contract_style).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.iv_item_fragment_tender_child_contract_style, item.getContractStyle());
                    }

                    // 显示项目类型
                    if (TextUtils.isEmpty(item.getCategoryStyle()) || !item.getCategoryStyle().equals("快速招标")) {
                        // The category label shows only for the exact value 快速招标; any other
                        // non-empty category is hidden like an empty one.
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_category_style).setVisibility(View.GONE);
                    } else {
                        viewHolder.getChildView(R.id.iv_item_fragment_tender_child_category_style).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.iv_item_fragment_tender_child_category_style, item.getCategoryStyle());
                    }

                    // Name and project name are joined with no separator, so "A" and "B" show as
                    // "AB".
                    viewHolder.setText(R.id.tv_item_fragment_tender_child_name_detail, item.getName() + item.getProjectName()); // 项目名称
                    viewHolder.setText(R.id.tv_item_fragment_tender_child_time, item.getTime()); // 发布时间

                    // 点击条目
                    viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TenderDetailActivity.class);
                            intent.putExtra("tender_item_id", item.getId());
                            // Request code 1 ties back to onActivityResult, where an OK result
                            // reloads the list.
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

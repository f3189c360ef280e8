/*
 * Shows one status-filtered, paged list of the seller's goods, fetched from the server and redrawn
 * through a lazily built adapter. The status comes from the "goods_title" argument, and each fetch
 * posts it with the user id and the page number. Every reload path (reload button, empty-view
 * click, pull-down, onResume, and a RESULT_OK return from the detail screen) sets mDataState to 0
 * and mPage to 1 before calling getData; pull-up sets mDataState to 1 and advances mPage. The
 * response callback reads that shared state to decide whether to replace or append the list and
 * whether to roll the page back.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.valsavik.licrynoob.unizaoseller.activity.goods.GoodsDetailActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsItemBean;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsTitleBean;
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

/**
 * -------------------------------------------------------------------
 * 未审核界面、待上架界面、已上架界面的fragment
 * -------------------------------------------------------------------
 */

public class GoodsChildFragment extends BaseFragment {

    /**
     * Status tab this list belongs to; its getState() value is sent as "status" on every request.
     */
    private GoodsTitleBean mGoodsTitleBean;
    /**
     * Backing list handed to the adapter; cleared on a refresh response and appended to on a
     * load-more response.
     */
    private List<GoodsItemBean> mGoodsBeanList = new ArrayList<>();
    /**
     * Stays null until the first response that reaches showListView, which builds it once.
     */
    private MyAdapter<GoodsItemBean> mAdapter;

    /**
     * Loading and reload overlays; each request path and each response branch sets which one is
     * visible.
     */
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;
    private MyPullLayout mPullLayout;
    private ListView mListView;

    //请求数据的类型（刷新or加载）
    private int mDataState = 0;
    //请求数据的页数
    private int mPage = 1;

    @Override
    protected void beforeInflateView() {
        // Requires arguments holding a "goods_title" parcelable, which GoodsFragment sets before
        // adding the fragment.
        Bundle bundle = getArguments();
        mGoodsTitleBean = bundle.getParcelable("goods_title");
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_goods_child;
    }

    @Override
    public void initView() {
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
        mPullLayout = byId(R.id.mpl_fragment_goods_child);
        mListView = byId(R.id.lv_fragment_goods_child);
    }

    @Override
    public void initData() {
        // Shows the loading overlay until the first response hides it.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        // The listener given for the empty list repeats the first-page reload of the reload
        // button, so an empty list can be tapped to fetch again.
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

        // First fetch, using the field defaults of state 0 and page 1.
        getData();
    }

    @Override
    public void initEvent() {
        // After a failure the reload button restarts from page 1 and replaces the list.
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

        // Pull-down refresh: state 0 makes the response clear the list before parsing.
        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout myPullLayout) {
                mDataState = 0;
                mPage = 1;
                getData();
            }
        });

        // Load more: mPage is raised before the request so getParams sends the next page; on an
        // error it is lowered again, e.g. 2 becomes 3 and then falls back to 2, so the next pull
        // asks for 3 again.
        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout myPullLayout) {
                mDataState = 1;
                mPage++;
                getData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches page 1 each time the fragment resumes, so returning to it shows current data.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);

        mDataState = 0;
        mPage = 1;
        //刷新数据
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in the item click handler.
        if (resultCode == Activity.RESULT_OK) {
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
     * Builds a POST to the goods list endpoint and queues it; the result depends on mDataState and
     * mPage as they stand when the request is sent and when the response arrives.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GOODS_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();

                // Ends whichever pull gesture, header or footer, started this request.
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();

                // On a refresh the list is cleared before the code is checked, so an empty page-1
                // result shows an empty list.
                if (mDataState == 0) {
                    mGoodsBeanList.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // 0 carries items in "data", 1 means no more items, and any other value is
                    // treated as a server error.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        // A missing field throws JSONException and jumps to the catch, so items
                        // parsed before it stay in the list.
                        for (int i = 0; i < length; i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            GoodsItemBean goodsItemBean = new GoodsItemBean();
                            goodsItemBean.setId(itemObject.getLong("product_id"));
                            goodsItemBean.setBrand(itemObject.getString("product_brand"));
                            goodsItemBean.setTitle(itemObject.getString("product_title"));
                            goodsItemBean.setPrice(itemObject.getString("product_price"));
                            goodsItemBean.setUnit(itemObject.getString("product_unit"));
                            goodsItemBean.setImage(itemObject.getString("product_image"));
                            goodsItemBean.setCount(itemObject.getLong("product_count"));
                            goodsItemBean.setBrowse(itemObject.getLong("product_browse"));
                            goodsItemBean.setTime(itemObject.getString("create_time"));
                            goodsItemBean.setReview(itemObject.getInt("product_review"));
                            mGoodsBeanList.add(goodsItemBean);
                        }
                        showListView();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else if (code == 1) {
                        ToastUtil.showShort("暂无更多数据");
                        showListView();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else {
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    // Undo the page increment from the footer listener, since the page was not
                    // loaded.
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
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();

                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                if (mDataState == 1) {
                    mPage--;
                }

                mLoadingLinearLayout.setVisibility(View.GONE);
                mReloadLinearLayout.setVisibility(View.VISIBLE);

                // Chooses the toast by connectivity: no connection versus some other network
                // failure.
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
                // Needs MyVariable.sUserBean to be set, or building the body fails.
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                //页面
                params.put("page", "" + mPage);
                //状态
                params.put("status", "" + mGoodsTitleBean.getState());
                // The plain map is passed through ApiUtil.encryptParams, and whatever that returns
                // is what gets posted.
                return ApiUtil.encryptParams(params);
            }
        };
        // Queued on the app-wide Volley queue, which runs both listeners on the main thread so
        // they can touch the views.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    private void showListView() {
        // The adapter is created once over mGoodsBeanList; later calls pass the same list to
        // notifyData to redraw.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<GoodsItemBean>(mActivity, mGoodsBeanList, R.layout.item_goods_list) {
                @Override
                public void convert(int position, ViewHolder holder, final GoodsItemBean item) {
                    holder.setNetworkImageViewByUrl(R.id.niv_item_goods_list_cover, item.getImage());
                    holder.setText(R.id.tv_item_goods_list_title, item.getTitle());
                    holder.setText(R.id.tv_item_goods_list_time, item.getTime());
                    holder.setText(R.id.tv_item_goods_list_price, "￥" + item.getPrice() + "/" + item.getUnit());
                    holder.setText(R.id.tv_item_goods_list_count, "销售量：" + item.getCount());
                    holder.setText(R.id.tv_item_goods_list_browse, "" + item.getBrowse());
                    // Review 0 shows the unconfirmed label and 1 hides it.
                    if (item.getReview() == 0) {
                        holder.getChildView(R.id.tv_item_goods_list_unconfirmed).setVisibility(View.VISIBLE);
                    } else if (item.getReview() == 1) {
                        holder.getChildView(R.id.tv_item_goods_list_unconfirmed).setVisibility(View.GONE);
                    }
                    // Opens the detail screen with request code 1, so a RESULT_OK return reloads
                    // this list through onActivityResult.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                            intent.putExtra("goods_id", item.getId());
                            startActivityForResult(intent, 1);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mGoodsBeanList);
        }
    }
}

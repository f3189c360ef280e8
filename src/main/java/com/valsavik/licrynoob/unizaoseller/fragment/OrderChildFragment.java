/*
 * Shows a paged order list for the single order state taken from the "order_title" argument. Most
 * reload paths reset mDataState to 0 and mPage to 1 before calling getData: resume, the reload
 * button, the empty-view click, pull-down, and an OK result from the detail screen. Pull-up
 * instead sets mDataState to 1 and advances mPage. getData posts the user id, state and page, then
 * replaces or appends to mList and passes it to showListView. showListView builds the adapter once
 * and afterwards only notifies it. Row tips depend on the tab state plus each order's remind and
 * status fields.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.valsavik.licrynoob.unizaoseller.activity.order.OrderDetailActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.OrderItemBean;
import com.valsavik.licrynoob.unizaoseller.bean.OrderTitleBean;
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

public class OrderChildFragment extends BaseFragment {

    /**
     * Loading and reload overlays. Reply handlers hide the loading overlay and show the reload one
     * only after a parse or network failure.
     */
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;
    private MyPullLayout mPullLayout;
    private ListView mListView;
    private MyAdapter<OrderItemBean> mAdapter;

    /**
     * Tab description read in beforeInflateView. Its state is both the "status" request parameter
     * and the selector for row tips.
     */
    private OrderTitleBean mOrderTitleBean;

    /**
     * Backing list handed to the adapter. Refresh replies clear it; load-more replies append to
     * it.
     */
    private List<OrderItemBean> mList = new ArrayList<>();

    // 0：刷新，1：加载更多
    private int mDataState = 0;

    /**
     * 1-based page number sent as "page". It is advanced before a load-more request and stepped
     * back if that request fails.
     */
    private int mPage = 1;

    @Override
    protected void beforeInflateView() {
        // Precondition: the arguments must hold an "order_title" parcelable, which OrderFragment
        // supplies for every tab.
        mOrderTitleBean = getArguments().getParcelable("order_title");
    }

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_order_child;
    }

    @Override
    public void initView() {
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);

        mPullLayout = byId(R.id.mpl_fragment_order_child);
        mListView = byId(R.id.lv_fragment_order_child);
    }

    @Override
    public void initData() {
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);

        // The list's empty view gets a click handler that behaves like the reload button: show
        // loading, reset to page 1 and request again.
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

        // First request. onResume also requests page 1, so the list is fetched again each time the
        // fragment resumes.
        getData();
    }

    @Override
    public void initEvent() {
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadingLinearLayout.setVisibility(View.VISIBLE);
                mReloadLinearLayout.setVisibility(View.GONE);

                mDataState = 0;
                mPage = 1;

                getData();
            }
        });

        // Pull-down always restarts from page 1, and its reply replaces the whole list.
        mPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout view) {
                mDataState = 0;
                mPage = 1;

                getData();
            }
        });

        mPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout view) {
                // Pull-up marks the request as load-more and advances the page before asking. From
                // page 1 this requests page 2; a failure sets mPage back to 1, so the next pull
                // asks for page 2 again.
                mDataState = 1;
                mPage++;

                getData();
            }
        });
    }

    @Override
    public void onResume() {
        // Every resume shows the loading overlay and reloads page 1. Any extra pages loaded
        // earlier are replaced when the reply arrives.
        super.onResume();

        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);

        mDataState = 0;
        mPage = 1;

        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one used when a row opens OrderDetailActivity. An OK
                // result reloads the first page.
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
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.ORDER_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both pull indicators are finished, whichever kind of request this reply answers.
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();

                if (mDataState == 0) {
                    // A refresh reply clears the list before parsing. So a refresh answered with a
                    // non-zero code ends with an empty list.
                    mList.clear();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0, size = data.length(); i < size; i++) {
                            JSONObject object = data.getJSONObject(i);
                            OrderItemBean orderItemBean = new OrderItemBean();
                            orderItemBean.setId(object.getLong("order_unid"));
                            orderItemBean.setImageUrl(object.getString("product_image"));
                            orderItemBean.setTitle(object.getString("order_title"));
                            orderItemBean.setSpec(object.getString("order_spec"));
                            orderItemBean.setPrice(object.getString("order_price"));
                            orderItemBean.setRemind(object.getInt("order_remind"));
                            orderItemBean.setStatus(object.getInt("deal_status"));
                            orderItemBean.setTime(object.getString("create_time"));
                            orderItemBean.setNumber(object.getLong("order_number"));

                            mList.add(orderItemBean);
                        }

                        // After a code 0 reply, the list is shown and both overlays hidden, even
                        // when the page returned zero rows.
                        showListView();

                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    } else {
                        // No data: for load-more, the page is stepped back so the same page is
                        // asked for next time, and the existing rows stay.
                        if (mDataState == 1) {
                            mPage--;
                        }
                        ToastUtil.showShort("暂无数据");

                        showListView();

                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed reply rolls back a load-more page the same way, but shows the
                    // reload overlay instead of updating the list.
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
                mPullLayout.onHeaderRefreshFinish();
                mPullLayout.onFooterLoadFinish();
                // A network failure takes the same rollback and shows the reload overlay; the
                // toast text depends on CommonUtil.isNet().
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
                // Values are read when Volley builds the body, so user, tab state and the current
                // mPage all come from the fields at that moment.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("user_id", MyVariable.sUserBean.getId() + "");
                paramsMap.put("status", mOrderTitleBean.getState() + "");
                paramsMap.put("page", mPage + "");

                return ApiUtil.encryptParams(paramsMap);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 显示列表
     */
    private void showListView() {
        // The adapter is created on the first call and bound to mList. Later calls pass the same
        // list to notifyData.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<OrderItemBean>(mActivity, mList, R.layout.item_fragment_order_child) {
                @Override
                public void convert(int position, ViewHolder holder, final OrderItemBean item) {
                    holder.setNetworkImageViewByUrl(R.id.niv_item_fragment_order_child_image, item.getImageUrl());
                    holder.setText(R.id.tv_item_fragment_order_child_title, item.getTitle());
                    holder.setText(R.id.tv_item_fragment_order_child_spec, item.getSpec());
                    holder.setText(R.id.tv_item_fragment_order_child_time, item.getTime());
                    // Price is prefixed with the currency sign and a space, e.g. "12.00" becomes
                    // "￥ 12.00".
                    holder.setText(R.id.tv_item_fragment_order_child_price, "￥ " + item.getPrice());

                    // One tip view per row; its text, colour and background depend on the tab
                    // state, the order's remind flag and its status.
                    TextView tipTextView = holder.getChildView(R.id.tv_item_fragment_order_child_tip);

                    int remind = item.getRemind();
                    int status = item.getStatus();

                    // Tab state 0 hides the tip, and state 1 shows a red buyer-reminder label only
                    // when remind is 1. State 2 maps status 0 to a grey awaiting-receipt label and
                    // statuses 1 to 3 to red return labels. State 3 maps status 0 or 3 to a grey
                    // buyer-confirmed label and status 2 to a grey return-received label.
                    switch (mOrderTitleBean.getState()) {
                        /**
                         * 未支付
                         */
                        case 0:
                            tipTextView.setVisibility(View.GONE);
                            break;
                        /**
                         * 待处理
                         */
                        case 1:
                            // 复用的行清除旧提示
                            tipTextView.setText("");
                            tipTextView.setBackgroundResource(0);
                            switch (remind) {
                                case 1:
                                    tipTextView.setText("买家提醒发货");
                                    tipTextView.setTextColor(getResources().getColor(R.color.colorRed));
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_red);
                                    break;
                            }
                            break;
                        /**
                         * 处理中
                         */
                        case 2:
                            switch (status) {
                                case 0:
                                    tipTextView.setText("等待买家收货");
                                    tipTextView.setTextColor(getResources().getColor(R.color.colorFontLight));
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_gray);
                                    break;
                                case 1:
                                    tipTextView.setText("买家申请退货");
                                    tipTextView.setTextColor(getResources().getColor(R.color.colorRed));
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_red);
                                    break;
                                case 2:
                                    tipTextView.setText("已同意退货");
                                    tipTextView.setTextColor(getResources().getColor(R.color.colorRed));
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_red);
                                    break;
                                case 3:
                                    tipTextView.setText("不同意退货");
                                    tipTextView.setTextColor(getResources().getColor(R.color.colorRed));
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_red);
                                    break;
                            }
                            break;
                        /**
                         * 已处理
                         */
                        case 3:
                            switch (status) {
                                case 0:
                                case 3:
                                    tipTextView.setText("买家已确认");
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_gray);
                                    break;
                                case 2:
                                    tipTextView.setText("已收到退货");
                                    tipTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_gray);
                                    break;
                            }
                            break;
                    }

                    // Quantity is prefixed with "x", e.g. 3 becomes "x3".
                    holder.setText(R.id.tv_item_fragment_order_child_number, "x" + item.getNumber());

                    // The click listener is reattached on every bind, so a reused row opens the id
                    // of the item it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                            intent.putExtra("order_item_id", item.getId());
                            // Uses request code 1, the code onActivityResult checks before
                            // reloading.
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

/*
 * Shows one seller order's details and lets the seller act on it according to the order's state.
 * initData reads the order id from the launching Intent, shows a progress dialog and calls
 * getData, whose POST response fills the shared views and then dispatches on order_status to one
 * init* method. Those methods set the status and payment text, show refund text and images through
 * showReturnGridView, and may add action buttons to mContentLinearLayout, sizing mFillerView to
 * match. The buttons lead to changeBenefit, sendGoods, returnGoods or receivedGoods; each sends
 * user_id and order_unid through ApiUtil.encryptParams on the shared Volley queue, hides the
 * progress dialog in both callbacks, and on code 0 finishes with RESULT_OK, as the back arrow and
 * back key also do.
 */
package com.valsavik.licrynoob.unizaoseller.activity.order;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.ZoomActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.fragment.EditDialogFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.util.ViewUtil;
import com.valsavik.licrynoob.unizaoseller.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    private ImageView mBackImageView;
    private ImageView mPhoneImageView;
    private TextView mStatusTextView;
    private TextView mAccountTextView;
    private TextView mInfoTextView;
    private TextView mAddressTextView;
    private NetworkImageView mCoverNetworkImageView;
    private TextView mTitleTextView;
    private TextView mSpecTextView;
    private TextView mPriceTextView;
    private TextView mNumberTextView;
    private TextView mAllTextView;
    private TextView mBenefitTextView;
    private TextView mActualTextView;
    private TextView mReturnTextView;
    private GridView mReturnGridView;
    private TextView mCommentNameTextView;
    private TextView mCommentContentTextView;
    private TextView mCommentTimeTextView;
    private CircleImageView mCommentPhotoCircleImageView;
    private LinearLayout mCommentStarsLinearLayout;
    /**
     * Bottom bar that receives the action buttons built at run time; only the branches that add a
     * button make it visible.
     */
    private LinearLayout mContentLinearLayout;
    private LinearLayout mPaidStyleLinearLayout;
    private TextView mPaidStyleTextView;
    private LinearLayout mReturnLinearLayout;
    private View mReturnView;
    private LinearLayout mCommentLinearLayout;
    /**
     * Placeholder whose height is set to the button bar's reported height and kept INVISIBLE,
     * which still takes up layout space.
     */
    private View mFillerView;

    /**
     * Cached from mFillerView in initData; the branch methods change its height in place and hand
     * it back with setLayoutParams so the new height takes effect.
     */
    private LinearLayout.LayoutParams mFillerParams;

    /**
     * Read from the Intent extra order_item_id, defaulting to 0 when the extra is absent, and sent
     * as order_unid in every request made here.
     */
    private long mOrderItemId;

    /**
     * Created on the first price-edit tap and reused on later taps.
     */
    private EditDialogFragment mBenefitDialog;
    /**
     * Pixel side of each square refund thumbnail, computed once in initData and applied in
     * showReturnGridView's adapter.
     */
    private int mImageLength;

    /**
     * Returns the layout resource for this screen; every id looked up with byId in this class must
     * exist in it.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_detail;
    }

    /**
     * Binds the layout views to fields; initData reads mFillerView and the branch methods use the
     * rest, so this binding must have run before them.
     */
    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_order_detail_back);
        mPhoneImageView = byId(R.id.iv_activity_order_detail_phone);
        mStatusTextView = byId(R.id.tv_activity_order_detail_status);
        mAccountTextView = byId(R.id.tv_activity_order_detail_account);
        mInfoTextView = byId(R.id.tv_activity_order_detail_info);
        mAddressTextView = byId(R.id.tv_activity_order_detail_address);
        mCoverNetworkImageView = byId(R.id.niv_activity_order_detail_cover);
        mTitleTextView = byId(R.id.tv_activity_order_detail_title);
        mSpecTextView = byId(R.id.tv_activity_order_detail_spec);
        mPriceTextView = byId(R.id.tv_activity_order_detail_price);
        mNumberTextView = byId(R.id.tv_activity_order_detail_number);
        mPaidStyleLinearLayout = byId(R.id.ll_activity_order_detail_paid_style);
        mPaidStyleTextView = byId(R.id.tv_activity_order_detail_paid_style);
        mAllTextView = byId(R.id.tv_activity_order_detail_all);
        mBenefitTextView = byId(R.id.tv_activity_order_detail_benefit);
        mActualTextView = byId(R.id.tv_activity_order_detail_actual);
        mReturnLinearLayout = byId(R.id.ll_activity_order_detail_return);
        mReturnTextView = byId(R.id.tv_activity_order_detail_return);
        mReturnView = byId(R.id.v_activity_order_detail_return);
        mReturnGridView = byId(R.id.gv_activity_order_detail_return);
        mCommentLinearLayout = byId(R.id.ll_activity_order_detail_comment);
        mCommentPhotoCircleImageView = byId(R.id.civ_activity_order_detail_comment_photo);
        mCommentNameTextView = byId(R.id.tv_activity_order_detail_comment_name);
        mCommentStarsLinearLayout = byId(R.id.ll_activity_order_detail_comment_stars);
        mCommentContentTextView = byId(R.id.tv_activity_order_detail_comment_content);
        mCommentTimeTextView = byId(R.id.tv_activity_order_detail_comment_time);
        mFillerView = byId(R.id.v_activity_order_detail_filler);
        mContentLinearLayout = byId(R.id.ll_activity_order_detail_content);
    }

    /**
     * Thumbnail size is the screen width minus 40dp, split four ways; for example, on a 1080 px
     * screen where dpToPx(40) gives 120 px, (1080 - 120) / 4 = 240 px, and the int cast drops any
     * fraction. The progress dialog shown here is hidden by whichever getData callback runs.
     */
    @Override
    public void initData() {
        // 接收订单信息
        mOrderItemId = getIntent().getLongExtra("order_item_id", 0);

        // 图片尺寸
        mImageLength = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(40)) / 4);
        // The cast requires the filler's parent to be a LinearLayout; this same params object is
        // later edited by the branch methods.
        mFillerParams = (LinearLayout.LayoutParams) mFillerView.getLayoutParams();

        // 显示网络请求进度条
        DialogUtil.showProgressDialog(mContext, "加载中");

        // 获取订单详情
        getData();
    }

    /**
     * Only the back arrow is wired here; action buttons get their listeners when the branch
     * methods create them.
     */
    @Override
    public void initEvent() {
        // The arrow and the hardware back key both return RESULT_OK, so the caller gets the same
        // result whether or not anything changed.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回时成功标识码
                setResult(RESULT_OK);

                finish();
            }
        });
    }

    /**
     * Intercepts the back key to set RESULT_OK before finishing. Returning true marks the event as
     * handled, so the superclass's default back handling does not also run. Other keys go to the
     * superclass unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回时成功标识码
            setResult(RESULT_OK);

            finish();

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 获取订单详情
     */
    private void getData() {
        // POST to the order-detail endpoint. Volley delivers the listener callbacks on the main
        // thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.ORDER_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when code is missing, and the catch turns that
                    // into the data-error toast.
                    int code = jsonObject.getInt("code");
                    // 判断请求结果
                    if (code == 0) {
                        // Each getString or getLong below throws if its key is absent; views set
                        // before the failing key keep their new text, and the status branch is
                        // skipped.
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        mAccountTextView.setText("订单号：" + dataObject.getString("order_unid"));
                        mInfoTextView.setText(dataObject.getString("order_name") + "      " + dataObject.getString("order_phone"));
                        mAddressTextView.setText(dataObject.getString("order_address"));

                        mCoverNetworkImageView.setImageUrl(dataObject.getString("product_image"), MyVariable.sImageLoader);
                        mTitleTextView.setText(dataObject.getString("order_title"));
                        mSpecTextView.setText(dataObject.getString("order_spec"));
                        // The item price line and the total line both show order_total_fee; the
                        // discount comes from order_discount and the amount paid from order_price.
                        mPriceTextView.setText("￥" + dataObject.getString("order_total_fee"));
                        mNumberTextView.setText("x" + dataObject.getLong("order_number"));

                        mAllTextView.setText("￥" + dataObject.getString("order_total_fee"));
                        mBenefitTextView.setText("￥" + dataObject.getString("order_discount"));
                        mActualTextView.setText("实付款：￥" + dataObject.getString("order_price"));

                        // Dispatches to one branch per status, and 3 and 4 share initConfirmed,
                        // which tells them apart again. A status outside 0 to 5 matches no case,
                        // so no button is added and the status and payment text keep their layout
                        // values.
                        int orderStatus = dataObject.getInt("order_status");
                        switch (orderStatus) {
                            case 0://待付款
                                initUnpaid(dataObject);
                                break;
                            case 1://待发货
                                initUndelivered(dataObject);
                                break;
                            case 2://待确认
                                initUnConfirmed(dataObject);
                                break;
                            case 3://已完成
                            case 4://已取消
                                initConfirmed(dataObject);
                                break;
                            case 5://退货售后
                                initReceived(dataObject);
                                break;
                        }
                    } else {
                        // A non-zero code leaves the screen with its layout defaults and the
                        // activity open.
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            // Runs for connection failures and error responses; CommonUtil.isNet chooses between
            // the no-connection toast and the general network-error toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                // 区分网络状态
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            // Volley calls this when it builds the POST body. The + "" turns the numbers into
            // strings, and the request sends the map returned by ApiUtil.encryptParams rather than
            // the plain one.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // 商家id
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // 订单唯一码
                params.put("order_unid", mOrderItemId + "");

                // 加密参数
                params = ApiUtil.encryptParams(params);

                return params;
            }
        };

        // 添加到网络请求列表
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 用户待付款时，隐藏支付方式，显示电话和修改价格按钮
     */
    private void initUnpaid(JSONObject obj) {
        // Only this branch shows the phone icon and its label; the number is order_phone, the same
        // value shown on the info line.
        try {
            // 显示电话按钮
            mPhoneImageView.setVisibility(View.VISIBLE);
            byId(R.id.tv_activity_order_detail_phone).setVisibility(View.VISIBLE);
            // final so the nested click listeners can capture it.
            final String phone = obj.getString("order_phone");
            mPhoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示打电话提示框
                    DialogUtil.showDialog(mContext, "拨打电话", phone, "呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 拨打电话
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL dials at once and needs CALL_PHONE. The permission is
                            // checked when the user taps; if it is not granted, the tap does
                            // nothing and no permission request is made.
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {// 权限判断
                                startActivity(intent);
                            }
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        // Choosing cancel runs no code of its own here.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
            });

            mStatusTextView.setText("订单状态：待付款");
            // The payment-method row is hidden for this status.
            mPaidStyleLinearLayout.setVisibility(View.GONE);

            // Built in code rather than in the layout; the same padding, white text and red
            // rounded background recur on every action button in this class.
            TextView changeBenefitTextView = new TextView(mContext);
            changeBenefitTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            changeBenefitTextView.setPadding((int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8),
                    (int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8));
            changeBenefitTextView.setText("修改价格");
            changeBenefitTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            changeBenefitTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
            // 点击修改优惠
            changeBenefitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示修改优惠价格对话框
                    showChangeBenefitDialog();
                }
            });
            // 添加到节点
            mContentLinearLayout.addView(changeBenefitTextView);

            // 设置底部view的高度
            mFillerParams.height = ViewUtil.getViewHeight(mContentLinearLayout);
            // The button is added before the height is read, so the filler matches the bar with
            // the button in it; setLayoutParams applies the changed height.
            mFillerView.setLayoutParams(mFillerParams);
            mContentLinearLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the filler's space in the layout while drawing
            // nothing.
            mFillerView.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort("数据异常");
        }
    }

    /**
     * 用户已付款待发货时，显示支付方式和确认发货按钮
     */
    private void initUndelivered(JSONObject obj) {
        try {
            mStatusTextView.setText("订单状态：待发货");

            // Payment type 1 or 2 sets the label; any other value leaves the layout's text. This
            // branch does not change the row's visibility.
            switch (obj.getInt("order_paytype")) {
                case 1://微信支付
                    mPaidStyleTextView.setText("微信支付");
                    break;
                case 2://支付宝支付
                    mPaidStyleTextView.setText("支付宝支付");
                    break;
            }

            TextView sendGoodsTextView = new TextView(mContext);
            sendGoodsTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sendGoodsTextView.setPadding((int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8),
                    (int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8));
            sendGoodsTextView.setText("确认发货");
            sendGoodsTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            sendGoodsTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
            // 点击确认发货
            sendGoodsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确认是否已经发货
                    DialogUtil.showPNDialog(mContext, "确认是否已经发货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 显示发货等待提示
                            DialogUtil.showProgressDialog(mContext, "发货中");

                            // 确认发货
                            sendGoods();
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Declining sends nothing, so the order state stays as it was.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
            // 添加到节点
            mContentLinearLayout.addView(sendGoodsTextView);

            // 设置底部view的高度
            mFillerParams.height = ViewUtil.getViewHeight(mContentLinearLayout);
            // Same filler sizing as in initUnpaid, done after the button has been added.
            mFillerView.setLayoutParams(mFillerParams);
            mContentLinearLayout.setVisibility(View.VISIBLE);
            mFillerView.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort("数据异常");
        }
    }

    /**
     * 订单待确认时，如已申请退货，显示退货信息和同意、不同意退货按钮
     */
    private void initUnConfirmed(JSONObject obj) {
        try {
            mStatusTextView.setText("订单状态：待确认");

            switch (obj.getInt("order_paytype")) {
                case 1://微信支付
                    mPaidStyleTextView.setText("微信支付");
                    break;
                case 2://支付宝支付
                    mPaidStyleTextView.setText("支付宝支付");
                    break;
            }

            // Only deal_status 1 shows the refund section and the approve and reject buttons; any
            // other value hides the section and leaves the button bar as the layout set it.
            switch (obj.getInt("deal_status")) {
                case 1://已申请退换货
                    mReturnLinearLayout.setVisibility(View.VISIBLE);
                    mReturnTextView.setText(obj.getString("refund_remark"));
                    // Copies the JSON array into a list; an empty array gives an empty list, and
                    // showReturnGridView then leaves the image area alone.
                    JSONArray imageArray = obj.getJSONArray("refund_images");
                    List<String> imageList = new ArrayList<>();
                    int imageLength = imageArray.length();
                    for (int i = 0; i < imageLength; i++) {
                        imageList.add(imageArray.getString(i));
                    }
                    // 显示图片
                    showReturnGridView(imageList);

                    // One params object is shared by both buttons; both are WRAP_CONTENT and
                    // neither is changed later.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView unagreeTextView = new TextView(mContext);
                    unagreeTextView.setLayoutParams(layoutParams);
                    unagreeTextView.setPadding((int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8),
                            (int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8));
                    unagreeTextView.setGravity(Gravity.CENTER);
                    unagreeTextView.setText("不同意退货");
                    unagreeTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    unagreeTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
                    // Reject sends deal_status 3 to returnGoods after showing the progress dialog;
                    // no confirmation is asked.
                    unagreeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 显示等待提示框
                            DialogUtil.showProgressDialog(mContext, "审批中");
                            // 不同意退换货
                            returnGoods(3);
                        }
                    });
                    // 添加到节点
                    mContentLinearLayout.addView(unagreeTextView);

                    // Fixed 48dp-wide, zero-height spacer between the two buttons, so the bar
                    // reads reject, gap, approve.
                    View fillerView = new View(mContext);
                    fillerView.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(48), 0));
                    mContentLinearLayout.addView(fillerView);

                    TextView agreeTextView = new TextView(mContext);
                    agreeTextView.setLayoutParams(layoutParams);
                    agreeTextView.setPadding((int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8),
                            (int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8));
                    agreeTextView.setGravity(Gravity.CENTER);
                    agreeTextView.setText("同意退货");
                    agreeTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    agreeTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
                    // Approve sends deal_status 2 to returnGoods, also without a confirmation
                    // step.
                    agreeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 显示等待提示框
                            DialogUtil.showProgressDialog(mContext, "审批中");
                            // 同意退换货
                            returnGoods(2);
                        }
                    });
                    // 添加到节点
                    mContentLinearLayout.addView(agreeTextView);

                    // 设置底部view的高度
                    mFillerParams.height = ViewUtil.getViewHeight(mContentLinearLayout);
                    // The filler is sized only after all three children are in the bar.
                    mFillerView.setLayoutParams(mFillerParams);
                    mContentLinearLayout.setVisibility(View.VISIBLE);
                    mFillerView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    mReturnLinearLayout.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort("数据异常");
        }
    }

    /**
     * 订单已完成或已取消时，显示退货信息和评价
     */
    private void initConfirmed(JSONObject obj) {
        try {
            // order_status is read again because this method serves both 3 and 4; getData sends no
            // other value here.
            switch (obj.getInt("order_status")) {
                case 3:
                    mStatusTextView.setText("订单状态：已完成");
                    break;
                case 4:
                    mStatusTextView.setText("订单状态：已取消");
                    break;
            }

            switch (obj.getInt("order_paytype")) {
                case 1://微信支付
                    mPaidStyleTextView.setText("微信支付");
                    break;
                case 2://支付宝支付
                    mPaidStyleTextView.setText("支付宝支付");
                    break;
            }

            // deal_status 1, 2 or 3 shows the refund remark and images, and any other value hides
            // the section. This branch adds no action button.
            switch (obj.getInt("deal_status")) {
                case 1:
                case 2:
                case 3:
                    mReturnLinearLayout.setVisibility(View.VISIBLE);
                    mReturnTextView.setText(obj.getString("refund_remark"));
                    JSONArray imageArray = obj.getJSONArray("refund_images");
                    List<String> imageList = new ArrayList<>();
                    int imageLength = imageArray.length();
                    for (int i = 0; i < imageLength; i++) {
                        imageList.add(imageArray.getString(i));
                    }
                    // 显示图片
                    showReturnGridView(imageList);
                    break;
                default:
                    mReturnLinearLayout.setVisibility(View.GONE);
                    break;
            }

            // A zero order_judgement leaves the review card as the layout set it; any other value
            // shows the reviewer's photo, name, stars, text and time.
            long commentId = obj.getLong("order_judgement");
            if (commentId != 0) {
                mCommentLinearLayout.setVisibility(View.VISIBLE);
                mCommentPhotoCircleImageView.setDefaultImageResId(R.drawable.default_photo);
                mCommentPhotoCircleImageView.setImageUrl(obj.getString("user_img"), MyVariable.sImageLoader);
                mCommentNameTextView.setText(obj.getString("user_nicename"));

                // The level colours the first stars red: for example, level 3 makes indices 0 to 2
                // red and 3 to 4 gray. A level of 0 or below gives five gray stars, and 5 or more
                // gives five red ones.
                int level = obj.getInt("judgement_level");
                // 16dp square with 2dp side margins; one params object is shared by all five
                // stars.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(16),
                        (int) DisplayUtil.dpToPx(16));
                imageParams.setMargins((int) DisplayUtil.dpToPx(2), 0, (int) DisplayUtil.dpToPx(2), 0);
                for (int i = 0; i < 5; i++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(imageParams);
                    if (i < level) {
                        imageView.setImageResource(R.drawable.star_red);
                    } else {
                        imageView.setImageResource(R.drawable.star_gray);
                    }
                    // Inserting at index i puts the five stars, in order, ahead of any children
                    // the layout already holds.
                    mCommentStarsLinearLayout.addView(imageView, i);
                }
                mCommentContentTextView.setText(obj.getString("judgement_content"));
                mCommentTimeTextView.setText(obj.getString("judgement_time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort("数据异常");
        }
    }

    /**
     * 用户退货售后
     */
    private void initReceived(JSONObject obj) {
        try {
            mStatusTextView.setText("订单状态：退货售后");

            // This branch makes the payment row visible before setting its label.
            mPaidStyleLinearLayout.setVisibility(View.VISIBLE);
            switch (obj.getInt("order_paytype")) {
                case 1://微信支付
                    mPaidStyleTextView.setText("微信支付");
                    break;
                case 2://支付宝支付
                    mPaidStyleTextView.setText("支付宝支付");
                    break;
            }

            // Same refund display as initConfirmed: deal_status 1 to 3 shows it, and any other
            // value hides it.
            switch (obj.getInt("deal_status")) {
                case 1:
                case 2:
                case 3:
                    mReturnLinearLayout.setVisibility(View.VISIBLE);
                    mReturnTextView.setText(obj.getString("refund_remark"));
                    JSONArray imageArray = obj.getJSONArray("refund_images");
                    List<String> imageList = new ArrayList<>();
                    int imageLength = imageArray.length();
                    for (int i = 0; i < imageLength; i++) {
                        imageList.add(imageArray.getString(i));
                    }
                    // 显示图片
                    showReturnGridView(imageList);
                    break;
                default:
                    mReturnLinearLayout.setVisibility(View.GONE);
                    break;
            }

            // Confirm-return-received button; after the positive choice it shows a progress dialog
            // and calls receivedGoods.
            TextView receivedReturnTextView = new TextView(mContext);
            receivedReturnTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            receivedReturnTextView.setPadding((int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8),
                    (int) DisplayUtil.dpToPx(24), (int) DisplayUtil.dpToPx(8));
            receivedReturnTextView.setText("收到退货");
            receivedReturnTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            receivedReturnTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
            // 点击确认收到退货
            receivedReturnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确认是否收到退货
                    DialogUtil.showPNDialog(mContext, "确认是否收到退货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 显示一般等待提示框
                            DialogUtil.showProgressDialog(mContext, "确认中");

                            // 确认收到退货
                            receivedGoods();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
            // 添加到节点
            mContentLinearLayout.addView(receivedReturnTextView);

            // 设置底部view的高度
            mFillerParams.height = ViewUtil.getViewHeight(mContentLinearLayout);
            // The filler is sized after the button is in the bar, as in the other branches.
            mFillerView.setLayoutParams(mFillerParams);
            mContentLinearLayout.setVisibility(View.VISIBLE);
            mFillerView.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort("数据异常");
        }
    }

    /**
     * 显示修改优惠价格对话框
     */
    private void showChangeBenefitDialog() {
        // 显示修改优惠对话框
        if (null == mBenefitDialog) {
            mBenefitDialog = new EditDialogFragment();
        }
        // show() commits a FragmentManager transaction that runs later, so the listener set on the
        // next line is already attached when the fragment builds its views.
        mBenefitDialog.show(getSupportFragmentManager(), "mBenefitDialog");
        mBenefitDialog.setOnEditDialogListener(new EditDialogFragment.OnEditDialogListener() {
            @Override
            public void setEditTitle(TextView title) {
                // 设置标题
                title.setText("修改价格");
            }

            @Override
            public void setEditContent(EditText content) {
                // 设置内容
                content.setHint("请填写修改后的价格");
                // Number class plus the decimal flag: the two constants are separate bits, so
                // adding them is the same as OR-ing them, and the field accepts digits with a
                // decimal point.
                content.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            @Override
            public void setEditOk(TextView ok, final EditText content) {
                // 设置确定按钮
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text gets only an emptiness check here. An empty entry shows
                        // a toast and keeps the dialog open; any other value closes the dialog and
                        // goes to the server, which reports out-of-range amounts through its
                        // result code.
                        String benefit = content.getText().toString().trim();
                        if (TextUtils.isEmpty(benefit)) {
                            ToastUtil.showShort("修改价格不能为空");
                        } else {
                            // 隐藏对话框
                            mBenefitDialog.dismiss();

                            // 显示网络请求进度条
                            DialogUtil.showProgressDialog(mContext, "修改价格中");

                            // 修改优惠价格
                            changeBenefit(benefit);
                        }
                    }
                });
            }

            @Override
            public void setEditCancel(TextView cancel) {
                // 设置取消按钮
                cancel.setOnClickListener(new View.OnClickListener() {
                    // Cancel only dismisses the dialog; no request is sent.
                    @Override
                    public void onClick(View v) {
                        // 隐藏对话框
                        mBenefitDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 修改优惠价格
     */
    private void changeBenefit(final String benefit) {
        // Sends the entered text as order_price. Code 0 toasts success and finishes with RESULT_OK
        // so the caller can refresh. Codes 1 and 2 and any other code only toast and keep the
        // screen open for another try.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.CHANGE_BENEFIT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 判断请求结果
                    if (code == 0) {
                        ToastUtil.showShort("修改优惠价格成功");
                        // 设置修改优惠成功标识码
                        setResult(RESULT_OK);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else if (code == 2) {
                        ToastUtil.showShort("优惠价格不能大于订单总价");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                // 区分网络状态
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            // Same fields as getData plus order_price, all passed through encryptParams.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // 商家id
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // 订单唯一码
                params.put("order_unid", mOrderItemId + "");
                // 修改后的价格
                params.put("order_price", benefit);

                // 加密参数
                params = ApiUtil.encryptParams(params);

                return params;
            }
        };

        // 添加到网络请求列表
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 确认发货
     */
    private void sendGoods() {
        // Marks the order as shipped on the server. Success finishes with RESULT_OK without a
        // toast; code 1 shows the no-data toast and any other code the request-error toast,
        // leaving the screen open.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SEND_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 判断请求结果
                    if (code == 0) {
                        // 设置成功标识码
                        setResult(RESULT_OK);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                // 区分网络状态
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

                // 商家id
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // 订单唯一码
                params.put("order_unid", mOrderItemId + "");

                // 加密参数
                params = ApiUtil.encryptParams(params);

                return params;
            }
        };

        // 添加到网络请求列表
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 审批退货（2 同意，3 不同意）
     */
    private void returnGoods(final int status) {
        // status is the deal_status sent to the server: initUnConfirmed passes 3 from the reject
        // button and 2 from the approve button. It is final so getParams in the anonymous request
        // can read it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.RETURN_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 判断请求结果
                    if (code == 0) {
                        ToastUtil.showShort("审批完成");
                        // 设置成功标识码
                        setResult(RESULT_OK);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                // 区分网络状态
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

                // 商家id
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // 订单唯一码
                params.put("order_unid", mOrderItemId + "");
                // 处理状态
                params.put("deal_status", status + "");

                // 加密参数
                params = ApiUtil.encryptParams(params);

                return params;
            }
        };

        // 添加到网络请求列表
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 确认收到退货
     */
    private void receivedGoods() {
        // Confirms on the server that the returned goods arrived; success toasts, sets RESULT_OK
        // and finishes, and other codes only toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.RECEIVED_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 判断请求结果
                    if (code == 0) {
                        ToastUtil.showShort("确认成功");

                        // 设置成功标识码
                        setResult(RESULT_OK);

                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭等待提示
                DialogUtil.hideProgressDialog();

                // 区分网络状态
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

                // 商家id
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // 订单唯一码
                params.put("order_unid", mOrderItemId + "");

                // 加密参数
                params = ApiUtil.encryptParams(params);

                return params;
            }
        };

        // 添加到网络请求列表
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Fills the refund image grid from a list of image URLs. An empty list changes nothing, so the
     * divider and grid keep their layout state. Each cell is resized to an mImageLength square
     * before its URL is set, and tapping a cell opens ZoomActivity on the whole list at that
     * cell's position.
     */
    private void showReturnGridView(final List<String> imageList) {
        if (imageList.size() != 0) {
            mReturnView.setVisibility(View.VISIBLE);
            mReturnGridView.setPadding((int) DisplayUtil.dpToPx(8), (int) DisplayUtil.dpToPx(8),
                    (int) DisplayUtil.dpToPx(8), (int) DisplayUtil.dpToPx(8));
            mReturnGridView.setAdapter(new MyAdapter<String>(mContext, imageList, R.layout.item_grid_view_image) {
                @Override
                public void convert(final int position, ViewHolder holder, String bean) {
                    NetworkImageView imageView = holder.getChildView(R.id.niv_item_grid_view_image);
                    // The cast requires the image's parent in item_grid_view_image to be a
                    // FrameLayout; width and height are both set so each thumbnail is square.
                    FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    imageParams.width = mImageLength;
                    imageParams.height = mImageLength;
                    imageView.setLayoutParams(imageParams);
                    imageView.setImageUrl(bean, MyVariable.sImageLoader);
                    // The cast to ArrayList holds because every caller here builds the list with
                    // new ArrayList; position is final so the click listener can capture it.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 显示大图功能
                            ZoomActivity.startThis(mContext, (ArrayList<String>) imageList, position);
                        }
                    });
                }
            });
            // Called after setAdapter so the helper works with the filled adapter; the 4 matches
            // the count that divides the width for mImageLength, and 8dp matches the grid padding
            // set above.
            ViewUtil.setAbsListViewHeight(mReturnGridView, 4, (int) DisplayUtil.dpToPx(8));
        }
    }
}

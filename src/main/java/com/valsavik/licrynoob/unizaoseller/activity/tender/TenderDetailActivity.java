/*
 * Loads one tender by the id passed in the Intent and fills the title, verified badge, update time
 * and release time. It then adds a child fragment chosen by the tender type. The same detail
 * endpoint is queried again after a collect request, to refresh the collect icon and choose a
 * toast. mTenderItemId is set in initData before any request, and every request and child fragment
 * depends on it. The share action opens a share panel for a link built from the same id.
 */
package com.valsavik.licrynoob.unizaoseller.activity.tender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderMaterialFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderProjectFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderRefinanceFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderServiceFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderTalentFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderTeamFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenderDetailActivity extends BaseActivity {

    private ImageView mBackImageView;
    private ImageView mShareImageView;
    private ImageView mCollectionImageView;
    private TextView mTitleTextView;
    private ImageView mCheckedImageView;
    private TextView mUpdateTextView;
    private TextView mReleaseTextView;


    /**
     * Share link: TENDER_SHARE followed by the tender id, fixed once in initData.
     */
    private String mShareUrl;
    /**
     * Tender id from the Intent, defaulting to 0 when absent. It is sent as bid_id or post_id and
     * passed to the child fragment.
     */
    private long mTenderItemId;
    /**
     * Collect state taken from the server's "collect" field: 0 uncollected, 1 collected. Other
     * values leave the icon as it was.
     */
    private int mCollectionStatus;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tender_detail;
    }

    @Override
    public void initView() {

        mBackImageView = byId(R.id.iv_activity_tender_detail_back);
        mCollectionImageView = byId(R.id.iv_activity_tender_detail_collection);
        mShareImageView = byId(R.id.iv_activity_tender_detail_share);
        mTitleTextView = byId(R.id.tv_activity_tender_detail_title);
        mCheckedImageView = byId(R.id.iv_activity_tender_detail_checked);
        mUpdateTextView = byId(R.id.tv_activity_tender_detail_update_time);
        mReleaseTextView = byId(R.id.tv_activity_tender_detail_release_time);
    }

    @Override
    public void initData() {

        // The error, non-zero-code and parse-failure branches of getData hide this dialog; its
        // success branch does not call hideProgressDialog.
        DialogUtil.showProgressDialog(mContext, "加载中");

        mTenderItemId = getIntent().getLongExtra("tender_item_id", 0);
        mShareUrl = ApiUtil.TENDER_SHARE + mTenderItemId;

        getData();
    }

    @Override
    public void initEvent() {

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // RESULT_OK is set only through this back icon, before closing.
                setResult(RESULT_OK);
                finish();
            }
        });

        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showShare();
            }
        });

        mCollectionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays up across two chained requests. It is hidden by collect's
                // failure branches or by getCollectionStatus's response.
                DialogUtil.showProgressDialog(mContext, "收藏中");

                collect();
            }
        });
    }

    /**
     * Fetches the tender detail for the current user and tender id, then fills the header views
     * and attaches one type-specific fragment.
     */
    private void getData() {

        StringRequest stringRequest = new StringRequest (
                Request.Method.POST,
                ApiUtil.URL + ApiUtil.TENDER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {

                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");

                                // The icon is updated first. If a later key is missing, the icon
                                // stays set while the JSONException branch shows the data-error
                                // toast.
                                mCollectionStatus = dataJSONObject.getInt("collect");
                                setCollectionStatus();

                                //设置标题
                                mTitleTextView.setText(dataJSONObject.getString("bid_name"));

                                //设置是否为认证用户
                                if (dataJSONObject.getString("checked").equals("已认证")) {

                                    mCheckedImageView.setVisibility(View.VISIBLE);
                                }

                                //设置更新时间
                                String update = dataJSONObject.getString("update_time");
                                // An empty update_time falls back to the creation time. For
                                // example, update_time "" and create_time "2-1" both labels show
                                // "2-1".
                                if (TextUtils.isEmpty(update)) {

                                    mUpdateTextView.setText(dataJSONObject.getString("create_time"));
                                } else {

                                    mUpdateTextView.setText(dataJSONObject.getString("update_time"));
                                }


                                //设置发布时间
                                mReleaseTextView.setText(dataJSONObject.getString("create_time"));

                                //添加碎片
                                int tenderType;
                                // The server's type label is mapped in two steps: label to an
                                // index 0 to 5, then index to fragment class. An unknown label
                                // gives -1, and no fragment is added.
                                String tenderString = dataJSONObject.getString("bids_type");

                                switch (tenderString) {

                                    case "人才招聘":
                                        tenderType = 4;
                                        break;
                                    case "工程招标":
                                        tenderType = 0;
                                        break;
                                    case "材料招标":
                                        tenderType = 1;
                                        break;
                                    case "服务招标":
                                        tenderType = 2;
                                        break;
                                    case "项目融资":
                                        tenderType = 3;
                                        break;
                                    case "班组招募":
                                        tenderType = 5;
                                        break;
                                    default:
                                        tenderType = -1;
                                        break;
                                }

                                // Each case adds one fragment. The container therefore receives at
                                // most one fragment per successful getData call.
                                switch (tenderType) {

                                    case 0:
                                        addChildFragment(new TenderProjectFragment());
                                        break;
                                    case 1:
                                        addChildFragment(new TenderMaterialFragment());
                                        break;
                                    case 2:
                                        addChildFragment(new TenderServiceFragment());
                                        break;
                                    case 3:
                                        addChildFragment(new TenderRefinanceFragment());
                                        break;
                                    case 4:
                                        addChildFragment(new TenderTalentFragment());
                                        break;
                                    case 5:
                                        addChildFragment(new TenderTeamFragment());
                                        break;
                                    default:
                                        break;
                                }
                            } else {

                                DialogUtil.hideProgressDialog();
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {

                            DialogUtil.hideProgressDialog();
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        DialogUtil.hideProgressDialog();

                        if(!CommonUtil.isNet()){

                            ToastUtil.showShort("网络未连接");
                        }else{

                            ToastUtil.showShort("网络错误");
                        }
                    }
                }){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String,String> map = new HashMap<>();
                    map.put("user_id", MyVariable.sUserBean.getId()+"");
                    map.put("bid_id", mTenderItemId + "");
                    return ApiUtil.encryptParams(map);
                }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Swaps the collect icon to match mCollectionStatus; values other than 0 and 1 change nothing.
     */
    private void setCollectionStatus() {

        switch (mCollectionStatus) {
            case 0:
                mCollectionImageView.setImageResource(R.drawable.collection);
                break;
            case 1:
                mCollectionImageView.setImageResource(R.drawable.collection_already);
                break;
        }
    }

    /**
     * The tender id goes into the fragment arguments under "tender_item_id", so the fragment can
     * load its own part. add() does not remove earlier fragments. The simple class name is used as
     * the tag, and commit() runs the transaction asynchronously.
     */
    private void addChildFragment(Fragment fragment) {

        Bundle bundle = new Bundle();
        bundle.putLong("tender_item_id", mTenderItemId);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_tender_detail_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    /**
     * Builds a one-key share with a fixed title and text, the logo image from the app image
     * folder, and the tender link. ShareSDK is initialised on every tap, right before the panel is
     * shown.
     */
    private void showShare() {

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("有意招");
        oks.setText("有意招招标详情");
        oks.setImagePath(MyVariable.sImagePath + File.separator + "logo.jpg");
        oks.setUrl(mShareUrl);
        oks.show(this);
    }

    /**
     * Posts the collect request for this tender under post_table "bid". Only the response code is
     * read from it, so the new state is fetched afterwards by getCollectionStatus.
     */
    private void collect() {

        StringRequest stringRequest = new StringRequest (
                Request.Method.POST,
                ApiUtil.URL + ApiUtil.TENDER_COLLECTION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {

                                // The collect response carries no state, so the detail is fetched
                                // again to learn the current collect value.
                                getCollectionStatus();
                            } else {

                                DialogUtil.hideProgressDialog();
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {

                            DialogUtil.hideProgressDialog();
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        DialogUtil.hideProgressDialog();

                        if(!CommonUtil.isNet()){

                            ToastUtil.showShort("网络未连接");
                        }else{

                            ToastUtil.showShort("网络错误");
                        }
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("user_id", MyVariable.sUserBean.getId()+"");
                map.put("post_table", "bid");
                map.put("post_id", mTenderItemId + "");
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Repeats the detail request with the same parameters as getData, but reads only "collect". It
     * updates the icon and shows a toast for the resulting state. It hides the progress dialog as
     * soon as any response arrives.
     */
    private void getCollectionStatus() {

        StringRequest stringRequest = new StringRequest (
                Request.Method.POST,
                ApiUtil.URL + ApiUtil.TENDER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        DialogUtil.hideProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {

                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");

                                mCollectionStatus = dataJSONObject.getInt("collect");
                                setCollectionStatus();

                                // The toast follows the refreshed state: 0 shows the cancelled
                                // message and 1 the success message. Any other value shows
                                // neither.
                                if (mCollectionStatus == 0) {

                                    ToastUtil.showShort("取消收藏！");
                                } else if (mCollectionStatus == 1) {

                                    ToastUtil.showShort("收藏成功！");
                                }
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
                    public void onErrorResponse(VolleyError volleyError) {

                        DialogUtil.hideProgressDialog();

                        if(!CommonUtil.isNet()){

                            ToastUtil.showShort("网络未连接");
                        }else{

                            ToastUtil.showShort("网络错误");
                        }
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("user_id", MyVariable.sUserBean.getId()+"");
                map.put("bid_id", mTenderItemId + "");
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }
}

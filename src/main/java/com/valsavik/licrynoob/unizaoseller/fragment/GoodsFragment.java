/*
 * Builds the goods screen: a tip banner loaded from the server, an add button, and a ViewPager of
 * three GoodsChildFragment tabs under a MagicIndicator title strip. initData first fires the tip
 * request, then fills mGoodsTitleBeanList with status 1, 2 and 3. It creates one child per entry
 * with that entry as its "goods_title" argument, and sets up the pager adapter and navigator. The
 * navigator reads its count and titles from the same list, so index i names the same status in the
 * strip and in the pager.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.goods.GoodsAddActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentAdapter;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsTitleBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ext.titles.ScaleTransitionPagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * -------------------------------------------------------------------
 * 商品界面的fragment
 * -------------------------------------------------------------------
 */

public class GoodsFragment extends BaseFragment {

    private ImageView mPlusImageView;
    private TextView mTipTextView;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * Single source of tab order: an index here is both a pager page and a title position.
     */
    private List<GoodsTitleBean> mGoodsTitleBeanList = new ArrayList<>();
    /**
     * Children built in initData and handed to MyFragmentAdapter; the list order must match
     * mGoodsTitleBeanList.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_goods;
    }

    @Override
    public void initView() {
        mPlusImageView = byId(R.id.iv_fragment_goods_plus);
        mTipTextView = byId(R.id.tv_fragment_goods_tip);
        mMagicIndicator = byId(R.id.mi_fragment_goods);
        mViewPager = byId(R.id.vp_fragment_goods);
    }

    @Override
    public void initData() {
        // Asynchronous; the tip banner is updated later by the callback while the tabs are built
        // now.
        getInfoData();

        // These ints are what each child sends as "status"; the strings are the tab titles.
        mGoodsTitleBeanList.add(new GoodsTitleBean(1, "待审核"));
        mGoodsTitleBeanList.add(new GoodsTitleBean(2, "待上架"));
        mGoodsTitleBeanList.add(new GoodsTitleBean(3, "已上架"));

        for (int i = 0; i < mGoodsTitleBeanList.size(); i++) {
            GoodsChildFragment goodsChildFragment = new GoodsChildFragment();
            Bundle bundle = new Bundle();
            // The key must be "goods_title" because GoodsChildFragment reads that key in
            // beforeInflateView.
            bundle.putParcelable("goods_title", mGoodsTitleBeanList.get(i));
            goodsChildFragment.setArguments(bundle);
            mFragmentList.add(goodsChildFragment);
        }
        // The child fragment manager nests the tabs inside this fragment's lifecycle.
        mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), mFragmentList));

        final CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the three titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mGoodsTitleBeanList == null ? 0 : mGoodsTitleBeanList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mGoodsTitleBeanList.get(index).getTitle());
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorRed));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title jumps the pager to the same index.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator bezierPagerIndicator = new BezierPagerIndicator(context);
                bezierPagerIndicator.setColors(getResources().getColor(R.color.colorRed));
                return bezierPagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);

        // Keeps the indicator in step with pager scrolling and page changes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void initEvent() {
        mPlusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, GoodsAddActivity.class);
                // Opens the add-goods screen with request code 1.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void getInfoData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GOODS_TIP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 updates the banner; other codes leave it as it was.
                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        // An empty tip hides the banner, and any other text shows it.
                        if (TextUtils.isEmpty(data)) {
                            mTipTextView.setVisibility(View.GONE);
                        } else {
                            mTipTextView.setVisibility(View.VISIBLE);
                        }
                        mTipTextView.setText(data);
                        mTipTextView.setFocusable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same toast choice as the child list: no connection versus another network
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
                // The tip request sends only the user id, passed through ApiUtil.encryptParams
                // like the list request.
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }
}

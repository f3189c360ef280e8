/*
 * Builds the order screen from four fixed tabs with states 0 to 3. Each tab gets its own
 * OrderChildFragment carrying its OrderTitleBean under "order_title", and a ViewPager pages them
 * through the child fragment manager. A MagicIndicator navigator draws one scaling title per tab
 * plus a red Bezier indicator. ViewPagerHelper.bind keeps the indicator and the pager in step.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentAdapter;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.OrderTitleBean;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ext.titles.ScaleTransitionPagerTitleView;

public class OrderFragment extends BaseFragment {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    /**
     * Tab order here is page order. Each bean's state number is what the matching child sends as
     * its status and uses to pick row tips.
     */
    private List<OrderTitleBean> mOrderTitleBeanList = new ArrayList<>();

    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_order;
    }

    @Override
    public void initView() {
        mMagicIndicator = byId(R.id.mi_fragment_order);
        mViewPager = byId(R.id.vp_fragment_order);
    }

    @Override
    public void initData() {
        mOrderTitleBeanList.add(new OrderTitleBean(0, "未支付"));
        mOrderTitleBeanList.add(new OrderTitleBean(1, "待处理"));
        mOrderTitleBeanList.add(new OrderTitleBean(2, "处理中"));
        mOrderTitleBeanList.add(new OrderTitleBean(3, "已处理"));

        // One child per title, in list order, so page i shows the state of title entry i.
        for (int i = 0; i < mOrderTitleBeanList.size(); i++) {
            OrderChildFragment orderChildFragment = new OrderChildFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("order_title", mOrderTitleBeanList.get(i));
            orderChildFragment.setArguments(bundle);

            mFragmentList.add(orderChildFragment);
        }

        // Uses the child fragment manager, since the pages live inside this fragment.
        mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), mFragmentList));

        final CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode is on, so the titles share the navigator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count follows the title list, which also drove the fragment loop, so titles
                // and pages stay the same in number.
                return mOrderTitleBeanList == null ? 0 : mOrderTitleBeanList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mOrderTitleBeanList.get(index).getTitle());
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorRed));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each title view captures its own index, so tapping a title selects the
                        // page at that index.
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
        // Binding ties the pager's scrolling and page selection to the indicator and its
        // highlighted title.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void initEvent() {

    }
}

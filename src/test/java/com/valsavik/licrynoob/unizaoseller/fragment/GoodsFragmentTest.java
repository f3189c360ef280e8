/*
 * Tests the goods fragment hosted through GoodsScreens against the test server. The first test
 * checks the low-stock tip and the state tabs that list the seller's products. The second checks
 * that a failed pull-to-refresh in a goods child list shows the reload layout and scrolls the pull
 * layout back to 0.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.GoodsScreens;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderTest;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentAdapter;
import com.valsavik.licrynoob.unizaoseller.widget.MyPullLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest {

    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        GoodsScreens.logIn();
    }

    @Test
    public void stateTabsListTheSellersGoodsUnderTheStockTip() {
        AppCompatActivity activity = GoodsScreens.host(new GoodsFragment()).get();
        final TextView tip = (TextView) activity.findViewById(R.id.tv_fragment_goods_tip);
        // The tip is hidden until the stock data arrives, so its visibility marks the end of
        // loading.
        TestServer.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // 种子里实木办公桌只剩 1 张
        assertEquals("您有1件商品库存不足，请及时补货", tip.getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_fragment_goods);
        MyFragmentAdapter adapter = (MyFragmentAdapter) pager.getAdapter();
        // Page 0 holds a single seeded title; page 2 is checked after switching tabs below.
        assertEquals(Arrays.asList("智能扫地机器人"), GoodsScreens.titles(adapter.getItem(0)));

        GoodsScreens.find(activity.findViewById(R.id.mi_fragment_goods), "已上架").performClick();
        // Clicking the 已上架 tab moves the pager to index 2, whose titles come in the order listed.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("LED护眼台灯", "实木办公桌"), GoodsScreens.titles(adapter.getItem(2)));
    }

    @Test
    public void failedRefreshClosesThePullHeader() {
        final GoodsChildFragment list = GoodsScreens.list(3);
        // The returned titles are ignored; the call is made so the list has loaded before the
        // pull.
        GoodsScreens.titles(list);
        // 服务器上一件商品的数据坏了，列表请求出错
        mServer.find("products", "product_title", "LED护眼台灯").remove("product_title");
        MyPullLayout pullLayout = (MyPullLayout) list.getView().findViewById(R.id.mpl_fragment_goods_child);
        TenderTest.pull(pullLayout, true);
        TestServer.waitFor(() -> list.getView().findViewById(R.id.ll_layout_reload).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.ll_layout_reload).getVisibility());
        // A scrollY of 0 means the pull header has closed again after the failed request.
        assertEquals(0, pullLayout.getScrollY());
    }
}

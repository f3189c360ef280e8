/*
 * Drives OrderFragment inside a bare FragmentActivity against the local TestServer, and checks
 * each order tab against the server's own "orders" table. setUp starts the server, installs the
 * seed seller as MyVariable.sUserBean, commits the fragment and keeps its ViewPager. Every test
 * then reaches a tab's ListView through listOf. Expected lists come from serverOrders, which
 * applies the status-to-tab mapping and newest-first order to the raw rows, while ids reads back
 * what the adapter holds. Gestures go through drag, which feeds synthetic touches to the list's
 * parent pull layout, and detail checks read views through text.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.order.OrderDetailActivity;
import com.valsavik.licrynoob.unizaoseller.bean.OrderItemBean;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    private ShopServer mServer;
    private FragmentActivity mActivity;
    private ViewPager mViewPager;

    @Before
    public void setUp() throws Exception {
        // The returned ShopServer is kept so tests can edit rows in place, such as an order's
        // status, and look them up again.
        mServer = TestServer.start();
        // Set before the commit below, because commitNow runs the transaction synchronously and
        // the fragment is already created when it returns.
        MyVariable.sUserBean = seller();
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new OrderFragment()).commitNow();
        // Found on the activity right after commitNow, whose synchronous run has already attached
        // the fragment's view.
        mViewPager = (ViewPager) mActivity.findViewById(R.id.vp_fragment_order);
    }

    /** 登录后的种子商家（LoginActivity 填入的样子） */
    public static UserBean seller() {
        UserBean user = new UserBean();
        user.setId(1);
        user.setPhone("13800000001");
        user.setName("有意招优选店");
        return user;
    }

    @Test
    public void eachTabListsServerOrdersInItsState() throws Exception {
        // Titles are in page order: the loop index is both the tab that is clicked and the pager
        // item asserted below.
        String[] titles = {"未支付", "待处理", "处理中", "已处理"};
        for (int tab = 0; tab < titles.length; tab++) {
            // The tab is found by its label text anywhere inside the indicator. findText returns
            // null when the label is absent, so a renamed tab fails here with a
            // NullPointerException.
            findText(mActivity.findViewById(R.id.mi_fragment_order), titles[tab]).performClick();
            final ListView listView = listOf(tab);
            // 每页 10 单
            List<Long> orders = serverOrders(tab);
            // Only the first page is expected: with 12 orders on the server this keeps 10, and
            // with 2 it keeps both.
            final List<Long> expected = orders.subList(0, Math.min(orders.size(), 10));
            // Waiting on the exact expected count, not just a non-null adapter, keeps the
            // comparison below from running against a page that is still loading.
            TestServer.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == expected.size());
            assertEquals(tab, mViewPager.getCurrentItem());
            // The tab title is the failure message, naming the tab whose list differs.
            assertEquals(titles[tab], expected, ids(listView));
            if (tab == 1) {
                // 待处理：买家提醒发货的单有提示，复用这一行的其他单不留旧提示
                View row = listView.getAdapter().getView(3, null, listView);
                assertEquals("买家提醒发货", ((TextView) row.findViewById(R.id.tv_item_fragment_order_child_tip)).getText().toString());
                // The row built for position 3 goes back in as convertView, which takes the
                // adapter's reuse path for position 4.
                row = listView.getAdapter().getView(4, row, listView);
                assertEquals("", ((TextView) row.findViewById(R.id.tv_item_fragment_order_child_tip)).getText().toString());
            }
        }
        // 处理中：各行按退货处理状态提示
        ListView listView = listOf(2);
        List<String> tips = new ArrayList<>();
        // Each row is built from null, so no tip can come from a reused view. The expected list
        // fixes both the row count (four) and the order.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            tips.add(((TextView) row.findViewById(R.id.tv_item_fragment_order_child_tip)).getText().toString());
        }
        assertEquals(List.of("已同意退货", "不同意退货", "买家申请退货", "等待买家收货"), tips);
    }

    @Test
    public void pullUpLoadsNextPageAndPullDownRefreshes() throws Exception {
        final ListView listView = listOf(1);
        // A count of 10 is a full first page, so a further page can exist.
        TestServer.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 10);

        // Selecting the last row and waiting until the list cannot scroll further down puts it at
        // the bottom, where the upward drag becomes a pull-up rather than a scroll.
        listView.setSelection(9);
        TestServer.waitFor(() -> !listView.canScrollVertically(1));
        // The touch goes down at y 300, moves in four steps of -80 to 220, 140, 60 and -20, then
        // releases: 320 pixels upward in all.
        drag(listView, 300, -80);
        // 12 is this seller's whole pending list, so the second page brought the last 2.
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 12);
        assertEquals(serverOrders(1), ids(listView));

        // 服务器上一单已发货，下拉刷新后从待处理中消失
        mServer.find("orders", "order_unid", ids(listView).get(0)).put("order_status", 2);
        listView.setSelection(0);
        TestServer.waitFor(() -> !listView.canScrollVertically(-1));
        // A downward drag from y 50 to 370 in steps of 80, made only once the list is at its top.
        drag(listView, 50, 80);
        // A refresh replaces the list with a fresh first page: 11 pending orders remain and 10 of
        // them are shown.
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 10);
        assertEquals(serverOrders(1).subList(0, 10), ids(listView));
    }

    @Test
    public void clickingAnOrderOpensItsDetailWithGoodsBuyerAndAmounts() throws Exception {
        final ListView listView = listOf(0);
        // The unpaid tab holds two orders for this seller.
        TestServer.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        listView.setSelection(0);
        // Rows exist as child views only after layout, and getChildAt(1) below needs them.
        TestServer.waitFor(() -> listView.getChildCount() > 0);
        // The selection put row 0 at the top, so child 1 is adapter position 1, which is why the
        // order is looked up with ids(listView).get(1).
        listView.getChildAt(1).performClick();

        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built by hand from that same intent.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.tv_activity_order_detail_title);
        // A non-empty title signals that the detail data has arrived, and the other fields are
        // read only after it.
        TestServer.waitFor(() -> title.getText().length() > 0);

        JSONObject order = mServer.find("orders", "order_unid", ids(listView).get(1));
        assertEquals("订单号：" + order.getLong("order_unid"), text(detail, R.id.tv_activity_order_detail_account));
        assertEquals("订单状态：待付款", text(detail, R.id.tv_activity_order_detail_status));
        assertEquals(order.getString("order_title"), title.getText().toString());
        assertEquals(order.getString("order_spec"), text(detail, R.id.tv_activity_order_detail_spec));
        assertEquals("x" + order.getInt("order_number"), text(detail, R.id.tv_activity_order_detail_number));
        assertEquals(order.getString("order_name") + "      " + order.getString("order_phone"),
                text(detail, R.id.tv_activity_order_detail_info));
        assertEquals(order.getString("order_address"), text(detail, R.id.tv_activity_order_detail_address));
        // The amounts come from the seed data and tie together: a 118.00 total less an 8.00
        // discount gives the 110.00 paid.
        assertEquals("￥118.00", text(detail, R.id.tv_activity_order_detail_all));
        assertEquals("￥8.00", text(detail, R.id.tv_activity_order_detail_benefit));
        assertEquals("实付款：￥110.00", text(detail, R.id.tv_activity_order_detail_actual));
    }

    /**
     * Looks up the page fragment through the pager's adapter, waits until that fragment has a
     * view, then finds the order list in it. The adapter is cast to FragmentPagerAdapter, so it
     * must be one.
     */
    private ListView listOf(final int tab) {
        final FragmentPagerAdapter adapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        TestServer.waitFor(() -> adapter.getItem(tab).getView() != null);
        return (ListView) adapter.getItem(tab).getView().findViewById(R.id.lv_fragment_order_child);
    }

    /** 服务器上种子商家在该标签下的订单号，新的在前 */
    private List<Long> serverOrders(int tab) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray orders = mServer.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            int status = order.getInt("order_status");
            // Status 5 goes to tab 2 and every other status is capped at 3. So 0, 1 and 2 keep
            // their own tab, 3 and 4 land in tab 3, and 5 joins status 2 in tab 2.
            int orderTab = status == 5 ? 2 : Math.min(status, 3);
            if (order.getLong("user_id") == 1 && orderTab == tab) {
                rows.add(order);
            }
        }
        // Rows are sorted by create_time as strings, largest first. A row without create_time gets
        // an empty string from optString and sorts last.
        rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        List<Long> ids = new ArrayList<>();
        for (JSONObject row : rows) {
            ids.add(row.getLong("order_unid"));
        }
        return ids;
    }

    /**
     * Reads ids back from the adapter in adapter order, so they can be compared with serverOrders.
     */
    private static List<Long> ids(ListView listView) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ids.add(((OrderItemBean) listView.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** 在列表的下拉/上拉布局上从 fromY 拖动 dy 后松手 */
    private static void drag(ListView listView, float fromY, float dy) {
        // Touches go to the list's parent, the pull layout, so its own gesture handling sees them
        // and not only the list.
        View pullLayout = (View) listView.getParent();
        long time = SystemClock.uptimeMillis();
        // All events share one down time; x stays at 100 and the metastate is 0.
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Each move comes 10 ms after the last and lies dy further along, so the total travel
            // is four times dy.
            pullLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + dy * i, 0));
        }
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, fromY + dy * 4, 0));
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null when none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(OrderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Exercises the tender screens against a local test server: detail pages for each of the six
 * tender types, collecting and uncollecting, paging of the user's tender list after a network
 * failure, and sharing. setUp starts the server and installs a user with id 1 in
 * MyVariable.sUserBean before every test, matching the user_id the collect rows carry. Tests look
 * up seeded rows through server.table, build activities with Robolectric, and use
 * TestServer.waitFor to poll until asynchronous loads show on screen. The public static helpers
 * keep no server state, so other test classes can call them.
 */
package com.valsavik.licrynoob.unizaoseller.activity.tender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserTenderActivity;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.fragment.TenderFragmentTest;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderMaterialFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderProjectFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderRefinanceFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderServiceFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderTalentFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.TenderTeamFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.widget.MyPullLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class TenderTest {

    /**
     * Handle to the running server; the network-error test replaces it after a restart, and every
     * helper reads its tables.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logIn();
    }

    /** 种子里的商家登录着 */
    public static void logIn() {
        // Only id, name and phone are set; id 1 is the user_id every collect row in these tests
        // uses.
        UserBean user = new UserBean();
        user.setId(1);
        user.setPhone("13800000001");
        user.setName("有意招优选店");
        MyVariable.sUserBean = user;
    }

    @Test
    public void detailShowsTheTabOfItsTypeAndOpensFullContent() throws Exception {
        // Indexed by type - 1: type 1 expects the project tab, type 6 the team tab.
        Class<?>[] tabs = {TenderProjectFragment.class, TenderMaterialFragment.class, TenderServiceFragment.class,
                TenderRefinanceFragment.class, TenderTalentFragment.class, TenderTeamFragment.class};
        TenderDetailActivity activity = null;
        // Each type opens a fresh detail activity; after the loop the variable holds the type 6
        // one, which the team checks below reuse.
        for (int type = 1; type <= 6; type++) {
            JSONObject bid = firstBidOfType(type);
            activity = openDetail(bid.getLong("id"));
            Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fl_activity_tender_detail_container);
            assertEquals(tabs[type - 1], tab.getClass());
            assertEquals(bid.getString("bid_name"), text(activity, R.id.tv_activity_tender_detail_title));
        }

        // 班组招募：点“福利待遇”，看到全文
        TenderDetailActivity team = activity;
        // Waits for the team fragment to fill its fields; a non-empty major text marks that the
        // load is done.
        TestServer.waitFor(() -> text(team, R.id.tv_fragment_tender_team_major).length() > 0);
        assertEquals("90天", text(team, R.id.tv_fragment_tender_team_work_length));
        team.findViewById(R.id.ll_fragment_tender_team_welfare).performClick();
        // The welfare row starts the content screen; building it from the captured intent runs it
        // with exactly what the detail page sent.
        Intent started = shadowOf(team).getNextStartedActivity();
        TenderContentActivity content = Robolectric.buildActivity(TenderContentActivity.class, started).setup().get();
        assertEquals("福利待遇", text(content, R.id.tv_activity_tender_content_title));
        assertEquals(firstBidOfType(6).getString("bid_other_require2"), text(content, R.id.tv_activity_tender_content));
    }

    @Test
    public void collectPutsTheTenderInMyTendersAndUncollectTakesItOut() throws Exception {
        long id = firstBidOfType(2).getLong("id");
        TenderDetailActivity detail = openDetail(id);
        // The first click collects: the server gains one bid_collects row pointing at this bid,
        // and the icon switches to the collected drawable.
        detail.findViewById(R.id.iv_activity_tender_detail_collection).performClick();
        TestServer.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.table("bid_collects").length());
        assertEquals(id, server.table("bid_collects").getJSONObject(0).getLong("post_id"));
        assertEquals(R.drawable.collection_already,
                shadowOf(((android.widget.ImageView) detail.findViewById(R.id.iv_activity_tender_detail_collection))
                        .getDrawable()).getCreatedFromResId());

        assertEquals(List.of(firstBidOfType(2).getString("bid_name")),
                names((ListView) openMyTenders().findViewById(R.id.lv_activity_user_tender)));
        // 另有一条已认证的收藏：复用的行显示各自的标记
        server.table("bid_collects").put(new JSONObject().put("user_id", 1).put("post_table", "bid")
                .put("post_id", firstBidOfType(1).getLong("id")));
        assertReusedRowsShowTheirOwnMarks((ListView) openMyTenders().findViewById(R.id.lv_activity_user_tender));
        // remove(1) drops that inserted row, leaving only the type 2 collect for the collection
        // search screen.
        server.table("bid_collects").remove(1);
        Intent intent = new Intent().putExtra("title", "我的收藏");
        // The same collection shown by TenderSearchActivity opened with a title extra; the wait
        // polls until an adapter is attached before names are read.
        TenderSearchActivity collection = Robolectric.buildActivity(TenderSearchActivity.class, intent).setup().get();
        ListView collectionList = (ListView) collection.findViewById(R.id.lv_fragment_tender_child);
        TestServer.waitFor(() -> collectionList.getAdapter() != null);
        assertEquals(List.of(firstBidOfType(2).getString("bid_name")), names(collectionList));

        // A second click on the same detail uncollects: the table empties, and reopening the list
        // gives the no-more-data toast, a hidden loading layout and zero rows.
        detail.findViewById(R.id.iv_activity_tender_detail_collection).performClick();
        TestServer.waitFor(() -> "取消收藏！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.table("bid_collects").length());
        UserTenderActivity myTenders = openMyTenders();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, myTenders.findViewById(R.id.ll_layout_loading).getVisibility());
        assertEquals(0, ((ListView) myTenders.findViewById(R.id.lv_activity_user_tender)).getCount());
    }

    @Test
    public void myTendersLoadMoreAfterANetworkErrorFetchesTheFailedPage() throws Exception {
        // 收藏了全部 23 条：断网时上拉失败，连上后再上拉取到第二页的 10 条
        collectAllBids();
        // collectAllBids adds one collect row per seeded bid, and the first page shows 10 of them.
        ListView listView = (ListView) openMyTenders().findViewById(R.id.lv_activity_user_tender);
        assertEquals(10, listView.getAdapter().getCount());
        // With the server stopped, the pull-up request fails and shows the network error toast.
        server.stop();
        TenderFragmentTest.pullUp((MyPullLayout) listView.getParent(), listView);
        TestServer.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rows are collected again on the restarted server; the retry pull-up must add page
        // two, taking the count from 10 to 20.
        server = TestServer.restart();
        collectAllBids();
        TenderFragmentTest.pullUp((MyPullLayout) listView.getParent(), listView);
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 20);
        assertEquals(20, listView.getAdapter().getCount());
    }

    @Test
    public void shareOffersTheTenderLinkInTheChooser() throws Exception {
        long id = firstBidOfType(1).getLong("id");
        TenderDetailActivity detail = openDetail(id);
        detail.findViewById(R.id.iv_activity_tender_detail_share).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("有意招", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must end with the share base plus the bid id, and that base must start
        // with the test server's host, so the link points at the server under test.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUtil.TENDER_SHARE + id));
        assertTrue(ApiUtil.TENDER_SHARE.startsWith(server.getHost()));
    }

    /**
     * Opens the detail for a bid id passed as tender_item_id, and returns only once a fragment
     * occupies the container.
     */
    private TenderDetailActivity openDetail(long id) {
        Intent intent = new Intent().putExtra("tender_item_id", id);
        TenderDetailActivity activity = Robolectric.buildActivity(TenderDetailActivity.class, intent).setup().get();
        TestServer.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_activity_tender_detail_container) != null);
        return activity;
    }

    /**
     * Returns once the loading layout is gone, so callers see the list after the first load has
     * been handled, including the empty case.
     */
    private UserTenderActivity openMyTenders() {
        UserTenderActivity activity = Robolectric.buildActivity(UserTenderActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.ll_layout_loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Appends one collect row for user 1 per seeded bid; calling it twice on the same server adds
     * every row twice.
     */
    private void collectAllBids() throws Exception {
        for (int i = 0; i < server.table("bids").length(); i++) {
            server.table("bid_collects").put(new JSONObject().put("user_id", 1).put("post_table", "bid")
                    .put("post_id", server.table("bids").getJSONObject(i).getLong("id")));
        }
    }

    /**
     * Returns the first seeded bid in table order with this bidtype_id, and fails the test with
     * AssertionError when there is none.
     */
    private JSONObject firstBidOfType(int type) throws Exception {
        for (int i = 0; i < server.table("bids").length(); i++) {
            if (server.table("bids").getJSONObject(i).getInt("bidtype_id") == type) {
                return server.table("bids").getJSONObject(i);
            }
        }
        throw new AssertionError("no bid of type " + type);
    }

    /**
     * Renders each position with a null convertView, so every row is a new view, and reads its
     * name text; a null adapter yields an empty list.
     */
    public static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            View item = listView.getAdapter().getView(i, null, listView);
            names.add(text(item, R.id.iv_item_fragment_tender_name));
        }
        return names;
    }

    /** 每一行用上一行的视图画（像滚动时复用），认证和各类标签与新建的行一样 */
    public static void assertReusedRowsShowTheirOwnMarks(ListView listView) {
        int[] marks = {R.id.iv_item_fragment_tender_child_checked, R.id.iv_item_fragment_tender_child_tender_style,
                R.id.iv_item_fragment_tender_child_contract_style, R.id.iv_item_fragment_tender_child_category_style};
        // At least two rows are needed, otherwise no view is ever passed back for reuse.
        assertTrue(listView.getAdapter().getCount() > 1);
        View reused = null;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View fresh = listView.getAdapter().getView(i, null, listView);
            // The previous position's view is passed as convertView; at position 0 reused is still
            // null, so that comparison is fresh against fresh.
            reused = listView.getAdapter().getView(i, reused, listView);
            for (int mark : marks) {
                // Only visibility is compared, for the checked mark and the three style tags.
                assertEquals(fresh.findViewById(mark).getVisibility(), reused.findViewById(mark).getVisibility());
            }
        }
    }

    /**
     * Root may be a View or an Activity; any other type fails with ClassCastException, and a
     * missing id fails assertNotNull.
     */
    public static String text(Object root, int id) {
        View view = root instanceof View ? ((View) root).findViewById(id)
                : ((android.app.Activity) root).findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** 在列表上下拉（down 为 true）或上拉，松手 */
    public static void pull(MyPullLayout layout, boolean down) {
        long time = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        // Y runs from the middle by 20 px and then by 600 px in the pull direction, with x fixed
        // at 100; on a 1000 px tall layout a pull-up gives 500, 480, -100.
        float[] ys = {y, y + (down ? 20 : -20), y + (down ? 600 : -600)};
        // All four events share one timestamp and are dispatched to the layout itself rather than
        // to the list.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}

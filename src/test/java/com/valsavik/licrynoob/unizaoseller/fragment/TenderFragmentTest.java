/*
 * Exercises TenderFragment, hosted in a bare FragmentActivity against the local TestServer,
 * together with the search screen it opens. setUp starts the server, logs in through TenderTest,
 * commits the fragment and waits until its ViewPager has an adapter, so tests begin with the tabs
 * in place. Expected names come straight from the server's "bids" table through bidNames, which
 * applies the same type filter and newest-first order that the lists are checked for. listOfTab
 * finds a tab's list among the fragment's child fragments by their TenderTitleBean argument.
 * pullUp scrolls a list to its end before handing the gesture to TenderTest.pull.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderSearchActivity;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderTest;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserHelpTenderAddActivity;
import com.valsavik.licrynoob.unizaoseller.bean.TenderTitleBean;
import com.valsavik.licrynoob.unizaoseller.widget.MyPullLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class TenderFragmentTest {

    private ShopServer server;
    private FragmentActivity host;
    /**
     * Kept so that listOfTab can search this fragment's child fragments.
     */
    private TenderFragment tenderFragment;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TenderTest.logIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tenderFragment = new TenderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tenderFragment).commitNow();
        ViewPager viewPager = (ViewPager) host.findViewById(R.id.vp_fragment_tender);
        TestServer.waitFor(() -> viewPager.getAdapter() != null);
    }

    @Test
    public void tabsListTendersByTypeRefreshAndLoadMore() throws Exception {
        ViewGroup indicator = (ViewGroup) host.findViewById(R.id.mi_fragment_tender);
        List<TextView> titles = new ArrayList<>();
        // Every TextView under the indicator is collected depth-first, so list positions match the
        // on-screen tab order checked next.
        collectTitles(indicator, titles);
        List<String> names = new ArrayList<>();
        for (TextView title : titles) {
            names.add(title.getText().toString());
        }
        assertEquals(List.of("全部", "工程招标", "材料招标", "服务招标", "项目融资", "人才招聘", "班组招募"), names);

        // 点“材料招标”：只列材料招标，新发布的在前
        titles.get(2).performClick();
        // Here both the tab position clicked and the bidtype_id passed to bidNames are 2.
        ListView material = listOfTab("材料招标");
        assertEquals(bidNames(2, 10), TenderTest.names(material));

        // 工程招标有 12 条：第一页 10 条，上拉加载到 12 条，再上拉没有更多
        titles.get(1).performClick();
        // Tab position 1 pairs with bidtype_id 1 in bidNames below.
        ListView project = listOfTab("工程招标");
        assertEquals(bidNames(1, 10), TenderTest.names(project));
        // The list sits directly inside a MyPullLayout, which is where pull gestures are
        // delivered.
        MyPullLayout pullLayout = (MyPullLayout) project.getParent();
        pullUp(pullLayout, project);
        // 12 is the first page of 10 plus the remaining 2.
        TestServer.waitFor(() -> project.getAdapter().getCount() == 12);
        assertEquals(bidNames(1, 12), TenderTest.names(project));
        TenderTest.assertReusedRowsShowTheirOwnMarks(project);
        // A second pull-up at the end of the data must add no rows: the toast text is awaited and
        // the count stays at 12.
        pullUp(pullLayout, project);
        TestServer.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, project.getAdapter().getCount());

        // 服务器里新发布一条工程招标，下拉刷新后它在最前，列表回到第一页
        JSONObject bid = new JSONObject(server.find("bids", "id", 1).toString());
        // The later create_time makes this row sort first under the newest-first order.
        bid.put("id", 100).put("bid_name", "新发布的桥梁维修").put("create_time", "2026-05-01");
        // Appended to the table, which makes 13 type-1 bids on the server.
        server.table("bids").put(bid);
        // The list must be at its top, unable to scroll up, for the downward pull to count as a
        // refresh.
        project.setSelection(0);
        TestServer.waitFor(() -> !project.canScrollVertically(-1));
        // true is the direction used for refresh here; pullUp passes false.
        TenderTest.pull(pullLayout, true);
        TestServer.waitFor(() -> "新发布的桥梁维修".equals(TenderTest.names(project).get(0)));
        // After a refresh only one page of 10 is shown, even though 13 exist.
        assertEquals(10, project.getAdapter().getCount());
    }

    @Test
    public void entrustmentTypesAreListedOnceAfterLoggingInAgain() throws Exception {
        // 退出后再次登录：新的主页又取一次招标类型
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A second host gets its own TenderFragment while setUp's fragment remains, so the types
        // have now been fetched twice.
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TenderFragment()).commitNow();
        TestServer.waitFor(() -> ((ViewPager) again.findViewById(R.id.vp_fragment_tender)).getAdapter() != null);

        List<String> types = new ArrayList<>();
        // sTenderTitleBeanArrayList is static and is not tied to either fragment instance.
        // Expecting exactly these six names, each once, checks that the second fetch did not leave
        // a doubled list.
        for (TenderTitleBean bean : UserHelpTenderAddActivity.sTenderTitleBeanArrayList) {
            types.add(bean.getTitle());
        }
        assertEquals(List.of("工程招标", "材料招标", "服务招标", "项目融资", "人才招聘", "班组招募"), types);
    }

    @Test
    public void searchFromThePopupFindsTendersByKeyword() {
        host.findViewById(R.id.iv_fragment_tender_search).performClick();
        // The popup is not in the activity's view tree, so it is taken from the application shadow
        // as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText editText = (EditText) popup.getContentView().findViewById(R.id.et_popup_window_search_content);
        editText.setText("钢筋");
        // Sending IME_ACTION_SEARCH to the field is what triggers the search here; it is the same
        // action the keyboard's search key sends.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TenderSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is used to build the search screen, so the keyword arrives exactly
        // as the fragment packed it.
        TenderSearchActivity search = Robolectric.buildActivity(TenderSearchActivity.class, intent).setup().get();
        ListView listView = (ListView) search.findViewById(R.id.lv_fragment_tender_child);
        TestServer.waitFor(() -> listView.getAdapter() != null);
        assertEquals("搜索结果", ((TextView) search.findViewById(R.id.tv_fragment_tender_child_title)).getText());
        // 钢筋出现在“钢筋采购”和“钢筋工班组招募”的名称里
        assertEquals(List.of("钢筋工班组招募", "钢筋采购"), TenderTest.names(listView));
        TenderTest.assertReusedRowsShowTheirOwnMarks(listView);
    }

    @Test
    public void malformedTypesAnswerHidesTheLoadingDialog() throws Exception {
        // 招标类型的答复里一项少了名称：提示数据异常，“加载中”不再挡住页面
        server.table("bid_types").getJSONObject(1).remove("bidtype_name");
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A new fragment is needed because setUp's fragment loaded the types before the row was
        // damaged.
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TenderFragment()).commitNow();
        TestServer.waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        // The most recently created dialog must no longer be showing once the error toast is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchLoadMoreAfterANetworkErrorFetchesTheFailedPage() throws Exception {
        // “施工”有 13 条：断网时上拉失败，连上后再上拉取到第二页的 3 条
        Intent intent = new Intent().putExtra("title", "搜索结果").putExtra("content", "施工");
        // The search screen is built straight from an intent carrying the title and keyword as
        // extras, without going through the popup.
        TenderSearchActivity search = Robolectric.buildActivity(TenderSearchActivity.class, intent).setup().get();
        ListView listView = (ListView) search.findViewById(R.id.lv_fragment_tender_child);
        TestServer.waitFor(() -> listView.getAdapter() != null);
        assertEquals(10, listView.getAdapter().getCount());
        // Stopping the server makes the next page request fail.
        server.stop();
        pullUp((MyPullLayout) listView.getParent(), listView);
        TestServer.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // restart returns a new server handle, which is stored back in the field.
        server = TestServer.restart();
        pullUp((MyPullLayout) listView.getParent(), listView);
        // 13 is the 10 already shown plus the 3 on the second page, the page whose first request
        // failed.
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 13);
        assertEquals(13, listView.getAdapter().getCount());
    }

    /**
     * Retries until one child fragment has a TenderTitleBean with this title under the
     * "tender_title" argument and a list with an adapter. Null entries from getFragments are
     * skipped.
     */
    private ListView listOfTab(String title) {
        List<ListView> found = new ArrayList<>();
        TestServer.waitFor(() -> {
            for (Fragment child : tenderFragment.getChildFragmentManager().getFragments()) {
                TenderTitleBean bean = child == null ? null : child.getArguments().getParcelable("tender_title");
                ListView listView = bean != null && bean.getTitle().equals(title) && child.getView() != null
                        ? (ListView) child.getView().findViewById(R.id.lv_fragment_tender_child) : null;
                if (listView != null && listView.getAdapter() != null) {
                    // The lambda cannot assign a local, so the match is passed out through this
                    // list, and found.get(0) reads it once the wait ends.
                    found.add(listView);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** 滚到列表底部再上拉 */
    public static void pullUp(MyPullLayout pullLayout, ListView listView) {
        // Selecting the last row and waiting until the list cannot scroll down puts it at its
        // bottom, where the pull counts as a load-more.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        TestServer.waitFor(() -> !listView.canScrollVertically(1));
        TenderTest.pull(pullLayout, false);
    }

    /**
     * Returns the names of bids with the given bidtype_id, sorted by create_time strings largest
     * first and cut to count. With 12 matching bids, count 10 gives the newest 10 and count 12
     * gives all of them.
     */
    private List<String> bidNames(int type, int count) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < server.table("bids").length(); i++) {
            if (server.table("bids").getJSONObject(i).getInt("bidtype_id") == type) {
                rows.add(server.table("bids").getJSONObject(i));
            }
        }
        rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count && i < rows.size(); i++) {
            names.add(rows.get(i).getString("bid_name"));
        }
        return names;
    }

    /**
     * Depth-first: a TextView is added and not searched further, a ViewGroup is searched child by
     * child in order, and any other view is ignored.
     */
    private static void collectTitles(View view, List<TextView> titles) {
        if (view instanceof TextView) {
            titles.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}

/*
 * Exercises the seller's entrusted-tender screens through their real activities against the test
 * server. It covers the list with paging and pull-to-refresh, the add form for each tender type,
 * the read-only detail, editing, changing the type, cancelling, deletion and two failure cases.
 * Each test opens the list, moves to the next screen by building it from the Intent the previous
 * screen recorded, and hands results back with receiveResult so the list reloads. Helpers type
 * into fields whose ids are built from the form name, pick types on the wheel popup and simulate
 * drags on the pull layout. The server's bid_types and bidwt tables are both the seed data and
 * what the assertions read back.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.bean.TenderTitleBean;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.widget.MyPullLayout;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/**
 * 我的委托招标：列表（刷新、加载更多）、发布、详情、编辑、删除，经真实页面和替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class UserHelpTenderActivityTest {

    /**
     * Set in setUp; tests both read and edit its tables directly, to create cases (removing rows
     * or fields) and to check what was saved.
     */
    private ShopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        UserBean user = new UserBean();
        user.setId(1);
        user.setPhone("13800000001");
        user.setPassword("seller123");
        // The signed-in seller; published rows are expected to carry this id 1 as user_id.
        MyVariable.sUserBean = user;
        // 招标类型：主页的 TenderFragment 启动时从 GetBidType 取来，去掉第一项“全部”
        UserHelpTenderAddActivity.sTenderTitleBeanArrayList.clear();
        // The static type list was just cleared so types from an earlier test cannot pile up; it
        // is refilled here in server order.
        JSONArray types = mServer.table("bid_types");
        // Starts at 1, so wheel position k holds bid_types row k+1; with three type rows, the list
        // holds row 1 at index 0 and row 2 at index 1.
        for (int i = 1; i < types.length(); i++) {
            TenderTitleBean bean = new TenderTitleBean();
            bean.setId(types.getJSONObject(i).getLong("bidtype_id"));
            bean.setTitle(types.getJSONObject(i).getString("bidtype_name"));
            UserHelpTenderAddActivity.sTenderTitleBeanArrayList.add(bean);
        }
    }

    @Test
    public void addOneOfEachFormAndSeeItInTheList() throws Exception {
        UserHelpTenderActivity list = openList();
        // The fourth column's key differs per form (price, post, num), but every one of them is
        // expected to land in bbudget. The fifth column is empty for forms without a work type,
        // and the stored worktype is then expected to be empty as well.
        String[][] forms = {
                // 类型, 表单, 名称, 存入 bbudget 的字段, 工种
                {"工程招标", "project", "临安体育馆钢构工程", "price:3600000", ""},
                {"项目融资", "refinance", "风电场融资", "price:8000000", ""},
                {"人才招聘", "talent", "有意招建筑公司", "post:安全员", ""},
                {"班组招募", "team", "余杭厂房木工班组", "num:15", "木工"},
        };
        // All forms are published on the same list one after another, so each new entry must reach
        // the top before the next form starts.
        for (String[] form : forms) {
            list.findViewById(R.id.iv_activity_user_help_tender_add).performClick();
            // getNextStartedActivityForResult removes the recorded Intent, so each pass sees only
            // its own click; the same IntentForResult is reused later to hand back the result.
            ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
            UserHelpTenderAddActivity add = Robolectric.buildActivity(UserHelpTenderAddActivity.class, started.intent).setup().get();
            pickType(add, R.id.ll_activity_user_help_tender_add_category, form[0]);
            assertEquals(form[0], text(add, R.id.tv_activity_user_help_tender_add_category));
            type(add, form[1], "name:" + form[2]);
            // type() splits on the first colon, so "price:3600000" on the project form fills
            // et_fragment_help_tender_project_price with 3600000.
            type(add, form[1], form[3]);
            if (!form[4].isEmpty()) {
                type(add, form[1], "type:" + form[4]);
            }
            type(add, form[1], "address:杭州市余杭区");
            type(add, form[1], "contact:钱多多");
            type(add, form[1], "phone:13911112222");
            add.findViewById(R.id.tv_activity_user_help_tender_add).performClick();
            // 先是“发布中”的等待框，答复后是结果对话框
            TestServer.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            // Read after the progress dialog is gone, so this is the result dialog, whose title
            // must be the success text.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发布招标成功", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs whatever the OK button posted to the main looper, so the screen's finish has
            // taken effect before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(add.isFinishing());

            // The new row is expected to be appended, so last() reads index length-1 of bidwt.
            JSONObject row = last(mServer.table("bidwt"));
            assertEquals(1, row.getLong("user_id"));
            // btype stores a bid_types id; looking that id up checks that the wheel index was
            // mapped to the right type, not merely that the label shown was right.
            assertEquals(form[0], mServer.find("bid_types", "bidtype_id", row.getLong("btype")).getString("bidtype_name"));
            assertEquals(form[2], row.getString("bproject"));
            // Drops the key, so "num:15" gives "15", because bbudget holds only the value.
            assertEquals(form[3].substring(form[3].indexOf(':') + 1), row.getString("bbudget"));
            assertEquals(form[4], row.getString("worktype"));
            assertEquals("杭州市余杭区", row.getString("baddress"));
            assertEquals("钱多多", row.getString("bname"));
            assertEquals("13911112222", row.getString("bphone"));

            // Delivers the add screen's result code to the list as onActivityResult would, which
            // is what makes the list reload.
            shadowOf(list).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
            // The list shows the newest entry first as name, a space and the type title, so the
            // new entry must become row 0.
            TestServer.waitFor(() -> rows(list).get(0).equals(form[2] + " " + form[0]));
            assertEquals(form[2] + " " + form[0], rows(list).get(0));
        }
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() throws Exception {
        // Built without an Intent because no list is involved; the team form is chosen and every
        // field except the head count is filled.
        UserHelpTenderAddActivity add = Robolectric.buildActivity(UserHelpTenderAddActivity.class).setup().get();
        pickType(add, R.id.ll_activity_user_help_tender_add_category, "班组招募");
        type(add, "team", "name:余杭厂房木工班组");
        type(add, "team", "type:木工");
        type(add, "team", "address:杭州市余杭区");
        type(add, "team", "contact:钱多多");
        type(add, "team", "phone:13911112222");
        add.findViewById(R.id.tv_activity_user_help_tender_add).performClick();
        // Validation refuses the empty head count and reports it in a toast.
        assertEquals("招募人数不能为空", ShadowToast.getTextOfLatestToast());
        // 没有发出请求（发布前会显示“发布中”）
        assertNull(ShadowDialog.getLatestDialog());
        // The form stays open so the user can still fill in the missing field.
        assertFalse(add.isFinishing());
    }

    @Test
    public void listRefreshesAndLoadsMore() throws Exception {
        UserHelpTenderActivity list = openList();
        // 新的在前，一页 10 条
        assertEquals(10, rows(list).size());
        assertEquals("富阳安置房瓦工班组 班组招募", rows(list).get(0));
        // A negative dy scrolls to the last row and drags up to load more; the seed holds 11 rows,
        // so the second page adds exactly one.
        pull(list, -300);
        TestServer.waitFor(() -> rows(list).size() == 11);
        assertEquals("城东小学教学楼土建工程 工程招标", rows(list).get(10));
        // A second load-more finds nothing further, and the count stays at 11.
        pull(list, -300);
        TestServer.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(list).size());

        // 别处删掉一条后下拉刷新：回到第一页，显示服务器现在的数据
        mServer.table("bidwt").remove(10);
        // bidwt index 10 is the last row and the one the list shows first, so after refreshing
        // from page one the former second row is on top and 10 rows remain.
        pull(list, 300);
        // The wait also checks the top row, so it ends on the refreshed data and not on a row
        // count alone.
        TestServer.waitFor(() -> rows(list).size() == 10 && rows(list).get(0).startsWith("杭州有意招"));
        assertEquals(10, rows(list).size());
        assertEquals("杭州有意招建材有限公司 人才招聘", rows(list).get(0));
    }

    @Test
    public void detailShowsTheEntrustmentReadOnly() throws Exception {
        // Row 0 is the newest entry (bidwt_id 11), a team recruitment, so the team form fields are
        // the ones read.
        UserHelpTenderDetailActivity detail = openDetail(openList(), 0);
        assertEquals("班组招募", text(detail, R.id.tv_activity_user_help_detail_category));
        assertEquals("富阳安置房瓦工班组", text(detail, R.id.et_fragment_help_tender_team_name));
        assertEquals("瓦工", text(detail, R.id.et_fragment_help_tender_team_type));
        // The team form's head count shows the value stored in bbudget, as in the add flow.
        assertEquals("20", text(detail, R.id.et_fragment_help_tender_team_num));
        assertEquals("杭州市富阳区金桥路8号", text(detail, R.id.et_fragment_help_tender_team_address));
        assertEquals("褚军", text(detail, R.id.et_fragment_help_tender_team_contact));
        assertEquals("13900000020", text(detail, R.id.et_fragment_help_tender_team_phone));
        // Read-only mode is checked through one sample field being disabled and the save button
        // being hidden.
        assertFalse(detail.findViewById(R.id.et_fragment_help_tender_team_name).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_activity_user_help_detail_save).getVisibility());
    }

    @Test
    public void editSavesTheFieldsAndTheListShowsThem() throws Exception {
        UserHelpTenderActivity list = openList();
        // 第二条：人才招聘
        UserHelpTenderDetailActivity detail = openDetail(list, 1);
        // Switches the detail into edit mode through the more menu; the post field becoming
        // enabled confirms the switch.
        more(detail, "编辑");
        EditText post = (EditText) detail.findViewById(R.id.et_fragment_help_tender_talent_post);
        assertTrue(post.isEnabled());
        type(detail, "talent", "post:预算员");
        type(detail, "talent", "name:有意招建材集团");
        detail.findViewById(R.id.tv_activity_user_help_detail_save).performClick();
        TestServer.waitFor(detail::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // List row 1 is bidwt_id 10. The new post value lands in bbudget, and btype stays at 5
        // because the type was not touched.
        JSONObject row = mServer.find("bidwt", "bidwt_id", 10);
        assertEquals("有意招建材集团", row.getString("bproject"));
        assertEquals("预算员", row.getString("bbudget"));
        assertEquals(5, row.getLong("btype"));

        // The detail was started for a result, so its result code is passed back to make the list
        // reload.
        backTo(list, detail);
        TestServer.waitFor(() -> rows(list).get(1).startsWith("有意招建材集团"));
        assertEquals("有意招建材集团 人才招聘", rows(list).get(1));
    }

    @Test
    public void editCanChangeTheTypeAndCancelKeepsIt() throws Exception {
        // Row 2 is bidwt_id 9; its type is switched to team recruitment, so every field of the
        // team form is filled.
        UserHelpTenderDetailActivity detail = openDetail(openList(), 2);
        more(detail, "编辑");
        pickType(detail, R.id.ll_activity_user_help_detail_category, "班组招募");
        type(detail, "team", "name:写字楼电梯维修班组");
        type(detail, "team", "type:电工");
        type(detail, "team", "num:6");
        type(detail, "team", "address:杭州市拱墅区莫干山路100号");
        type(detail, "team", "contact:陈晨");
        type(detail, "team", "phone:13900000019");
        // 再打开类型滚轮又取消：类型不变
        detail.findViewById(R.id.ll_activity_user_help_detail_category).performClick();
        // Cancelling the wheel popup must keep the title that was picked before.
        popup().findViewById(R.id.tv_pop_window_wheel_1_cancel).performClick();
        assertEquals("班组招募", text(detail, R.id.tv_activity_user_help_detail_category));
        detail.findViewById(R.id.tv_activity_user_help_detail_save).performClick();
        TestServer.waitFor(detail::isFinishing);
        JSONObject row = mServer.find("bidwt", "bidwt_id", 9);
        // btype becomes the team type's id, and the head count goes into bbudget just as it does
        // when adding.
        assertEquals(6, row.getLong("btype"));
        assertEquals("电工", row.getString("worktype"));
        assertEquals("6", row.getString("bbudget"));
        assertEquals("写字楼电梯维修班组", row.getString("bproject"));
    }

    @Test
    public void deleteRemovesItFromServerAndList() throws Exception {
        UserHelpTenderActivity list = openList();
        UserHelpTenderDetailActivity detail = openDetail(list, 0);
        // No confirmation is clicked; the detail is expected to delete and finish straight after
        // the menu item is chosen.
        more(detail, "删除");
        TestServer.waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Row 0 was bidwt_id 11; find returns null once that row is gone from the server.
        assertNull(mServer.find("bidwt", "bidwt_id", 11));
        backTo(list, detail);
        TestServer.waitFor(() -> rows(list).get(0).startsWith("杭州有意招建材有限公司"));
        // The 11 seeded rows minus the deleted one leave 10.
        assertEquals(10, rows(list).size());
    }

    @Test
    public void editWhenTheDetailFailedChangesNothing() throws Exception {
        // 打开前这条已在别处删掉：详情“请求出错”，再点“编辑”不崩溃，也不进入编辑
        UserHelpTenderActivity list = openList();
        ListView listView = (ListView) list.findViewById(R.id.lv_activity_user_help_tender);
        // The click records the detail Intent first; the row is removed afterwards, so the detail
        // built below asks for a row that no longer exists.
        listView.getAdapter().getView(0, null, listView).performClick();
        // The last bidwt row is the newest one, which is the clicked list row 0.
        mServer.table("bidwt").remove(mServer.table("bidwt").length() - 1);
        // peek leaves the Intent recorded; only its extras are needed here.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        UserHelpTenderDetailActivity detail = Robolectric.buildActivity(UserHelpTenderDetailActivity.class, intent).setup().get();
        TestServer.waitFor(() -> "请求出错".equals(ShadowToast.getTextOfLatestToast()));
        // Edit must do nothing when no detail loaded, so the save button stays hidden.
        more(detail, "编辑");
        assertEquals(View.GONE, detail.findViewById(R.id.tv_activity_user_help_detail_save).getVisibility());
    }

    @Test
    public void detailArrivingAfterTheScreenWasLeftShowsOnReturn() throws Exception {
        UserHelpTenderActivity list = openList();
        ListView listView = (ListView) list.findViewById(R.id.lv_activity_user_help_tender);
        listView.getAdapter().getView(0, null, listView).performClick();
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        ActivityController<UserHelpTenderDetailActivity> controller;
        // 服务器慢：详情答复到达前，用户已离开这个页面
        synchronized (mServer) {
            controller = Robolectric.buildActivity(UserHelpTenderDetailActivity.class, intent).setup().pause().stop();
        }
        UserHelpTenderDetailActivity detail = controller.get();
        // The team fragment is looked up by its tag; its being added while the screen is stopped
        // shows that the late reply was handled.
        TestServer.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("HelpTenderTeamFragment") != null);
        // Once the screen is restarted and resumed, the data that arrived while it was stopped
        // must be visible.
        controller.start().resume();
        assertEquals("富阳安置房瓦工班组", text(detail, R.id.et_fragment_help_tender_team_name));
    }

    /**
     * Waits for the first page so callers can index rows straight away.
     */
    private UserHelpTenderActivity openList() {
        UserHelpTenderActivity list = Robolectric.buildActivity(UserHelpTenderActivity.class).setup().get();
        TestServer.waitFor(() -> rows(list).size() > 0);
        return list;
    }

    /** 点列表第 position 条，以列表发出的 Intent 打开详情，等它载入 */
    private UserHelpTenderDetailActivity openDetail(UserHelpTenderActivity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.lv_activity_user_help_tender);
        // getView builds a fresh row view; clicking it runs the list's item handling, which
        // records a detail Intent for result.
        listView.getAdapter().getView(position, null, listView).performClick();
        // peek keeps the Intent so that backTo can later take it with getNext and match the result
        // to it.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        UserHelpTenderDetailActivity detail = Robolectric.buildActivity(UserHelpTenderDetailActivity.class, intent).setup().get();
        // The category text stays empty until the detail reply is shown, so a non-empty category
        // marks loading as done.
        TestServer.waitFor(() -> !text(detail, R.id.tv_activity_user_help_detail_category).isEmpty());
        return detail;
    }

    /** 详情结束后把结果交回列表 */
    private void backTo(UserHelpTenderActivity list, Activity detail) {
        // Consumes the Intent openDetail peeked; receiveResult needs that same Intent to match the
        // request.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
    }

    /** 列表每条显示的“名称 类型” */
    private static List<String> rows(UserHelpTenderActivity list) {
        ListView listView = (ListView) list.findViewById(R.id.lv_activity_user_help_tender);
        List<String> rows = new ArrayList<>();
        // The null-adapter check makes this return an empty list before the first load instead of
        // throwing.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            // Fresh views from getView are used rather than the visible children, so rows that are
            // off screen are included.
            View item = listView.getAdapter().getView(i, null, listView);
            rows.add(((TextView) item.findViewById(R.id.tv_item_user_help_tender_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.tv_item_user_help_tender_category)).getText());
        }
        return rows;
    }

    /** 在类型滚轮中选 title 并确定 */
    private void pickType(Activity activity, int categoryId, String title) {
        activity.findViewById(categoryId).performClick();
        View popup = popup();
        List<String> titles = new ArrayList<>();
        // The titles come from the same static list that setUp filled, so a title's index is its
        // wheel position.
        for (TenderTitleBean bean : UserHelpTenderAddActivity.sTenderTitleBeanArrayList) {
            titles.add(bean.getTitle());
        }
        ((WheelView) popup.findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(titles.indexOf(title));
        popup.findViewById(R.id.tv_pop_window_wheel_1_ok).performClick();
        // Idles the main looper so the work the OK button posted is done before callers read the
        // category text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 详情右上角“更多”里点一项 */
    private void more(Activity detail, String item) {
        detail.findViewById(R.id.iv_activity_user_help_tender_detail_more).performClick();
        // The menu popup's list; entries are matched by comparing each adapter item with the
        // wanted string.
        ListView listView = (ListView) popup().findViewById(R.id.lv_pop_window_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Every matching entry is clicked, and an item that is not in the menu clicks nothing.
            if (item.equals(listView.getAdapter().getItem(i))) {
                listView.getAdapter().getView(i, null, listView).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup() {
        // Returns the app's most recent popup window, so it must be called right after the click
        // that opens the wanted popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** 往表单 fragment_help_tender_<form> 中 key 对应的输入框里输入，field 为 "key:文字" */
    private static void type(Activity activity, String form, String field) {
        // The key is the text before the first colon: ("talent", "post:预算员") resolves
        // et_fragment_help_tender_talent_post and types 预算员.
        String key = field.substring(0, field.indexOf(':'));
        int id = activity.getResources().getIdentifier("et_fragment_help_tender_" + form + "_" + key, "id",
                activity.getPackageName());
        ((EditText) activity.findViewById(id)).setText(field.substring(field.indexOf(':') + 1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject last(JSONArray rows) throws Exception {
        // Reads index length-1; on an empty array org.json throws a JSONException.
        return rows.getJSONObject(rows.length() - 1);
    }

    /** 列表滚到头（dy 为正）或尾，在下拉刷新布局上拖动 dy 后松手 */
    private static void pull(UserHelpTenderActivity list, float dy) {
        MyPullLayout pull = (MyPullLayout) list.findViewById(R.id.mpl_activity_user_help_tender);
        ListView listView = (ListView) list.findViewById(R.id.lv_activity_user_help_tender);
        // Jumps to the first row for a downward pull and to the last row for an upward pull.
        listView.setSelection(dy > 0 ? 0 : listView.getCount() - 1);
        // Waits until the list cannot scroll further in the drag's direction, so the drag reaches
        // the pull layout.
        TestServer.waitFor(() -> !listView.canScrollVertically(dy > 0 ? -1 : 1));
        // Starts at mid-height at x 100; with dy -300 the finger moves to y-30, then to y-300, and
        // lifts there.
        float y = pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        // Lifting at the full offset ends the drag, which the layout then treats as a refresh or a
        // load-more depending on the direction.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }
}

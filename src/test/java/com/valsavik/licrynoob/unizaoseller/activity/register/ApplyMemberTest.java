/*
 * Walks a newly registered seller through member certification end to end against the local test
 * server: choosing a member type, paying, filling one or two data steps, and reaching the review
 * screen. setUp inserts an uncertified user row and signs that user in. Each test builds its first
 * screen and follows every started activity with next(), which recreates it from a parcelled copy
 * of the intent. Helpers tap views, turn wheel pop-ups, hand back pictures as activity results and
 * wait for queued Volley requests to drain. Assertions then read the users, renzheng and
 * renzheng_orders tables. tearDown restores the unpaid payment answer so a forced paid result does
 * not carry into the next test.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 会员认证：新注册的商家选会员类型、付款、逐步填资料提交，直到审核中
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyMemberTest {

    private ShopServer server;
    private long mUserId;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so rows inserted here or by the screens never carry over.
        server = TestServer.start();
        // Storage permissions are granted up front so no permission prompt interrupts the picture
        // steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 刚注册的商家：未认证
        mUserId = server.nextId("users", "user_id");
        server.table("users").put(new JSONObject().put("user_id", mUserId).put("user_phone", "13900000009")
                .put("checked", 0).put("user_type", 0));
        UserBean seller = new UserBean();
        seller.setId(mUserId);
        seller.setPhone("13900000009");
        // The signed-in bean carries the same id as the inserted row, so lookups by user_id find
        // this user.
        MyVariable.sUserBean = seller;
    }

    @After
    public void tearDown() {
        // Puts PayTask back to answering unpaid, which tests that never call answerPaidForTest
        // expect.
        PayTask.answerPaidForTest(false);
    }

    // ---------- 像用户一样操作的小工具

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, so each call moves one screen
        // forward and a wrong screen class fails right here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 像 Android 一样，新页面拿到的是 intent 的副本
        Parcel parcel = Parcel.obtain();
        // Writing to and reading back from a Parcel rebuilds the extras, so Parcelable objects the
        // sender put in arrive as new objects and changes on the new screen cannot reach the
        // sender's copies.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The new screen goes through create, start and resume, the same as a user landing on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点击后等服务器的回答都到了 */
    private static void clickAndWait(View parent, int id) {
        parent.findViewById(id).performClick();
        waitAnswers();
    }

    /** 等到 Volley 队列里的请求都答完（cancelAll 的过滤器只数，不取消） */
    private static void waitAnswers() {
        TestServer.waitFor(() -> {
            // A one-element array lets the lambda raise the count, because captured locals must be
            // effectively final.
            int[] inFlight = {0};
            // Returning false means no request is cancelled; cancelAll only visits each request
            // still in the queue, which makes it a counter.
            MyVariable.sRequestQueue.cancelAll(request -> {
                inFlight[0]++;
                return false;
            });
            // Zero means no request is left, so the next assertion sees the server's state after
            // the click.
            return inFlight[0] == 0;
        });
    }

    /** 在弹出的滚轮上依次转到 items，再点确定 */
    private static void pickWheel(int okId, int[] wheelIds, int... items) {
        // Idles first so the pop-up opened by the previous click is showing before it is looked
        // up.
        Screens.idle();
        // Takes the most recent PopupWindow, so the click that opens the wheel must come right
        // before this call.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // wheelIds and items are paired by index; a wheel listed twice is turned twice in that
        // order, which the birthday test uses to change the month after setting the day.
        for (int i = 0; i < wheelIds.length; i++) {
            ((WheelView) popup.findViewById(wheelIds[i])).setCurrentItem(items[i]);
        }
        // OK confirms whatever the wheels now show.
        popup.findViewById(okId).performClick();
    }

    private static void pick1(int item) {
        // The item is a zero-based index; for education, item 2 is later stored as user_educate 3.
        pickWheel(R.id.tv_pop_window_wheel_1_ok, new int[]{R.id.wv_pop_window_wheel_1}, item);
    }

    private static void pickRegion(int province, int city) {
        // Province and city indexes: (1, 1) is later saved as city 202, (0, 0) as city 101 and (2,
        // 0) as address 301.
        pickWheel(R.id.tv_pop_window_wheel_2_ok, new int[]{R.id.wv_pop_window_wheel_2_first, R.id.wv_pop_window_wheel_2_second}, province, city);
    }

    /** 在区域选单选第二个省的第二个城市，再打开选单，不转滚轮就点确定 */
    private static void pickLateCityThenReopen(View region) {
        // Reopens the region pop-up after a late city was picked. The value this leaves is not the
        // one the tests assert, because each caller picks its final region again afterwards.
        region.performClick();
        pickRegion(1, 1);
        region.performClick();
        pickRegion(0, 0);
    }

    /** 选两张身份证图片并上传 */
    private static void uploadIdCards(Activity second, View s) throws Exception {
        s.findViewById(R.id.tv_activity_apply_personal_member_second_select_idcard_picture).performClick();
        // Two pictures are handed back before the upload button is pressed.
        selectPictures(second, 2);
        clickAndWait(s, R.id.tv_activity_apply_personal_member_second_idcard_picture_upload);
        // The success toast shows the upload answer arrived before the caller goes on.
        assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
    }

    /** 测试写下 count 张图片，作为选图页的结果交回给 from */
    private static void selectPictures(Activity from, int count) throws Exception {
        // The select button must have started the picture picker for a result; the recorded
        // request is taken and checked to be ActivitySelectPicture.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ActivitySelectPicture.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
            // Each file is named by nanoTime, so repeated calls within one test write distinct
            // pictures.
            paths.add(TestMediaStore.writePicture(dir, System.nanoTime() + ".png").getPath());
        }
        // Delivers the paths under select_result with RESULT_OK, as if the picker had returned
        // them.
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** from 打开了添加图片页：点 +，选一张，点确定 */
    private void addOnePicture(Activity from) throws Exception {
        // The add-image screen is reached through next(), so it gets its own copy of the intent.
        RegisterAddImageActivity addImage = next(from, RegisterAddImageActivity.class);
        Screens.clickItem((GridView) addImage.findViewById(R.id.gv_activity_register_add_image), 0);
        selectPictures(addImage, 1);
        addImage.findViewById(R.id.tv_activity_register_add_image_sure).performClick();
    }

    private JSONObject user() {
        // Looked up again on every call, so each assertion reads the current checked value.
        return server.find("users", "user_id", mUserId);
    }

    private JSONObject record() {
        // Returns null until a step has been submitted, which missingNameIsRefused relies on.
        return server.find("renzheng", "user_id", mUserId);
    }

    /** 申请会员提示 → 认证首页 → 选一种会员 */
    private RegisterIndexActivity chooseFromPrompt() {
        // Built without extras, as when the user opens it directly.
        ApplyMemberPromptActivity prompt = Robolectric.buildActivity(ApplyMemberPromptActivity.class).setup().get();
        // Waiting lets the server's answer decide the next screen: the type choice here, the
        // review screen once data has been submitted.
        clickAndWait(prompt.getWindow().getDecorView(), R.id.tv_activity_apply_member_prompt_apply);
        return next(prompt, RegisterIndexActivity.class);
    }

    /** 选个人或企业会员，到缴费页线下支付 */
    private ApplyMemberPayActivity payOffline(int typeButton) {
        RegisterIndexActivity index = chooseFromPrompt();
        // Picking a paid type moves checked from 0 to 1.
        clickAndWait(index.getWindow().getDecorView(), typeButton);
        assertEquals(1, user().optInt("checked"));
        ApplyMemberPayActivity pay = next(index, ApplyMemberPayActivity.class);
        // Offline is chosen before paying now; without it, the screen takes the Alipay path used
        // in payWithAlipay.
        pay.findViewById(R.id.ll_layout_member_pay_method_offline).performClick();
        clickAndWait(pay.getWindow().getDecorView(), R.id.tv_activity_apply_member_pay_pay_now);
        // The offline order moves checked to 2.
        assertEquals(2, user().optInt("checked"));
        return pay;
    }

    // ---------- 各项工作

    @Test
    public void personalMemberPaysOfflineFillsBothStepsAndIsInReview() throws Exception {
        ApplyMemberPayActivity pay = payOffline(R.id.tv_activity_register_index_apply_personal_member);
        // The order number shown here is compared with the one on the review screen at the end.
        String orderNum = text(pay, R.id.tv_activity_apply_member_pay_order_num);

        ApplyPersonalMemberFirstActivity first = next(pay, ApplyPersonalMemberFirstActivity.class);
        // Any requests the new screen sent on creation are drained before typing.
        waitAnswers();
        View f = first.getWindow().getDecorView();
        type(f, R.id.et_activity_apply_personal_member_first_name, "张三");
        type(f, R.id.et_activity_apply_personal_member_first_id_card_no, "11010519491231002X");
        f.findViewById(R.id.ll_activity_apply_personal_member_first_eduction).performClick();
        // Education item 2, asserted below as user_educate 3.
        pick1(2);
        pickLateCityThenReopen(f.findViewById(R.id.ll_activity_apply_personal_member_first_region));
        f.findViewById(R.id.ll_activity_apply_personal_member_first_region).performClick();
        // The final region (1, 1), saved as city 202.
        pickRegion(1, 1);
        f.findViewById(R.id.ll_activity_apply_personal_member_first_picture).performClick();
        addOnePicture(first);
        type(f, R.id.et_activity_apply_personal_member_first_phone, "13900000009");
        f.findViewById(R.id.ll_activity_apply_personal_member_first_sex).performClick();
        // Sex item 1, saved as user_sex 2.
        pick1(1);
        f.findViewById(R.id.ll_activity_apply_personal_member_first_date).performClick();
        // The year wheel counts years from 1900 and month and day are zero-based, so (90, 4, 16)
        // gives 1990-5-17.
        pickWheel(R.id.tv_pop_window_wheel_3_ok, new int[]{R.id.wv_pop_window_wheel_3_first, R.id.wv_pop_window_wheel_3_second,
                R.id.wv_pop_window_wheel_3_third}, 1990 - 1900, 4, 16);
        type(f, R.id.et_activity_apply_personal_member_first_address, "深圳市南山区");
        type(f, R.id.et_activity_apply_personal_member_first_email, "zhangsan@example.com");
        // Saving the first step moves checked to 4 and writes user_data into the renzheng record.
        clickAndWait(f, R.id.tv_activity_apply_personal_member_first_save_next);

        assertEquals(4, user().optInt("checked"));
        JSONObject userData = record().getJSONObject("user_data");
        assertEquals("张三", userData.getString("user_nicename"));
        assertEquals(3, userData.getInt("user_educate"));
        assertEquals(2, userData.getInt("user_sex"));
        assertEquals("1990-5-17", userData.getString("user_web"));
        assertEquals(202, userData.getInt("city"));
        // The stored picture name must match a file the server received.
        assertNotNull(server.upload(userData.getJSONArray("user_company").getString(0)));
        // No log message may contain the typed ID number; the log tag is the failure message, so
        // the offending tag is named.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.tag, log.msg.contains("11010519491231002X"));
        }

        ApplyPersonalMemberSecondActivity second = next(first, ApplyPersonalMemberSecondActivity.class);
        waitAnswers();
        View s = second.getWindow().getDecorView();
        uploadIdCards(second, s);
        // The team group starts with one member row, which is filled in place.
        View member = ((ViewGroup) s.findViewById(R.id.ll_activity_apply_personal_member_second_team_group)).getChildAt(0);
        type(member, R.id.et_layout_team_group_name, "李四");
        type(member, R.id.et_layout_team_group_phone, "13900000010");
        type(member, R.id.et_layout_team_group_work_type, "木工");
        member.findViewById(R.id.ll_layout_team_group_picture).performClick();
        addOnePicture(second);
        pickLateCityThenReopen(s.findViewById(R.id.ll_activity_apply_personal_member_second_team_group_address));
        s.findViewById(R.id.ll_activity_apply_personal_member_second_team_group_address).performClick();
        // The team address ends at (2, 0), saved as user_taddress 301.
        pickRegion(2, 0);
        clickAndWait(s, R.id.tv_activity_apply_personal_member_second_complete);

        // Completing the second step moves checked to 5.
        assertEquals(5, user().optInt("checked"));
        JSONObject record = record();
        // Both uploaded ID pictures are kept under images.user_picture_zm.
        assertEquals(2, record.getJSONObject("images").getJSONArray("user_picture_zm").length());
        assertEquals("301", record.getString("user_taddress"));
        JSONObject teamMember = record.getJSONArray("team_data").getJSONObject(0);
        assertEquals("李四", teamMember.getString("name"));
        assertNotNull(server.upload(teamMember.getJSONArray("img").getString(0)));

        MemberReviewActivity review = next(second, MemberReviewActivity.class);
        assertEquals("您的资料已提交，等待审核", text(review, R.id.tv_activity_member_review_prompt));
        assertEquals(orderNum, text(review, R.id.tv_activity_member_review_order_num));
        // 再进来时：审核中
        ApplyMemberPromptActivity prompt = Robolectric.buildActivity(ApplyMemberPromptActivity.class).setup().get();
        clickAndWait(prompt.getWindow().getDecorView(), R.id.tv_activity_apply_member_prompt_apply);
        review = next(prompt, MemberReviewActivity.class);
        assertEquals("您的资料正在审核中", text(review, R.id.tv_activity_member_review_prompt));
        assertEquals(getString(R.string.personal_member), text(review, R.id.tv_activity_member_review_member_type));
    }

    @Test
    public void companyMemberPaysOfflineFillsBothStepsAndIsInReview() throws Exception {
        ApplyMemberPayActivity pay = payOffline(R.id.tv_activity_regsiter_index_apply_company_member);

        ApplyCompanyMemberFirstActivity first = next(pay, ApplyCompanyMemberFirstActivity.class);
        waitAnswers();
        View f = first.getWindow().getDecorView();
        type(f, R.id.et_activity_apply_company_member_first_company_name, "有意招建设有限公司");
        f.findViewById(R.id.ll_activity_apply_company_member_first_company_type).performClick();
        // Company type item 1 is stored as company_type 1, and business scope item 1 as
        // company_barea 2.
        pick1(1);
        type(f, R.id.et_activity_apply_company_member_first_company_legal, "王五");
        type(f, R.id.et_activity_apply_company_member_first_business_license_num, "91440300123456789");
        f.findViewById(R.id.ll_activity_apply_comapny_member_first_business_scope).performClick();
        pick1(1);
        f.findViewById(R.id.ll_activity_apply_company_member_first_qualification).performClick();
        // Qualifications are edited on their own screen: one row is added and filled, and the
        // top-bar operate button returns the list.
        QualificationInfoActivity qualification = next(first, QualificationInfoActivity.class);
        qualification.findViewById(R.id.ll_activity_qualification_info_add).performClick();
        // Idles so the added row is laid out before getChildAt(0) finds it.
        Screens.idle();
        ListView list = (ListView) qualification.findViewById(R.id.slv_activity_qualification_info);
        type(list.getChildAt(0), R.id.et_item_qualification_info_list, "建筑工程施工总承包二级");
        qualification.findViewById(R.id.tv_layout_register_top_bar_operate).performClick();
        f.findViewById(R.id.ll_activity_apply_company_member_first_picture).performClick();
        addOnePicture(first);
        type(f, R.id.et_activity_apply_company_member_first_phone, "13900000009");
        type(f, R.id.et_activity_apply_company_member_first_email, "boss@example.com");
        type(f, R.id.et_activity_apply_company_member_first_address, "深圳市福田区");
        clickAndWait(f, R.id.tv_activity_apply_company_member_first_complete_next);

        assertEquals(4, user().optInt("checked"));
        JSONObject companyData = record().getJSONObject("company_data");
        assertEquals("有意招建设有限公司", companyData.getString("company_name"));
        assertEquals(1, companyData.getInt("company_type"));
        assertEquals(2, companyData.getInt("company_barea"));
        // Qualifications are stored as a JSON array written as a string in company_bank.
        assertEquals("[\"建筑工程施工总承包二级\"]", companyData.getString("company_bank"));
        assertNotNull(server.upload(companyData.getJSONArray("company_area").getString(0)));

        ApplyCompanyMemberSecondActivity second = next(first, ApplyCompanyMemberSecondActivity.class);
        View s = second.getWindow().getDecorView();
        s.findViewById(R.id.iv_activity_apply_company_member_second_business_license_show).performClick();
        s.findViewById(R.id.tv_activity_apply_company_member_second_business_license_select).performClick();
        selectPictures(second, 2);
        // Two license pictures are uploaded and later appear in images.company_zj_photo.
        clickAndWait(s, R.id.tv_activity_apply_company_member_second_business_license_upload);
        View member = ((ViewGroup) s.findViewById(R.id.ll_activity_apply_company_member_second_enterprise_team)).getChildAt(0);
        type(member, R.id.et_layout_enterprise_team_name, "赵六");
        type(member, R.id.et_layout_enterprise_team_duty, "项目经理");
        member.findViewById(R.id.ll_layout_enterprise_team_eduction).performClick();
        // Education item 2 for the team member is saved as edu 3.
        pick1(2);
        clickAndWait(s, R.id.tv_activity_apply_company_member_second_complete);

        assertEquals(5, user().optInt("checked"));
        JSONObject record = record();
        assertEquals(2, record.getJSONObject("images").getJSONArray("company_zj_photo").length());
        JSONObject teamMember = record.getJSONArray("team_data").getJSONObject(0);
        assertEquals("项目经理", teamMember.getString("title"));
        assertEquals(3, teamMember.getInt("edu"));
        MemberReviewActivity review = next(second, MemberReviewActivity.class);
        assertEquals("您的资料已提交，等待审核", text(review, R.id.tv_activity_member_review_prompt));
        assertEquals(getString(R.string.company_member), text(review, R.id.tv_activity_member_review_member_type));
    }

    @Test
    public void mallMemberFillsItsStepAndIsInReview() throws Exception {
        RegisterIndexActivity index = chooseFromPrompt();
        clickAndWait(index.getWindow().getDecorView(), R.id.tv_layout_mall_member_identify_apply);
        // The mall type skips payment and moves checked from 0 straight to 3.
        assertEquals(3, user().optInt("checked"));

        ApplyMallMemberActivity mall = next(index, ApplyMallMemberActivity.class);
        waitAnswers();
        View m = mall.getWindow().getDecorView();
        type(m, R.id.et_activity_apply_mall_member_name, "孙七");
        type(m, R.id.et_activity_apply_mall_member_company_name, "七七建材店");
        m.findViewById(R.id.ll_activity_apply_mall_member_business_scope).performClick();
        pick1(2);
        pickLateCityThenReopen(m.findViewById(R.id.ll_activity_apply_mall_member_region));
        m.findViewById(R.id.ll_activity_apply_mall_member_region).performClick();
        // The final region (0, 0), saved as city 101.
        pickRegion(0, 0);
        type(m, R.id.et_activity_apply_mall_member_idcard_no, "440306199003071232");
        m.findViewById(R.id.tv_activity_apply_mall_member_idcard_picture_select).performClick();
        // Two ID pictures first, then one license picture; the review screen later hides its order
        // section for this type.
        selectPictures(mall, 2);
        type(m, R.id.et_activity_apply_mall_member_business_license_no, "92440300MA5F000000");
        m.findViewById(R.id.tv_activity_apply_mall_member_business_license_select).performClick();
        selectPictures(mall, 1);
        clickAndWait(m, R.id.tv_activity_apply_mall_member_complete);

        // The mall submission goes from 3 to 5 in a single step.
        assertEquals(5, user().optInt("checked"));
        JSONObject record = record();
        assertEquals(101, record.getJSONObject("user_data").getInt("city"));
        assertEquals(2, record.getJSONObject("user_data").getJSONArray("user_picture_zs").length());
        assertEquals(3, record.getJSONObject("company_data").getInt("company_barea"));
        assertNotNull(server.upload(record.getJSONObject("company_data").getJSONArray("company_zj_photo").getString(0)));
        MemberReviewActivity review = next(mall, MemberReviewActivity.class);
        assertEquals("您的资料已提交，等待审核", text(review, R.id.tv_activity_member_review_prompt));
        assertEquals(View.GONE, review.findViewById(R.id.ll_activity_member_review_order).getVisibility());
    }

    /** 选个人会员，在缴费页用支付宝付款，等支付宝的回答 */
    private ApplyMemberPayActivity payWithAlipay() {
        RegisterIndexActivity index = chooseFromPrompt();
        clickAndWait(index.getWindow().getDecorView(), R.id.tv_activity_register_index_apply_personal_member);
        ApplyMemberPayActivity pay = next(index, ApplyMemberPayActivity.class);
        // Toasts are cleared so the wait below ends on the payment answer rather than an earlier
        // toast.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_activity_apply_member_pay_pay_now).performClick();
        // The Alipay result arrives asynchronously, and its toast is the first sign of it.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return pay;
    }

    @Test
    public void alipayStandInEndsInPaymentFailed() {
        ApplyMemberPayActivity pay = payWithAlipay();

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // A failed payment leaves checked at 1 and the pay screen open.
        assertEquals(1, user().optInt("checked"));
    }

    @Test
    public void alipayPaidGoesOnToFirstStep() {
        // Must be set before paying; tearDown undoes it.
        PayTask.answerPaidForTest(true);
        ApplyMemberPayActivity pay = payWithAlipay();

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Success finishes the pay screen and starts the first personal step.
        assertTrue(pay.isFinishing());
        next(pay, ApplyPersonalMemberFirstActivity.class);
    }

    @Test
    public void changingTypeOnPayScreenGoesBackToTypeChoice() {
        RegisterIndexActivity index = chooseFromPrompt();
        clickAndWait(index.getWindow().getDecorView(), R.id.tv_activity_regsiter_index_apply_company_member);
        ApplyMemberPayActivity pay = next(index, ApplyMemberPayActivity.class);
        // The top-bar operate button undoes the type choice on the server.
        clickAndWait(pay.getWindow().getDecorView(), R.id.tv_layout_register_top_bar_operate);

        assertEquals("返回认证成功", ShadowToast.getTextOfLatestToast());
        next(pay, RegisterIndexActivity.class);
        // Going back resets checked to 0 and leaves no payment order row for this user.
        assertEquals(0, user().optInt("checked"));
        assertNull(server.find("renzheng_orders", "user_id", mUserId));
    }

    @Test
    public void agreementPageComesFromTheServer() throws Exception {
        RegisterIndexActivity index = chooseFromPrompt();
        clickAndWait(index.getWindow().getDecorView(), R.id.tv_activity_register_index_apply_personal_member);
        ApplyMemberPayActivity pay = next(index, ApplyMemberPayActivity.class);
        pay.findViewById(R.id.tv_activity_apply_member_pay_user_aggrement).performClick();
        UserAgreementActivity agreement = next(pay, UserAgreementActivity.class);

        // The WebView's last loaded URL must point at the test server, and it is then fetched
        // directly to check that the agreement page is served.
        String url = shadowOf((WebView) agreement.findViewById(R.id.wb_activity_user_agreement)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getHost() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>有意招用户协议</h1>"));
        }
    }

    @Test
    public void missingNameIsRefused() {
        // Opened directly with no intent; its own requests are drained before the save button is
        // pressed.
        ApplyPersonalMemberFirstActivity first = Robolectric.buildActivity(ApplyPersonalMemberFirstActivity.class).setup().get();
        waitAnswers();
        first.findViewById(R.id.tv_activity_apply_personal_member_first_save_next).performClick();

        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        // The refused save must not create a renzheng record.
        assertNull(record());
    }

    @Test
    public void birthdayOn31stMovedToShorterMonthStaysInThatMonth() {
        ApplyPersonalMemberFirstActivity first = Robolectric.buildActivity(ApplyPersonalMemberFirstActivity.class).setup().get();
        waitAnswers();
        first.findViewById(R.id.ll_activity_apply_personal_member_first_date).performClick();
        // Wheels turn in order: year 90 (1990), month index 0, day index 30 (the 31st), then month
        // index 1; the day has to fall back to 28, since February 1990 has 28 days.
        pickWheel(R.id.tv_pop_window_wheel_3_ok, new int[]{R.id.wv_pop_window_wheel_3_first, R.id.wv_pop_window_wheel_3_second,
                R.id.wv_pop_window_wheel_3_third, R.id.wv_pop_window_wheel_3_second}, 1990 - 1900, 0, 30, 1);

        assertEquals("1990-2-28", text(first, R.id.tv_activity_apply_personal_member_first_date));
    }

    /** 第一步已提交（checked 4）的商家 */
    private void firstStepDone(JSONObject companyData) throws Exception {
        // Puts checked 4 on the object find returns and inserts a renzheng record, so a
        // second-step screen can be opened without going through payment and the first step.
        user().put("checked", 4);
        server.table("renzheng").put(new JSONObject().put("user_id", mUserId).put("company_data", companyData)
                .put("images", new JSONObject()));
    }

    @Test
    public void idCardReplacedAfterUploadMustBeUploadedAgain() throws Exception {
        firstStepDone(new JSONObject());
        ApplyPersonalMemberSecondActivity second = Robolectric.buildActivity(ApplyPersonalMemberSecondActivity.class).setup().get();
        waitAnswers();
        View s = second.getWindow().getDecorView();
        uploadIdCards(second, s);
        // Idles so the grid shows the uploaded pictures before the first one's delete icon is
        // clicked.
        Screens.idle();
        ((GridView) s.findViewById(R.id.gv_activity_apply_personal_member_second_idcard_picture)).getChildAt(0)
                .findViewById(R.id.iv_layout_picture_and_delete_delete).performClick();
        // After one uploaded picture is removed, a new one is selected but never uploaded, so
        // completing must be refused.
        s.findViewById(R.id.tv_activity_apply_personal_member_second_select_idcard_picture).performClick();
        selectPictures(second, 1);
        // The refusal is asserted right after the click, so it has to come without waiting for the
        // server.
        s.findViewById(R.id.tv_activity_apply_personal_member_second_complete).performClick();

        assertEquals("请上传身份证正反面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void businessLicenseAddedAfterUploadMustBeUploadedAgain() throws Exception {
        firstStepDone(new JSONObject().put("company_name", "有意招建设有限公司"));
        ApplyCompanyMemberSecondActivity second = Robolectric.buildActivity(ApplyCompanyMemberSecondActivity.class).setup().get();
        View s = second.getWindow().getDecorView();
        s.findViewById(R.id.iv_activity_apply_company_member_second_business_license_show).performClick();
        s.findViewById(R.id.tv_activity_apply_company_member_second_business_license_select).performClick();
        selectPictures(second, 2);
        clickAndWait(s, R.id.tv_activity_apply_company_member_second_business_license_upload);
        assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
        // One more picture is selected after the upload.
        s.findViewById(R.id.tv_activity_apply_company_member_second_business_license_select).performClick();
        selectPictures(second, 1);

        // The upload button must be clickable for the newly selected picture.
        assertTrue(s.findViewById(R.id.tv_activity_apply_company_member_second_business_license_upload).isClickable());
        s.findViewById(R.id.tv_activity_apply_company_member_second_complete).performClick();
        assertEquals("请上传营业执照图片", ShadowToast.getTextOfLatestToast());
    }

    private static String getString(int id) {
        // Reads labels from the app resources so the assertions follow the string resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Exercises GoodsAddActivity end to end against the test shop server. setUp starts the server,
 * logs a user in and grants storage read permission, then each test fills the form and taps
 * confirm. The full test reaches the screen through the goods fragment's plus button. It answers
 * for each child screen: specs come back through receiveResult, and images and the introduction
 * come back as EventBus ForResultEvent posts whose result code matches the request code sent. It
 * then checks the stored product, its uploaded images and the review list. The other two tests
 * check that a missing name or a cancelled unit picker is refused with a toast.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.GoodsScreens;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserCommitActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentAdapter;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;
import com.valsavik.licrynoob.unizaoseller.fragment.GoodsFragment;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsAddActivityTest {

    /**
     * Set in setUp for each test. Tests read its tables and uploads to see what the activity
     * actually sent.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        GoodsScreens.logIn();
        // Granted on the shadow application before any activity is built, so permission checks
        // made by the screens under test find it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void productAddedWithItsFieldsIsInTheServerAndInTheReviewList() throws Exception {
        // Hosting GoodsFragment lets the add screen be reached through its plus button. The same
        // host is reused at the end to check the review list.
        ActivityController<AppCompatActivity> mainController = GoodsScreens.host(new GoodsFragment());
        AppCompatActivity main = mainController.get();
        main.findViewById(R.id.iv_fragment_goods_plus).performClick();
        // The intent the fragment started is replayed to build the add activity, so it receives
        // whatever extras the fragment set.
        ActivityController<GoodsAddActivity> controller = Robolectric.buildActivity(GoodsAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GoodsAddActivity add = controller.get();

        ((EditText) add.findViewById(R.id.et_activity_goods_add_title)).setText("竹纤维毛巾");
        ((EditText) add.findViewById(R.id.et_activity_goods_add_brand)).setText("清竹");
        ((EditText) add.findViewById(R.id.et_activity_goods_add_stock)).setText("50");

        // 规格和价格：AddSpecActivity 把加好的规格列表带回来
        add.findViewById(R.id.ll_activity_goods_add_spec).performClick();
        Intent specIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(AddSpecActivity.class.getName(), specIntent.getComponent().getClassName());
        // The spec list the add screen passes out is taken from the started intent. One spec is
        // appended, and the list is returned with RESULT_OK under "spec_list", the key
        // AddSpecActivity's save uses.
        ArrayList<GoodsSpecBean> specs = GoodsScreens.parcelled(specIntent).getParcelableArrayListExtra("spec_list");
        GoodsSpecBean spec = new GoodsSpecBean();
        spec.setTitle("三条装");
        spec.setPrice("39.90");
        specs.add(spec);
        Bundle specResult = new Bundle();
        specResult.putParcelableArrayList("spec_list", specs);
        shadowOf(add).receiveResult(specIntent, Activity.RESULT_OK, new Intent().putExtras(specResult));
        // The spec count label reads "1个" after one spec is appended, so the list passed out
        // started empty.
        assertEquals("1个", ((TextView) add.findViewById(R.id.tv_activity_goods_add_spec_num)).getText().toString());

        // Unit wheel index 2 is confirmed, and the saved product_unit is asserted below as "套".
        PopupWindow unit = GoodsScreens.popup(add.findViewById(R.id.ll_activity_goods_add_unit));
        ((WheelView) unit.getContentView().findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(2);
        unit.getContentView().findViewById(R.id.tv_pop_window_wheel_1_ok).performClick();
        // First wheel index 2 and second wheel index 1 give "广东省 深圳市" on screen. They are stored
        // as separate province and city fields.
        PopupWindow address = GoodsScreens.popup(add.findViewById(R.id.ll_activity_goods_add_address));
        ((WheelView) address.getContentView().findViewById(R.id.wv_pop_window_wheel_2_first)).setCurrentItem(2);
        ((WheelView) address.getContentView().findViewById(R.id.wv_pop_window_wheel_2_second)).setCurrentItem(1);
        address.getContentView().findViewById(R.id.tv_pop_window_wheel_2_ok).performClick();
        assertEquals("广东省 深圳市", ((TextView) add.findViewById(R.id.tv_activity_goods_add_address)).getText().toString());
        // The tip popup is confirmed without moving the wheel, and that starting entry is saved as
        // "新品".
        PopupWindow tip = GoodsScreens.popup(add.findViewById(R.id.ll_activity_goods_add_tip));
        tip.getContentView().findViewById(R.id.tv_pop_window_wheel_1_ok).performClick();

        // 轮播图和商品图片：AddImageActivity 用 EventBus 把选好的图片带回来
        add.findViewById(R.id.ll_activity_goods_add_banner).performClick();
        Intent bannerIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(AddImageActivity.class.getName(), bannerIntent.getComponent().getClassName());
        // Request code 1 marks the banner set and 2 the picture set. The events posted below reuse
        // these codes as result codes, so each image list goes to the matching section.
        assertEquals(1, bannerIntent.getIntExtra("request_code", 0));
        // Two photos with result code 1 are posted, and images() marks the first as cover.
        EventBus.getDefault().post(images(1, GoodsScreens.photo("towel-1.jpg"), GoodsScreens.photo("towel-2.jpg")));
        add.findViewById(R.id.ll_activity_goods_add_picture).performClick();
        assertEquals(2, shadowOf(add).getNextStartedActivity().getIntExtra("request_code", 0));
        EventBus.getDefault().post(images(2, GoodsScreens.photo("towel-3.jpg")));
        // "(2/5)" is the banner count, two images, over a limit of five. The single picture posted
        // with code 2 is not counted here.
        assertEquals("(2/5)", ((TextView) add.findViewById(R.id.tv_activity_goods_add_banner_num)).getText().toString());

        // 商品介绍：UserCommitActivity 用 EventBus 带回来
        add.findViewById(R.id.ll_activity_goods_add_introduce).performClick();
        Intent introduceIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(UserCommitActivity.class.getName(), introduceIntent.getComponent().getClassName());
        assertEquals("商品介绍", introduceIntent.getStringExtra("title"));
        Bundle introduce = new Bundle();
        introduce.putString("goods_introduce", "竹纤维，柔软吸水");
        // Result code 3 with the "goods_introduce" key plays the part of UserCommitActivity
        // returning the typed introduction.
        EventBus.getDefault().post(new Event.ForResultEvent(3, introduce));

        // 不支持退货
        add.findViewById(R.id.iv_activity_goods_add_support_return).performClick();
        // Submission is awaited through isFinishing before anything is checked on the server.
        add.findViewById(R.id.tv_activity_goods_add_confirm_add).performClick();
        TestServer.waitFor(add::isFinishing);
        controller.destroy();

        assertEquals("您的商品已发布成功，请您耐心等待1-2个工作日，等待平台的审核。", ShadowToast.getTextOfLatestToast());
        JSONObject product = server.find("products", "product_title", "竹纤维毛巾");
        assertEquals(1, product.getLong("user_id"));
        assertEquals("清竹", product.getString("product_brand"));
        JSONObject savedSpec = product.getJSONArray("product_specs").getJSONObject(0);
        assertEquals("三条装", savedSpec.getString("spec_title"));
        assertEquals("39.90", savedSpec.getString("spec_price"));
        assertEquals("套", product.getString("product_unit"));
        assertEquals("广东省", product.getString("product_province"));
        assertEquals("深圳市", product.getString("product_city"));
        assertEquals("新品", product.getString("product_biaoqian"));
        assertEquals("竹纤维，柔软吸水", product.getString("product_info"));
        assertEquals(50, product.getLong("product_number"));
        // product_refund is 0 because the support-return icon was tapped once before submitting.
        assertEquals(0, product.getInt("product_refund"));
        assertEquals(1, product.getInt("product_pick"));
        JSONArray banners = product.getJSONArray("product_images");
        assertEquals(2, banners.length());
        // The stored banner's image name resolves to an upload on the server that is a JPEG. This
        // shows the images were uploaded, not only referenced by path.
        assertTrue(GoodsScreens.isJpeg(server.upload(banners.getJSONObject(0).getString("image"))));
        assertEquals(1, product.getJSONArray("product_info_images").length());

        // 回到商品页，待审核列表里有它
        mainController.pause().resume();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_fragment_goods);
        assertEquals("竹纤维毛巾", GoodsScreens.titles(((MyFragmentAdapter) pager.getAdapter()).getItem(0)).get(0));
    }

    @Test
    public void productWithoutItsNameIsRefused() {
        // Built with no intent, not through the fragment, because only the validation toast
        // matters here.
        ActivityController<GoodsAddActivity> controller = Robolectric.buildActivity(GoodsAddActivity.class).setup();
        GoodsAddActivity add = controller.get();
        ((EditText) add.findViewById(R.id.et_activity_goods_add_brand)).setText("清竹");
        add.findViewById(R.id.tv_activity_goods_add_confirm_add).performClick();
        controller.destroy();

        assertEquals("产品名称不能为空", ShadowToast.getTextOfLatestToast());
        // The products table stays at 4 rows, so the refused submission added nothing.
        assertEquals(4, server.table("products").length());
    }
    @Test
    public void productWhoseUnitPickerWasCancelledIsRefused() {
        ActivityController<GoodsAddActivity> controller = Robolectric.buildActivity(GoodsAddActivity.class).setup();
        GoodsAddActivity add = controller.get();
        ((EditText) add.findViewById(R.id.et_activity_goods_add_title)).setText("竹纤维毛巾");
        ((EditText) add.findViewById(R.id.et_activity_goods_add_brand)).setText("清竹");
        // Title, brand and one spec are supplied so that validation gets past them and reports the
        // unit.
        add.findViewById(R.id.ll_activity_goods_add_spec).performClick();
        GoodsSpecBean spec = new GoodsSpecBean();
        spec.setTitle("三条装");
        spec.setPrice("39.90");
        Bundle specResult = new Bundle();
        specResult.putParcelableArrayList("spec_list", new ArrayList<>(Arrays.asList(spec)));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtras(specResult));
        PopupWindow unit = GoodsScreens.popup(add.findViewById(R.id.ll_activity_goods_add_unit));
        // Cancel closes the unit picker without choosing, which leaves the unit empty.
        unit.getContentView().findViewById(R.id.tv_pop_window_wheel_1_cancel).performClick();
        add.findViewById(R.id.tv_activity_goods_add_confirm_add).performClick();
        controller.destroy();

        assertEquals("产品单位不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** AddImageActivity 确定后发的事件：第一张是封面 */
    private static Event.ForResultEvent images(int resultCode, String... paths) {
        // Builds the event AddImageActivity posts on confirm. The list goes under "bitmap_list",
        // and the code is used as the event's result code.
        ArrayList<AddImageBean> list = new ArrayList<>();
        for (String path : paths) {
            AddImageBean bean = new AddImageBean();
            bean.setPath(path);
            // Only the first image of a banner event gets state 1. For example, images(1, a, b)
            // gives states 1, 0, while images(2, c) gives 0.
            bean.setState(list.isEmpty() && resultCode == 1 ? 1 : 0);
            list.add(bean);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bitmap_list", list);
        return new Event.ForResultEvent(resultCode, bundle);
    }
}

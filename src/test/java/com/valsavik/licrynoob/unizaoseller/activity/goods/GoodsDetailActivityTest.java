/*
 * Tests GoodsDetailActivity on products already stored on the test server, opened from the goods
 * child list fragments through GoodsScreens helpers. Tests pick overflow menu actions (edit,
 * shelve, unshelve, delete and the in-review entry), then check toasts, the stored record and the
 * titles left in each list. The edit test plays the part of ReviseImageActivity and
 * ReviseSpecActivity. It changes the lists the detail screen passes out and returns them: images
 * through EventBus ForResultEvent posts and specs through receiveResult, each change marked with a
 * flag. The detail screen registers on EventBus, so the last one opened is kept in a field and
 * unregistered after each test.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valsavik.licrynoob.unizaoseller.GoodsScreens;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.bean.DetailImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;
import com.valsavik.licrynoob.unizaoseller.fragment.GoodsChildFragment;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsDetailActivityTest {

    private ShopServer server;
    /**
     * Must hold the detail screen still registered at the end of a test. A test that opens a
     * second screen unregisters the first itself before overwriting this field.
     */
    private GoodsDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        GoodsScreens.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // 详情界面在 EventBus 上登记过
        EventBus.getDefault().unregister(detail);
    }

    @Test
    public void changedFieldsImagesAndSpecsAreSaved() throws Exception {
        // The product in list 2 named "不锈钢保温杯" is the one later read back from the server as
        // product_id 2.
        detail = GoodsScreens.open(GoodsScreens.list(2), "不锈钢保温杯");
        GoodsScreens.menu(detail, "编辑");
        ((EditText) detail.findViewById(R.id.et_activity_goods_detail_title)).setText("不锈钢保温杯 升级款");
        ((EditText) detail.findViewById(R.id.et_activity_goods_detail_stock)).setText("150");
        // Tip wheel index 3 is confirmed, and it is saved as "推荐" below.
        PopupWindow tip = GoodsScreens.popup(detail.findViewById(R.id.ll_activity_goods_detail_tip));
        ((WheelView) tip.getContentView().findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(3);
        tip.getContentView().findViewById(R.id.tv_pop_window_wheel_1_ok).performClick();

        // 轮播图：ReviseImageActivity 里删掉封面（id 3），下一张成了封面，又加了一张新图
        detail.findViewById(R.id.ll_activity_goods_detail_banner).performClick();
        ArrayList<DetailImageBean> banners = GoodsScreens.parcelled(shadowOf(detail).getNextStartedActivity())
                .getParcelableArrayListExtra("image_list");
        // Only the removed cover (flag 4) and the new image are sent as revisions. The image moved
        // up to cover gets cover 1 in the full list but is not in the revise list.
        DetailImageBean oldCover = banners.remove(0);
        oldCover.setFlag(4);
        banners.get(0).setCover(1);
        DetailImageBean newBanner = image(GoodsScreens.photo("cup-1.jpg"));
        banners.add(newBanner);
        // Result code 1 sends this to the banner section. The server then keeps two banners: the
        // moved-up image with id 4 first and the newly uploaded JPEG second.
        EventBus.getDefault().post(revisedImages(1, banners, oldCover, newBanner));
        // 商品图片：换一张
        detail.findViewById(R.id.ll_activity_goods_detail_picture).performClick();
        ArrayList<DetailImageBean> pictures = GoodsScreens.parcelled(shadowOf(detail).getNextStartedActivity())
                .getParcelableArrayListExtra("image_list");
        DetailImageBean oldPicture = pictures.remove(0);
        oldPicture.setFlag(4);
        DetailImageBean newPicture = image(GoodsScreens.photo("cup-2.jpg"));
        pictures.add(newPicture);
        // Result code 2 sends this to the picture section. The old picture is marked flag 4, so
        // the server keeps only the one new upload.
        EventBus.getDefault().post(revisedImages(2, pictures, oldPicture, newPicture));

        // 规格：ReviseSpecActivity 里改了 350ml 的价格，删了 500ml，加了 750ml
        detail.findViewById(R.id.ll_activity_goods_detail_spec).performClick();
        Intent specIntent = shadowOf(detail).getNextStartedActivity();
        Intent specs = GoodsScreens.parcelled(specIntent);
        // The detail screen opens the spec editor with is_edit true and sends both spec_list and
        // delete_list.
        assertTrue(specs.getBooleanExtra("is_edit", false));
        ArrayList<GoodsSpecBean> specList = specs.getParcelableArrayListExtra("spec_list");
        ArrayList<GoodsSpecBean> deleteList = specs.getParcelableArrayListExtra("delete_list");
        specList.get(0).setPrice("49.00");
        // Flags mark each spec change: 2 for the edited 350ml price, 3 for the removed 500ml,
        // which also goes into delete_list, and 1 for the new 750ml. The server ends with 350ml at
        // 49.00 and 750ml.
        specList.get(0).setFlag(2);
        GoodsSpecBean deleted = specList.remove(1);
        deleted.setFlag(3);
        deleteList.add(deleted);
        GoodsSpecBean added = new GoodsSpecBean();
        added.setTitle("750ml");
        added.setPrice("99.00");
        added.setFlag(1);
        specList.add(added);
        Bundle specResult = new Bundle();
        specResult.putParcelableArrayList("spec_list", specList);
        specResult.putParcelableArrayList("delete_list", deleteList);
        shadowOf(detail).receiveResult(specIntent, Activity.RESULT_OK, new Intent().putExtras(specResult));

        detail.findViewById(R.id.tv_activity_goods_detail_save).performClick();
        // Save is awaited through isFinishing before the stored record is read.
        TestServer.waitFor(detail::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject product = server.find("products", "product_id", 2);
        assertEquals("不锈钢保温杯 升级款", product.getString("product_title"));
        assertEquals(150, product.getLong("product_number"));
        assertEquals("推荐", product.getString("product_biaoqian"));
        JSONArray savedSpecs = product.getJSONArray("product_specs");
        assertEquals(2, savedSpecs.length());
        assertEquals("350ml", savedSpecs.getJSONObject(0).getString("spec_title"));
        assertEquals("49.00", savedSpecs.getJSONObject(0).getString("spec_price"));
        assertEquals("750ml", savedSpecs.getJSONObject(1).getString("spec_title"));
        JSONArray savedBanners = product.getJSONArray("product_images");
        assertEquals(2, savedBanners.length());
        // Id 4 is the banner that took over as cover, now first in product_images.
        assertEquals(4, savedBanners.getJSONObject(0).getLong("id"));
        assertTrue(GoodsScreens.isJpeg(server.upload(savedBanners.getJSONObject(1).getString("image"))));
        JSONArray savedPictures = product.getJSONArray("product_info_images");
        assertEquals(1, savedPictures.length());
        assertTrue(GoodsScreens.isJpeg(server.upload(savedPictures.getJSONObject(0).getString("image"))));
    }

    @Test
    public void shelvingAndUnshelvingMoveTheProductBetweenTheLists() throws Exception {
        GoodsChildFragment waiting = GoodsScreens.list(2);
        detail = GoodsScreens.open(waiting, "不锈钢保温杯");
        // Shelving finishes the detail screen. Back on list 2 the product is gone, and list 3
        // shows it last, after the two products already on sale.
        GoodsScreens.menu(detail, "上架");
        TestServer.waitFor(detail::isFinishing);
        assertEquals("状态修改成功", ShadowToast.getTextOfLatestToast());
        GoodsScreens.back(waiting, detail);
        assertEquals(Arrays.asList(), GoodsScreens.titles(waiting));
        GoodsChildFragment onSale = GoodsScreens.list(3);
        assertEquals(Arrays.asList("LED护眼台灯", "实木办公桌", "不锈钢保温杯"), GoodsScreens.titles(onSale));

        // The first detail screen is unregistered here because the field is about to be
        // overwritten and tearDown only unregisters the last one.
        EventBus.getDefault().unregister(detail);
        detail = GoodsScreens.open(onSale, "不锈钢保温杯");
        GoodsScreens.menu(detail, "下架");
        TestServer.waitFor(detail::isFinishing);
        GoodsScreens.back(onSale, detail);
        assertEquals(Arrays.asList("LED护眼台灯", "实木办公桌"), GoodsScreens.titles(onSale));
        // After unshelving, the stored product_status is 0 and the on-sale list no longer shows
        // the cup.
        assertEquals(0, server.find("products", "product_id", 2).getInt("product_status"));
    }

    @Test
    public void deletedProductLeavesTheServerAndItsList() throws Exception {
        GoodsChildFragment onSale = GoodsScreens.list(3);
        detail = GoodsScreens.open(onSale, "LED护眼台灯");
        GoodsScreens.menu(detail, "删除");
        TestServer.waitFor(detail::isFinishing);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted product's row is removed from the server, not only hidden: lookup by
        // product_id 4 returns null.
        assertNull(server.find("products", "product_id", 4));
        GoodsScreens.back(onSale, detail);
        assertEquals(Arrays.asList("实木办公桌"), GoodsScreens.titles(onSale));
    }

    @Test
    public void productInReviewCannotBeShelved() throws Exception {
        detail = GoodsScreens.open(GoodsScreens.list(1), "智能扫地机器人");
        GoodsScreens.menu(detail, "审核中");

        // 不发上架请求：没有“上架中”，也没有服务器的回答
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(0, server.find("products", "product_id", 1).getInt("product_status"));
    }

    @Test
    public void cancelledPickersLeaveUnitAddressAndTipAsShown() throws Exception {
        detail = GoodsScreens.open(GoodsScreens.list(2), "不锈钢保温杯");
        GoodsScreens.menu(detail, "编辑");
        // 单位和标签转到别的项、地址停在第一个省，都点取消
        PopupWindow unit = GoodsScreens.popup(detail.findViewById(R.id.ll_activity_goods_detail_unit));
        ((WheelView) unit.getContentView().findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(2);
        unit.getContentView().findViewById(R.id.tv_pop_window_wheel_1_cancel).performClick();
        PopupWindow address = GoodsScreens.popup(detail.findViewById(R.id.ll_activity_goods_detail_address));
        address.getContentView().findViewById(R.id.tv_pop_window_wheel_2_cancel).performClick();
        PopupWindow tip = GoodsScreens.popup(detail.findViewById(R.id.ll_activity_goods_detail_tip));
        ((WheelView) tip.getContentView().findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(2);
        tip.getContentView().findViewById(R.id.tv_pop_window_wheel_1_cancel).performClick();
        detail.findViewById(R.id.tv_activity_goods_detail_save).performClick();
        TestServer.waitFor(detail::isFinishing);

        JSONObject product = server.find("products", "product_id", 2);
        assertEquals("个", product.getString("product_unit"));
        assertEquals("浙江省", product.getString("product_province"));
        assertEquals("杭州市", product.getString("product_city"));
        assertEquals("热销", product.getString("product_biaoqian"));
    }

    /** 新选的图片 */
    private static DetailImageBean image(String path) {
        // A newly chosen image has only a local path and flag 3, with no server id.
        DetailImageBean bean = new DetailImageBean();
        bean.setPath(path);
        bean.setFlag(3);
        return bean;
    }

    /** ReviseImageActivity 确定后发的事件 */
    private static Event.ForResultEvent revisedImages(int resultCode, ArrayList<DetailImageBean> images,
                                                      DetailImageBean... revised) {
        // "image_list" carries the full list after the edit, and "image_revise_list" carries only
        // the changed images, in the order passed.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_list", images);
        bundle.putParcelableArrayList("image_revise_list", new ArrayList<>(Arrays.asList(revised)));
        return new Event.ForResultEvent(resultCode, bundle);
    }
}

/*
 * Drives the add-image screen, opened as the goods editor would open it, with the in-memory media
 * store holding the pictures. The grid shows the chosen images followed by a "+" cell. Tapping "+"
 * starts ActivitySelectPicture for a result; TestMediaStore.pickPictures runs the picker, and the
 * test feeds its intent back with receiveResult. Tapping an image opens a popup menu, driven
 * through Screens.clickPopupItem. The test subscribes to EventBus to capture the
 * Event.ForResultEvent posted on confirm, which carries the result code and the image list.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddImageActivityTest {

    /**
     * Holds the last result event posted while the test is registered; it stays null until the
     * screen confirms.
     */
    private Event.ForResultEvent mEvent;

    @Subscribe
    public void onEvent(Event.ForResultEvent event) {
        mEvent = event;
    }

    @Before
    public void setUp() {
        TestMediaStore.install();
        // Registering here and unregistering in tearDown keeps the default bus from holding on to
        // a finished test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** 像 GoodsAddActivity 那样打开 */
    private static Activity open(int imageCount, int requestCode, ArrayList<AddImageBean> images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddImageActivity.class);
        intent.putExtra("image_count", imageCount);
        intent.putExtra("request_code", requestCode);
        intent.putParcelableArrayListExtra("image_list", images);
        return Robolectric.buildActivity(AddImageActivity.class, intent).setup().get();
    }

    private static View cover(GridView gridView, int position) {
        Screens.idle();
        // The index is a child index, which equals the adapter position only while every item is
        // on screen.
        return gridView.getChildAt(position).findViewById(R.id.tv_item_add_image_cover);
    }

    @Test
    public void chosenPicturesWithCoverAndDeletionGoBack() throws Exception {
        // The two pictures differ in DATE_ADDED, so the media store lists newer ahead of older.
        String older = TestMediaStore.addPicture("DCIM/Camera", "older.png", 100);
        String newer = TestMediaStore.addPicture("DCIM/Camera", "newer.png", 200);
        Activity activity = open(5, 1, new ArrayList<AddImageBean>());
        GridView gridView = activity.findViewById(R.id.gv_activity_add_image);

        // 点 + 打开选图页，选两张
        Screens.clickItem(gridView, 0);
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivitySelectPicture.class.getName(), selector.intent.getComponent().getClassName());
        // The picker's limit is image_count minus the images already chosen: 5 here, and 2 - 1 = 1
        // in the second test.
        assertEquals(5, selector.intent.getIntExtra("max_select_count", 0));
        Intent result = TestMediaStore.pickPictures(selector.intent, 1, 2);
        // receiveResult delivers the picker's intent to onActivityResult, as the system would when
        // the picker closes.
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, result);

        // 两张图加 +，第一张为封面
        assertEquals(3, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, cover(gridView, 0).getVisibility());
        assertEquals(View.INVISIBLE, cover(gridView, 1).getVisibility());

        // 第二张设为封面，删掉第一张
        Screens.clickItem(gridView, 1);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "设为产品封面");
        // The cover marker follows the menu choice to the second image.
        assertEquals(View.VISIBLE, cover(gridView, 1).getVisibility());
        assertEquals(View.INVISIBLE, cover(gridView, 0).getVisibility());
        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        // Deleting the first image leaves one image plus "+", and the cover image now sits at
        // index 0.
        assertEquals(2, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, cover(gridView, 0).getVisibility());

        // 删掉剩下的封面图，“+”不是封面；再选一张，它成为封面
        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        // With no images left, index 0 is the "+" cell and shows no cover.
        assertEquals(View.INVISIBLE, cover(gridView, 0).getVisibility());
        Screens.clickItem(gridView, 0);
        selector = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, TestMediaStore.pickPictures(selector.intent, 2));

        activity.findViewById(R.id.tv_activity_add_image_sure).performClick();
        assertTrue(activity.isFinishing());
        // The result code is the request_code the screen was opened with: 1 here, and 2 in the
        // second test.
        assertEquals(1, mEvent.getResultCode());
        List<AddImageBean> images = mEvent.getBundle().getParcelableArrayList("bitmap_list");
        assertEquals(1, images.size());
        // The last pick used cell 2, which returned the older picture.
        assertEquals(older, images.get(0).getPath());
        // The single remaining image, which became the cover, is sent back with state 1.
        assertEquals(1, images.get(0).getState());
    }

    @Test
    public void detailPicturesHaveNoCoverAndStopAtImageCount() throws Exception {
        TestMediaStore.addPicture("DCIM/Camera", "a.png", 100);
        ArrayList<AddImageBean> images = new ArrayList<>();
        // Request code 2 is the detail-pictures case: at most 2 images, and no cover.
        Activity activity = open(2, 2, images);
        GridView gridView = activity.findViewById(R.id.gv_activity_add_image);

        Screens.clickItem(gridView, 0);
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, TestMediaStore.pickPictures(selector.intent, 1));
        // After one pick, the "+" cell sits at position 1.
        Screens.clickItem(gridView, 1);
        selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, selector.intent.getIntExtra("max_select_count", 0));
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, TestMediaStore.pickPictures(selector.intent, 1));

        // 满了：再点 + 只提示
        assertEquals(View.INVISIBLE, cover(gridView, 0).getVisibility());
        // With two images, the "+" cell is position 2; tapping it only shows the limit toast, so
        // no picker is started.
        Screens.clickItem(gridView, 2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("最多添加2图片", ShadowToast.getTextOfLatestToast());

        // 详情图的菜单没有“设为产品封面”
        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        activity.findViewById(R.id.tv_activity_add_image_sure).performClick();
        assertEquals(2, mEvent.getResultCode());
        // One of the two images remains after the deletion.
        assertEquals(1, mEvent.getBundle().getParcelableArrayList("bitmap_list").size());
    }
}

/*
 * Tests ReviseImageActivity opened as the banner editor. Images already on the server are written
 * as local files and addressed by file: URLs. The test object registers itself on EventBus around
 * each test and keeps the last ForResultEvent, which the activity posts when sure is tapped. Tests
 * then read both the full image_list and the image_revise_list of changes from that event. Cases
 * cover deleting the only cover, deleting a cover that has a successor, and adding a picked image
 * that becomes cover while another is deleted.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;
import com.valsavik.licrynoob.unizaoseller.bean.DetailImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviseImageActivityTest {

    /**
     * Holds the last event received. It stays null until sure has been tapped within the current
     * test.
     */
    private Event.ForResultEvent mEvent;

    @Subscribe
    public void onEvent(Event.ForResultEvent event) {
        mEvent = event;
    }

    @Before
    public void setUp() {
        // The test media store is installed before any picture is written or picked.
        TestMediaStore.install();
        // Registering this test object is paired with unregistering it in tearDown, so no instance
        // stays subscribed across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** 服务器上已有的一张图 */
    private static DetailImageBean existing(long id, String name, int cover) throws Exception {
        // The file goes under a "server" directory in external storage and is set as url, not
        // path. This keeps it apart from newly picked images, which carry only a path.
        File file = TestMediaStore.writePicture(new File(Environment.getExternalStorageDirectory(), "server"), name);
        DetailImageBean bean = new DetailImageBean();
        bean.setId(id);
        bean.setUrl("file://" + file.getPath());
        bean.setCover(cover);
        return bean;
    }

    /** 像 GoodsDetailActivity 那样打开轮播图 */
    private static Activity openBanner(ArrayList<DetailImageBean> images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviseImageActivity.class);
        // The same extras the detail screen sends for banners: a limit of 5 images, request code
        // 1, and the current list.
        intent.putExtra("image_count", 5);
        intent.putExtra("request_code", 1);
        intent.putParcelableArrayListExtra("image_list", images);
        return Robolectric.buildActivity(ReviseImageActivity.class, intent).setup().get();
    }

    @Test
    public void deletingTheOnlyCoverDoesNotMarkThePlusTile() throws Exception {
        ArrayList<DetailImageBean> images = new ArrayList<>();
        images.add(existing(1, "a.png", 1));
        Activity activity = openBanner(images);
        GridView gridView = activity.findViewById(R.id.gv_activity_add_image);

        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        Screens.idle();
        // After deleting the single image, the one tile left is the plus tile, and its cover label
        // must stay INVISIBLE.
        assertEquals(1, gridView.getAdapter().getCount());
        assertEquals(View.INVISIBLE, gridView.getChildAt(0).findViewById(R.id.tv_item_revise_image).getVisibility());
    }

    @Test
    public void deletingTheCoverReportsTheNextImageAsCover() throws Exception {
        ArrayList<DetailImageBean> images = new ArrayList<>();
        images.add(existing(1, "a.png", 1));
        images.add(existing(2, "b.png", 0));
        Activity activity = openBanner(images);
        GridView gridView = activity.findViewById(R.id.gv_activity_add_image);

        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        activity.findViewById(R.id.tv_activity_add_image_sure).performClick();
        List<DetailImageBean> changes = mEvent.getBundle().getParcelableArrayList("image_revise_list");
        // 删除的原封面 flag 4，接任封面的原图 flag 1
        assertEquals(2, changes.size());
        assertEquals(1, changes.get(0).getId());
        assertEquals(4, changes.get(0).getFlag());
        assertEquals(2, changes.get(1).getId());
        assertEquals(1, changes.get(1).getFlag());
        assertEquals(1, changes.get(1).getCover());
    }

    @Test
    public void newCoverAndDeletedImageComeBackAsChanges() throws Exception {
        String added = TestMediaStore.addPicture("DCIM/Camera", "added.png", 100);
        ArrayList<DetailImageBean> images = new ArrayList<>();
        images.add(existing(1, "a.png", 1));
        images.add(existing(2, "b.png", 0));
        Activity activity = openBanner(images);
        GridView gridView = activity.findViewById(R.id.gv_activity_add_image);

        // With two images, position 2 is the plus tile. The picker is started with
        // max_select_count 3, that is the limit of 5 minus the 2 held.
        Screens.clickItem(gridView, 2);
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, selector.intent.getIntExtra("max_select_count", 0));
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, TestMediaStore.pickPictures(selector.intent, 1));
        // Four tiles: two existing images, the one picked, and the plus tile.
        assertEquals(4, gridView.getAdapter().getCount());

        // 新图设为封面，删掉已有的第二张
        Screens.clickItem(gridView, 2);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "设为产品封面");
        Screens.idle();
        // The cover label moves: it is shown on the new image at position 2 and hidden on the old
        // cover at position 0.
        assertEquals(View.VISIBLE, gridView.getChildAt(2).findViewById(R.id.tv_item_revise_image).getVisibility());
        assertEquals(View.INVISIBLE, gridView.getChildAt(0).findViewById(R.id.tv_item_revise_image).getVisibility());
        Screens.clickItem(gridView, 1);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");

        activity.findViewById(R.id.tv_activity_add_image_sure).performClick();
        // The event's result code equals the request_code of 1 that the screen was opened with.
        assertEquals(1, mEvent.getResultCode());
        List<DetailImageBean> all = mEvent.getBundle().getParcelableArrayList("image_list");
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getId());
        // Image id 1 is still listed but has lost its cover, and the deleted id 2 is absent from
        // the full list.
        assertEquals(0, all.get(0).getCover());
        List<DetailImageBean> changes = mEvent.getBundle().getParcelableArrayList("image_revise_list");
        // Exactly two changes: id 2 deleted with flag 4, then the new image with flag 2 and cover
        // 1. The old cover's change of cover is not reported separately.
        assertEquals(2, changes.size());
        // 删除的已有图 flag 4，新加的封面图 flag 2
        assertEquals(2, changes.get(0).getId());
        assertEquals(4, changes.get(0).getFlag());
        assertEquals(added, changes.get(1).getPath());
        assertEquals(2, changes.get(1).getFlag());
        assertEquals(1, changes.get(1).getCover());
    }
}

/*
 * Checks the image-picking screen used during registration: it starts with one existing picture
 * and a limit of three, opens the picture selector from the grid, returns one picture from a fake
 * media store, deletes a picture and confirms. TestMediaStore.install runs before the activity
 * exists so that pictures the test adds are visible to it. The test registers on the default
 * EventBus so the result event posted on confirm lands in mEvent, and native graphics mode is
 * enabled for the whole class.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterAddImageActivityTest {

    /**
     * Holds the last result event; null until the confirm button posts one.
     */
    private Event.ForResultEvent mEvent;

    @Subscribe
    public void onEvent(Event.ForResultEvent event) {
        mEvent = event;
    }

    @Before
    public void setUp() {
        TestMediaStore.install();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void chosenPictureReplacesDeletedOneAndGoesBack() throws Exception {
        // The picture the selector will hand back; its path is the only one expected in the final
        // result.
        String chosen = TestMediaStore.addPicture("DCIM/Camera", "licence.png", 100);
        AddImageBean before = new AddImageBean();
        before.setPath(TestMediaStore.addPicture("DCIM/Camera", "old.png", 50));
        ArrayList<AddImageBean> images = new ArrayList<>();
        images.add(before);
        // 像 ApplyCompanyMemberFirstActivity 那样打开公司图片
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAddImageActivity.class);
        // A limit of 3 with one image already supplied; the selector should therefore be asked for
        // at most 3 - 1 = 2 more.
        intent.putExtra("image_count", 3);
        intent.putExtra("request_code", 2);
        intent.putParcelableArrayListExtra("image_list", images);
        Activity activity = Robolectric.buildActivity(RegisterAddImageActivity.class, intent).setup().get();
        GridView gridView = activity.findViewById(R.id.gv_activity_register_add_image);

        // Item 1 follows the single existing picture; clicking it must start the selector for
        // result with max_select_count 2 and the camera shown.
        Screens.clickItem(gridView, 1);
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, selector.intent.getIntExtra("max_select_count", 0));
        assertTrue(selector.intent.getBooleanExtra("show_camera", false));
        // 选图页：拍照一格，新的在前
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, TestMediaStore.pickPictures(selector.intent, 1));
        assertEquals(3, gridView.getAdapter().getCount());

        // Item 0 opens a popup whose delete entry removes that picture; since only the chosen
        // picture survives confirm, item 0 held the earlier one.
        Screens.clickItem(gridView, 0);
        Screens.clickPopupItem(R.id.lv_pop_window_list, "删除");
        activity.findViewById(R.id.tv_activity_register_add_image_sure).performClick();

        assertTrue(activity.isFinishing());
        // The event's result code echoes the request_code extra 2, and the surviving images come
        // back under bitmap_list in its bundle.
        assertEquals(2, mEvent.getResultCode());
        List<AddImageBean> result = mEvent.getBundle().getParcelableArrayList("bitmap_list");
        assertEquals(1, result.size());
        assertEquals(chosen, result.get(0).getPath());
    }
}

/*
 * Drives the qualification editing screen end to end under Robolectric: it opens the screen with
 * two entries, adds a third row, swipes the second row left to reveal its delete area, taps it,
 * and saves. The test object registers itself on the default EventBus before each test and
 * unregisters after, so the update event posted during save lands in mEvent, which the final
 * assertions read. Registration happens in setUp, before the activity is built, so no event posted
 * by the screen is missed.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.widget.SwipeListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QualificationInfoActivityTest {

    /**
     * Last update event received; stays null if the screen never posts one, in which case the
     * final assertion throws NullPointerException.
     */
    private Event.UpdateQualificationEvent mEvent;

    @Subscribe
    public void onEvent(Event.UpdateQualificationEvent event) {
        mEvent = event;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds one synthetic MotionEvent with down time and event time both set to now, dispatches
     * it straight to the list and recycles it. Each call is one step of a gesture, so callers must
     * send DOWN first and UP last.
     */
    private static void touch(ListView listView, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void addTypeSwipeDeleteAndSave() {
        // 像 ApplyCompanyMemberFirstActivity 那样打开
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualificationInfoActivity.class);
        // The extra key must match what the screen reads; two entries give two rows, so after the
        // add click the list shows three.
        intent.putStringArrayListExtra("qualificationList", new ArrayList<>(Arrays.asList("一级资质", "二级资质")));
        Activity activity = Robolectric.buildActivity(QualificationInfoActivity.class, intent).setup().get();
        SwipeListView listView = activity.findViewById(R.id.slv_activity_qualification_info);

        activity.findViewById(R.id.ll_activity_qualification_info_add).performClick();
        Screens.idle();
        // Index 2 is the freshly added empty row, and its text becomes the entry that should
        // survive the delete.
        assertEquals(3, listView.getChildCount());
        ((EditText) listView.getChildAt(2).findViewById(R.id.et_item_qualification_info_list)).setText("三级资质");

        // 左滑第二行，露出删除
        View row = listView.getChildAt(1);
        // The touch point is the vertical middle of row 1, 10 px in from the list's right edge, so
        // the gesture starts inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = listView.getWidth() - 10;
        touch(listView, MotionEvent.ACTION_DOWN, x, y);
        // Two leftward moves, 50 px and then 200 px from the start, with release at the same spot;
        // afterwards the row's scroll offset must equal the hidden right view's width, meaning the
        // row stays fully open.
        touch(listView, MotionEvent.ACTION_MOVE, x - 50, y);
        touch(listView, MotionEvent.ACTION_MOVE, x - 200, y);
        touch(listView, MotionEvent.ACTION_UP, x - 200, y);
        assertEquals(listView.getRightViewWidth(), row.getScrollX());

        // 点露出的删除
        touch(listView, MotionEvent.ACTION_DOWN, x, y);
        touch(listView, MotionEvent.ACTION_UP, x, y);
        Screens.idle();
        // Back to two rows: the second entry is gone, and the row now at index 1 (the added one)
        // must not keep the open scroll offset.
        assertEquals(2, listView.getChildCount());
        assertEquals(0, listView.getChildAt(1).getScrollX());

        // The top bar's operate button saves; the test expects the success toast, a posted list
        // holding the first and third entries in that order, and the activity finishing.
        activity.findViewById(R.id.tv_layout_register_top_bar_operate).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("一级资质", "三级资质"), mEvent.getQualificationList());
        assertTrue(activity.isFinishing());
    }
}

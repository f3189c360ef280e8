/*
 * Drives a WheelView from the single-column popup layout with synthetic touch drags and checks
 * where the current item stops and which change callbacks fire. It also checks that swapping the
 * adapter pulls the current item back into range without a callback. A field clock gives each drag
 * later event times than the one before.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Event time in milliseconds, starting at 0 and only growing across drags.
     */
    private long mTime;

    /** 慢慢拖动，不会快速滑动 */
    private void drag(WheelView wheel, float fromY, float toY) {
        float x = wheel.getWidth() / 2f;
        long down = mTime;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, mTime, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten equal steps 200 ms apart, then a 500 ms hold before the finger lifts.
        for (int i = 1; i <= 10; i++) {
            mTime += 200;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, mTime, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        mTime += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, mTime, MotionEvent.ACTION_UP, x, toY, 0));
        Screens.idle();
    }

    @Test
    public void draggingMovesCurrentItemAndTellsListener() {
        // 像各页的单列选择弹窗那样
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.popup_window_wheel_1);
        WheelView wheel = activity.findViewById(R.id.wv_pop_window_wheel_1);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, Arrays.asList("男", "女", "保密", "其他")));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        Screens.idle();
        // Assumes the wheel shows five rows, so a 500 px wheel gives 100 px per item.
        float itemHeight = wheel.getHeight() / 5f;
        float center = wheel.getHeight() / 2f;

        // 向上拖两项
        drag(wheel, center, center - 2 * itemHeight);
        assertEquals(2, wheel.getCurrentItem());
        // One callback per item passed, 0>1 then 1>2, not a single 0>2.
        assertEquals(Arrays.asList("0>1", "1>2"), changes);

        // 向下拖过头，停在第一项
        drag(wheel, center, center + 4 * itemHeight);
        assertEquals(0, wheel.getCurrentItem());

        // 换数据时当前项留在新数据的范围内，不再通知
        wheel.setCurrentItem(3);
        changes.clear();
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, Arrays.asList("是", "否")));
        // Index 3 has no place in the two-item list, so it ends at 1, the last index.
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(0, changes.size());
    }
}

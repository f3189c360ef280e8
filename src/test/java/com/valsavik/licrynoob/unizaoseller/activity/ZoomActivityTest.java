/*
 * Checks the full-screen image viewer. Three PNGs are written to external storage, and
 * ZoomActivity is started at index 1 through its startThis helper. The page label and paging are
 * checked, then a double tap on the visible image zooms in and a second double tap zooms back.
 * Native graphics mode lets the PNGs really decode.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;
import com.valsavik.licrynoob.unizaoseller.widget.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomActivityTest {

    private static void touch(ZoomImageView view, long downTime, long time, int action) {
        // Every event lands at the view's center with no meta state, so both taps of a double tap
        // fall on the same spot.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void doubleTap(ZoomImageView view) {
        // Two down-up pairs 100 ms apart, each press lasting 20 ms, so the taps are close enough
        // in time and place to count as a double tap.
        long t = android.os.SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 20, MotionEvent.ACTION_UP);
        touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN);
        touch(view, t + 100, t + 120, MotionEvent.ACTION_UP);
    }

    @Test
    public void opensAtTappedImageAndDoubleTapZooms() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "goods");
        for (int i = 0; i < 3; i++) {
            images.add(TestMediaStore.writePicture(dir, i + ".png").getPath());
        }
        // 像 GoodsDetailActivity 那样点第二张图
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startThis starts the activity from the caller, so the test captures the intent and
        // builds ZoomActivity from it itself.
        ZoomActivity.startThis(caller, images, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();

        ViewPager viewPager = activity.findViewById(R.id.vp_activity_zoom);
        TextView page = activity.findViewById(R.id.tv_activity_zoom);
        assertEquals(1, viewPager.getCurrentItem());
        // The label is index plus one over the count; for example, item 1 of 3 shows "2 / 3".
        assertEquals("2 / 3", page.getText().toString());

        viewPager.setCurrentItem(2);
        assertEquals("3 / 3", page.getText().toString());

        // The newest page view is taken as the page now shown; its first child is the zoomable
        // image.
        ViewGroup pageView = (ViewGroup) viewPager.getChildAt(viewPager.getChildCount() - 1);
        final ZoomImageView imageView = (ZoomImageView) pageView.getChildAt(0);
        // Glide 等控件量好尺寸（下一帧）后在后台解码，再回到主线程
        for (int i = 0; i < 200 && imageView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Sleeping in real time lets the background decode make progress between idles; 200
            // rounds give roughly 8 seconds.
            Thread.sleep(20);
        }
        float fit = imageView.getScale();
        doubleTap(imageView);
        // One double tap doubles the fit scale, for example from 40 to 80, and the second returns
        // it to 40.
        assertEquals(fit * 2, imageView.getScale(), 0.01f);
        doubleTap(imageView);
        assertEquals(fit, imageView.getScale(), 0.01f);
        // 8x8 的图放大到铺满 320 宽的屏
        assertEquals(40f, fit, 0.01f);
    }
}

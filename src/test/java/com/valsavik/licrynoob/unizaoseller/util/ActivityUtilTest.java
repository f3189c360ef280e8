/*
 * Checks ActivityUtil's activity stack through two minimal BaseActivity subclasses, covering
 * lookup by class, finishing by class and exiting the app. FirstActivity uses a stock list-item
 * layout with empty init hooks, and SecondActivity extends it only to be a different class. The
 * test relies on activities entering the stack in onCreate and leaving it in onDestroy.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    /**
     * The smallest BaseActivity that can be created: a stock platform layout and hooks that do
     * nothing.
     */
    public static class FirstActivity extends BaseActivity {
        @Override
        protected int getContentViewId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }
    }

    /**
     * A subclass of FirstActivity, used to check that lookup and finishing by FirstActivity.class
     * do not match it.
     */
    public static class SecondActivity extends FirstActivity {
    }

    @Test
    public void stackFindsFinishesAndExits() {
        ActivityUtil util = ActivityUtil.getInstance();
        // BaseActivity 在 onCreate 中入栈、onDestroy 中出栈
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ActivityController<FirstActivity> thirdController = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity third = thirdController.get();

        // With two live FirstActivity instances, the one created most recently is returned.
        assertSame(third, util.getActivity(FirstActivity.class));
        thirdController.destroy();
        // Destroying the third removes it, so the lookup falls back to first.
        assertSame(first, util.getActivity(FirstActivity.class));

        util.finishActivity(FirstActivity.class);
        assertTrue(first.isFinishing());
        // finishActivity matches the exact class, so SecondActivity, a subclass, is left running.
        assertFalse(second.isFinishing());
        // The finished activity is no longer found, even though it has not been destroyed yet.
        assertNull(util.getActivity(FirstActivity.class));
        assertSame(second, util.getActivity(SecondActivity.class));

        util.exitApp();
        // exitApp finishes what is left and empties the stack of it.
        assertTrue(second.isFinishing());
        assertNull(util.getActivity(SecondActivity.class));
    }
}

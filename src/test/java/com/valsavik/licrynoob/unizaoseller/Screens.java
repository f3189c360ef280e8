/*
 * Lets tests tap list widgets the way a user would under Robolectric. Each helper drains the main
 * looper before acting, so pending layout and popups exist when a child view is looked up, and
 * drains it again afterwards so the click's effects have run. clickPopupItem finds a row in the
 * most recent popup by its text and passes that row's position to clickItem.
 */
package com.valsavik.licrynoob.unizaoseller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/**
 * 测试用：像用户一样点列表里的一项、弹窗列表里的一项
 */
public class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点列表/网格的第 position 项 */
    public static void clickItem(AbsListView listView, int position) {
        idle();
        // Children are indexed from the first visible row, so the position must be on screen; an
        // off-screen position yields a null child and the next line throws.
        View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // A row with its own click listener is clicked directly; otherwise the list's item-click
        // listener is fired with the adapter's id for that position.
        if (child.hasOnClickListeners()) {
            child.performClick();
        } else {
            listView.performItemClick(child, position, listView.getItemIdAtPosition(position));
        }
        idle();
    }

    /** 在最近弹出的列表弹窗（popup_window_list）里点文字为 text 的一项 */
    public static void clickPopupItem(int listViewId, String text) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView listView = popup.getContentView().findViewById(listViewId);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (text.equals(findText(listView.getChildAt(i)))) {
                clickItem(listView, listView.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("弹窗里没有 " + text);
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return null;
    }
}

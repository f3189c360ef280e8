/*
 * Exercises the main screen for the seed seller. setUp logs in through SeedSeller against a
 * freshly reset server, builds MainActivity and keeps the controller, so a test can pause and
 * resume the screen. The helpers walk the view tree depth first: texts collects each visible
 * TextView's text, and find returns the first view of a given type. Tests cover switching tabs by
 * swipe and by tap, the message list and sending a chat message, that customers are not added
 * twice, and the user tab's links.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.SeedSeller;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.message.ChatActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserInfoActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserSetActivity;
import com.valsavik.licrynoob.unizaoseller.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // The seller is logged in before the activity is built, so its setup sees the current
        // user.
        SeedSeller.logIn(TestServer.start());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.vp_activity_main);
    }

    /** 一个视图里显示的全部文字 */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, which is why the chat screen's texts end with
        // the empty input and "发送". Only TextViews are checked for visibility; a hidden
        // ViewGroup's children are still visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition doubles as the type check, so a plain View ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Children are searched in order; the result is null if nothing in the subtree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int tabColor(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchBySwipeAndByTap() {
        int red = activity.getResources().getColor(R.color.colorRed);
        // 向左划到下一页
        pager.beginFakeDrag();
        // A drag of 60% of the page width to the left is enough for the pager to settle on the
        // next page, index 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab's label turns red, and tapping another tab moves both the page and the
        // color.
        assertEquals(red, tabColor(R.id.tv_widget_main_tab_order));

        activity.findViewById(R.id.ll_widget_main_tab_user).performClick();
        // The user tab is page 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(red, tabColor(R.id.tv_widget_main_tab_user));
        assertNotEquals(red, tabColor(R.id.tv_widget_main_tab_order));
    }

    @Test
    public void messagesTabListsCustomersAndChatSendsMessage() {
        TextView badge = (TextView) activity.findViewById(R.id.tv_widget_unread_number);
        // The badge appears only once unread counts arrive asynchronously. Its 3 is the total of
        // the per-row counts 1 and 2 checked below.
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        activity.findViewById(R.id.ll_widget_main_tab_message).performClick();
        MessageFragment messages = null;
        // If more than one MessageFragment is attached, the last one in the manager's list is
        // used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                messages = (MessageFragment) fragment;
            }
        }
        ListView list = find(messages.getView(), ListView.class);
        // Rows are built fresh from the adapter with getView(position, null, list), so the check
        // does not depend on which rows are on screen.
        TestServer.waitFor(() -> texts(list.getAdapter().getView(0, null, list)).contains("刘女士"));
        // 新的在前：对方昵称（来自 GetCustomers）、未读数、最后一条
        assertEquals(List.of("刘女士", "1", "我的订单什么时候发货？"), texts(list.getAdapter().getView(0, null, list)));
        assertEquals(List.of("陈先生", "2", "要 200 张，能便宜点吗？"), texts(list.getAdapter().getView(1, null, list)));

        // Position 1 with id 1 is the second row, the customer whose messages are checked above.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View screen = chat.findViewById(R.id.fl_activity_chat_container);
        find(screen, EditText.class).setText("有现货，200 张九折");
        find(screen, Button.class).performClick();
        // Idling lets the sent message reach the chat list before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list is, in order: the title, the two received messages, the seller's sent
        // message, the now-empty input box and the send button.
        assertEquals(List.of("陈先生", "陈先生：老板你好，不锈钢板还有现货吗？", "陈先生：要 200 张，能便宜点吗？",
                "有意招优选店：有现货，200 张九折", "", "发送"), texts(screen));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("2").getUnreadMsgCount());
    }

    @Test
    public void customersAreNotAddedAgainOnEachResume() throws Exception {
        // Reflection reads the private list because the check is on its size, which nothing on
        // screen shows.
        Field field = MainActivity.class.getDeclaredField("mCustomerBeanList");
        field.setAccessible(true);
        List<?> customers = (List<?>) field.get(activity);
        // GetCustomers 回答两位顾客和商家自己
        TestServer.waitFor(() -> customers.size() >= 3);
        // Pausing and resuming runs the activity's resume path again, which is where duplicates
        // could be added.
        controller.pause().resume();
        // This wait is expected to run the full 10 seconds; it only gives any repeated fetch time
        // to grow the list before the size is checked.
        TestServer.waitFor(() -> customers.size() > 3);
        assertEquals(3, customers.size());
    }

    @Test
    public void userTabShowsSellerAndOpensInfoAndSettings() {
        activity.findViewById(R.id.ll_widget_main_tab_user).performClick();
        assertEquals("有意招优选店", ((TextView) activity.findViewById(R.id.tv_fragment_user_name)).getText().toString());
        activity.findViewById(R.id.civ_fragment_user_photo).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_fragment_user_set).performClick();
        assertEquals(UserSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

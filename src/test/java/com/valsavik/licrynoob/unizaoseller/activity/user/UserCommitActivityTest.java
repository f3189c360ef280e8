/*
 * Drives the feedback screen end to end. A bare host Activity calls UserCommitActivity.startThis
 * with the title and hint, and the Intent it records launches the real screen. The test then types
 * text, saves it and reads back the row stored in the server's guestbook table. Before each test,
 * setUp puts seller id 1 into the global MyVariable.sUserBean, and the stored row's user_id is
 * compared against that id.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCommitActivityTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        UserBean seller = new UserBean();
        seller.setId(1);
        seller.setPhone("13800000001");
        // Set before the activity is built; the stored message's user_id is expected to equal the
        // id 1 placed here.
        MyVariable.sUserBean = seller;
    }

    @Test
    public void feedbackIsStoredWithItsText() throws Exception {
        // 设置页的“意见反馈”这样打开
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        UserCommitActivity.startThis(settings, "意见反馈", null, "请简要描述您的意见或建议");
        // Robolectric records started Intents without launching them, so the screen is built from
        // the captured Intent to receive the same extras the settings page passes.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        UserCommitActivity activity = Robolectric.buildActivity(UserCommitActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_activity_user_commit_content)).setText("希望增加批量上架");
        activity.findViewById(R.id.tv_activity_user_commit_save).performClick();
        // The save is answered later, so the test waits for the screen to finish before it reads
        // the toast and the table.
        TestServer.waitFor(activity::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Row 0 is read, so the guestbook table is expected to hold no earlier message when the
        // test starts.
        JSONObject message = server.table("guestbook").getJSONObject(0);
        assertEquals(1, message.getLong("user_id"));
        assertEquals("希望增加批量上架", message.getString("user_msg"));
    }
}

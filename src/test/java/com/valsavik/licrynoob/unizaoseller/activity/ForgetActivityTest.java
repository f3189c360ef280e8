/*
 * Drives the forgot-password screen against the test server. Each action clicks a button and waits
 * for the toast it triggers, and the resulting password is read back from the server's users
 * table. One test requests a code, reads that code from the server and sets a new password. The
 * other checks the messages for an unregistered phone and for a reset attempted without first
 * requesting a code.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.content.Intent;
import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    private static final String PHONE = "13800000001";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // start() also returns the server data to its seed, so a password changed in one test does
        // not carry into the next.
        server = TestServer.start();
    }

    /** 登录页带着输入的手机号打开找回密码 */
    private ForgetActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class);
        intent.putExtra("phone", phone);
        return Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
    }

    private static void type(ForgetActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String click(ForgetActivity activity, int id) {
        // Clearing toasts first makes the wait end on the toast this click produces, not an
        // earlier one. If no toast arrives within about 10 seconds, the latest toast text is
        // returned as it stands.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordReplacesTheOneServerChecks() throws Exception {
        ForgetActivity activity = open(PHONE);
        assertEquals("发送成功", click(activity, R.id.tv_activity_forget_send_code));

        // The code is taken from the server for the phone that requested it, as a user would read
        // it from the text message.
        type(activity, R.id.et_activity_forget_code, server.code(PHONE));
        type(activity, R.id.et_activity_forget_password_1, "newpass1");
        type(activity, R.id.et_activity_forget_password_2, "newpass1");
        assertEquals("修改成功", click(activity, R.id.tv_activity_forget_revise_password));

        assertTrue(activity.isFinishing());
        // The new password is checked on the server row, not just on the screen.
        assertEquals("newpass1", server.find("users", "user_phone", PHONE).getString("password"));
    }

    @Test
    public void unregisteredPhoneAndMissingCodeGetTheirMessages() throws Exception {
        assertEquals("该手机未注册", click(open("13900000003"), R.id.tv_activity_forget_send_code));

        ForgetActivity activity = open(PHONE);
        type(activity, R.id.et_activity_forget_code, "123456");
        type(activity, R.id.et_activity_forget_password_1, "newpass1");
        type(activity, R.id.et_activity_forget_password_2, "newpass1");
        // Typing a code without pressing send first is refused, and the password stays at its seed
        // value.
        assertEquals("请点击获取验证码", click(activity, R.id.tv_activity_forget_revise_password));
        assertEquals("seller123", server.find("users", "user_phone", PHONE).getString("password"));
    }
}

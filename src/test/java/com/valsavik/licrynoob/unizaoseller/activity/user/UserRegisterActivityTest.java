package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    private static final String NEW_PHONE = "13900000002";

    private ShopServer server;
    private UserRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 点击后等到下一条提示 */
    private String click(int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPhoneRegisteredWithIssuedCodeBecomesAccount() throws Exception {
        type(R.id.et_activity_user_register_phone, NEW_PHONE);
        assertEquals("发送成功", click(R.id.tv_activity_user_register_send_code));

        // The server reports the code it issued for this phone, so the test never has to guess it.
        type(R.id.et_activity_user_register_code, server.code(NEW_PHONE));
        type(R.id.et_activity_user_register_password, "abc123");
        assertEquals("注册成功", click(R.id.tv_activity_user_register_register_now));

        assertTrue(activity.isFinishing());
        JSONObject user = server.find("users", "user_phone", NEW_PHONE);
        assertEquals("abc123", user.getString("password"));
    }

    @Test
    public void registeredPhoneWrongCodeAndMissingCodeGetTheirMessages() {
        type(R.id.et_activity_user_register_phone, "13800000001");
        // This phone already has an account, so no code is sent.
        assertEquals("该手机已注册", click(R.id.tv_activity_user_register_send_code));

        type(R.id.et_activity_user_register_phone, NEW_PHONE);
        type(R.id.et_activity_user_register_code, "123456");
        type(R.id.et_activity_user_register_password, "abc123");
        // Registering before a code has been sent for this phone is refused, whatever code is
        // typed.
        assertEquals("请点击获取验证码", click(R.id.tv_activity_user_register_register_now));

        assertEquals("发送成功", click(R.id.tv_activity_user_register_send_code));
        // Picks whichever of two values differs from the issued code, so the code is always wrong.
        type(R.id.et_activity_user_register_code, server.code(NEW_PHONE).equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", click(R.id.tv_activity_user_register_register_now));

        // None of the refused attempts created an account.
        assertNull(server.find("users", "user_phone", NEW_PHONE));
    }
}

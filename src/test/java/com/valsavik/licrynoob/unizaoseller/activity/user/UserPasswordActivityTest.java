/*
 * Verifies the change-password screen against the test server after logging in the seeded seller,
 * whose password is seller123. revise fills the old-password field and both new-password fields,
 * clicks revise and returns the toast shown. One test checks that a successful change stores the
 * new password, clears the global seller and opens login. The other checks that a wrong old
 * password leaves the stored password unchanged.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.SeedSeller;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.LoginActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPasswordActivityTest {
    private ShopServer server;
    private UserPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        SeedSeller.logIn(server);
        activity = Robolectric.buildActivity(UserPasswordActivity.class).setup().get();
    }

    private String revise(String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.et_activity_user_password_old)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.et_activity_user_password_new_1)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.et_activity_user_password_new_2)).setText(newPassword);
        // Reset before the click, so the wait ends on this request's toast and not on an older
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_activity_user_password_revise).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newPasswordIsSavedAndSellerLogsInAgain() throws Exception {
        assertEquals("修改成功，请重新登录", revise("seller123", "seller456"));
        assertEquals("seller456", server.find("users", "user_id", 1).getString("password"));
        // After a successful change the seller is logged out: the global is null and LoginActivity
        // is the next screen started.
        assertNull(MyVariable.sUserBean);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsTold() throws Exception {
        // seller124 differs from the seeded password by one character.
        assertEquals("原密码不对", revise("seller124", "seller456"));
        assertEquals("seller123", server.find("users", "user_id", 1).getString("password"));
    }
}

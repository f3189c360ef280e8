/*
 * Covers the start-up path through the welcome screen and the login screen, against the test
 * server. afterWelcome runs the welcome screen and advances the main looper's clock by four
 * seconds to see which activity it started. login types the credentials, clicks, and waits until
 * the screen finishes or shows a toast. setUp clears MyVariable.sUserBean, so each test starts
 * logged out unless it logs in itself.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.os.Looper;
import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800000001";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // A user left behind by an earlier test in the same process would otherwise make the
        // welcome screen skip login.
        MyVariable.sUserBean = null;
    }

    /** 欢迎页 4 秒后打开的页面 */
    private static String afterWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // idleFor advances the looper's clock, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    private static void login(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_activity_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_activity_login_password)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.tv_activity_login).performClick();
        // Either outcome ends the wait: success finishes the screen, and failure shows a toast.
        TestServer.waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void firstStartShowsWelcomeThenLogin() {
        assertEquals(LoginActivity.class.getName(), afterWelcome());
    }

    @Test
    public void backOnWelcomeOpensNothing() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        // The screen is backed out of and destroyed before the four seconds pass. The idle that
        // follows lets any delayed start run, so a null next activity shows that none was queued.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void avatarThatFailsToLoadStillOpensMain() throws Exception {
        // Points the seed seller's avatar at an upload path on the test server that the seed data
        // does not serve, so fetching it fails.
        server.find("users", "user_id", 1).put("user_img", server.getHost() + "/upload/gone.jpg");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, PHONE, "seller123");
        // The wait inside login can end on the error toast before the screen finishes, so a second
        // wait is needed for the finish.
        TestServer.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("获取头像异常"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seedSellerOpensMainAndNextStartGoesStraightThere() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, PHONE, "seller123");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The name shown comes from the server's user row for this phone.
        assertEquals("有意招优选店", MyVariable.sUserBean.getName());

        // 下次启动：进程从头来，MyApplication 读出保存的用户，欢迎页直接进主界面
        MyVariable.sUserBean = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(PHONE, MyVariable.sUserBean.getPhone());
        assertEquals(MainActivity.class.getName(), afterWelcome());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreTold() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, PHONE, "seller124");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The same activity is reused; login resets the toasts, so the latest toast now belongs to
        // this attempt.
        login(activity, "13900000009", "seller123");
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Checks that binding a new phone number updates the logged-in seller in memory, on the server,
 * and across a simulated restart. setUp starts the test server and sets seller 1 in two places: in
 * MyVariable.sUserBean and as a Base64 copy stored under the user cookie key through SPUtil. The
 * test sends a code request, reads the code back from the server, submits it, waits for the
 * activity to finish, and then reruns Application.onCreate with the in-memory user cleared.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.app.Activity;
import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBindActivityTest {
    /**
     * The number to bind; it differs from the seeded seller's phone, so each phone assertion
     * proves a change.
     */
    private static final String NEW_PHONE = "13900000004";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // 种子商家已登录
        UserBean seller = new UserBean();
        seller.setId(1);
        seller.setPhone("13800000001");
        seller.setPassword("seller123");
        MyVariable.sUserBean = seller;
        SPUtil.put(MyConstant.USER_COOKIE, CommonUtil.objectToBase64(seller));
    }

    @Test
    public void changedPhoneIsStoredForLoggedInSeller() throws Exception {
        UserBindActivity activity = Robolectric.buildActivity(UserBindActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_activity_user_bind_phone)).setText(NEW_PHONE);
        activity.findViewById(R.id.tv_activity_user_bind_send_code).performClick();
        // Polls until the server has recorded a code for the new number, which is then typed in.
        TestServer.waitFor(() -> server.code(NEW_PHONE) != null);

        ((EditText) activity.findViewById(R.id.et_activity_user_bind_code)).setText(server.code(NEW_PHONE));
        activity.findViewById(R.id.tv_activity_user_bind).performClick();
        // Finishing signals that the bind request completed; the toast, RESULT_OK and both phone
        // values are checked only afterwards.
        TestServer.waitFor(activity::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(NEW_PHONE, MyVariable.sUserBean.getPhone());
        // server.find reads the users row whose user_id is 1.
        assertEquals(NEW_PHONE, server.find("users", "user_id", 1).getString("user_phone"));

        // 下次启动：用保存的新手机号登录，仍是登录状态
        MyVariable.sUserBean = null;
        // Calling onCreate again with the global user cleared stands in for a cold start; the name
        // assertion then needs a user loaded back during that start.
        RuntimeEnvironment.getApplication().onCreate();
        TestServer.waitFor(() -> MyVariable.sUserBean == null || MyVariable.sUserBean.getName() != null);
        assertEquals("有意招优选店", MyVariable.sUserBean.getName());
    }
}

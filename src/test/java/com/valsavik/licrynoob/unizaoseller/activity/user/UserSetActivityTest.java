/*
 * Checks that logging out from the settings screen undoes each piece of login state this test sets
 * up: the global seller, the cookie saved through SPUtil and the EMClient chat login. After the
 * confirm button in the dialog is clicked, the screen must finish and start LoginActivity.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.SeedSeller;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.LoginActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {

    @Test
    public void logoutForgetsSellerAndGoesBackToLogin() throws Exception {
        SeedSeller.logIn(TestServer.start());
        // Saves the seller as a Base64 cookie so that logout has a stored value to erase.
        SPUtil.put(MyConstant.USER_COOKIE, CommonUtil.objectToBase64(MyVariable.sUserBean));
        // Logs into chat as account 1 with the seller's encrypted password; the callbacks are
        // empty because only isLoggedInBefore is checked afterwards.
        EMClient.getInstance().login("1", MyVariable.sUserBean.getEncryptedPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        UserSetActivity activity = Robolectric.buildActivity(UserSetActivity.class).setup().get();

        activity.findViewById(R.id.tv_activity_user_set_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the confirm button runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyVariable.sUserBean);
        // The default "" is returned when the key is absent, so this passes whether the cookie was
        // removed or set to an empty string.
        assertEquals("", SPUtil.get(MyConstant.USER_COOKIE, ""));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }
}

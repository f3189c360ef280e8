/*
 * Opens the VIP info screen the way MainActivity's user tab does, and checks that it shows the
 * seeded seller's membership type and period as held in the users table.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.Intent;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.SeedSeller;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserVipActivityTest {

    @Test
    public void vipShowsTheTypeAndPeriodThatTheServerHolds() throws Exception {
        ShopServer server = TestServer.start();
        SeedSeller.logIn(server);
        // 像“我的”页那样打开会员信息
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the user tab first, where the VIP entry is located.
        main.findViewById(R.id.ll_widget_main_tab_user).performClick();
        main.findViewById(R.id.ll_fragment_user_vip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserVipActivity.class.getName(), intent.getComponent().getClassName());
        UserVipActivity vip = Robolectric.buildActivity(UserVipActivity.class, intent).setup().get();

        JSONObject seller = server.find("users", "user_id", 1);
        // Guards the seed: user_type 2 is the value for which the label 个人会员 is expected.
        assertEquals(2, seller.getInt("user_type"));
        assertEquals("个人会员", ((TextView) vip.findViewById(R.id.tv_activity_user_vip_category)).getText().toString());
        // The period is the start date and end date joined by 至, in the form start至end.
        assertEquals(seller.getString("account_bdate") + "至" + seller.getString("account_edate"),
                ((TextView) vip.findViewById(R.id.tv_activity_user_vip_time)).getText().toString());
    }
}

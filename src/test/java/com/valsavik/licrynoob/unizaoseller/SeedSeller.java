/*
 * Builds a UserBean from the server's seed row with user_id 1, copying each column into its
 * setter. It also stores the bean in MyVariable.sUserBean, so screens reading the current seller
 * act as after a real login.
 */
package com.valsavik.licrynoob.unizaoseller;

import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer;

/**
 * 测试用：种子商家已登录，MyVariable.sUserBean 像 LoginActivity 那样由服务器的用户行填好
 */
public class SeedSeller {

    public static UserBean logIn(ShopServer server) throws JSONException {
        JSONObject row = server.find("users", "user_id", 1);
        UserBean user = new UserBean();
        user.setId(row.getLong("user_id"));
        user.setPhone(row.getString("user_phone"));
        user.setPassword(row.getString("password"));
        user.setName(row.getString("user_nicename"));
        user.setSex(row.getInt("user_sex"));
        user.setEncryptedPassword(row.getString("user_pass"));
        user.setType(row.getInt("user_type"));
        user.setCredit(row.getString("user_credit"));
        user.setBeginVip(row.getString("account_bdate"));
        user.setEndVip(row.getString("account_edate"));
        user.setPhoto(row.getString("user_img"));
        // The bean is stored globally as well as returned, so this must run before any activity
        // that reads the current user is built.
        MyVariable.sUserBean = user;
        return user;
    }
}

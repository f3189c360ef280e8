/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.controller.EaseUI), which isn't served.
 * Only the members the app calls (and those the stand-in's own pieces use); written from the app's calls.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    private Context mContext;
    private EaseUserProfileProvider mUserProfileProvider;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        mContext = context.getApplicationContext();
        mUserProfileProvider = null;
        EMClient.getInstance().init(mContext, options);
    }

    /** 由应用提供用户的昵称和头像，会话列表和聊天页用它显示对方 */
    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        mUserProfileProvider = userProfileProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return mUserProfileProvider;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}

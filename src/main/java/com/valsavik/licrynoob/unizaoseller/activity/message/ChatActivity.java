/*
 * Hosts a chat screen: the activity inflates a layout holding a container, and initData adds an
 * EaseUI chat fragment to that container, handing it every extra the starting intent carried.
 */
package com.valsavik.licrynoob.unizaoseller.activity.message;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;

/**
 * 聊天页面：承载环信的聊天Fragment，对方用户的主键Id由消息列表以 "userId" 传入
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // "userId" 即 EaseConstant.EXTRA_USER_ID，原样作为聊天Fragment的参数
        EaseChatFragment chatFragment = new EaseChatFragment();
        // The whole extras bundle is passed on, so the fragment sees exactly the keys the caller
        // supplied; nothing here checks them.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_chat_container, chatFragment).commit();
    }

    @Override
    public void initEvent() {

    }
}

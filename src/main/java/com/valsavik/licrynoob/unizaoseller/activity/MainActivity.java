package com.valsavik.licrynoob.unizaoseller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentAdapter;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.CustomerBean;
import com.valsavik.licrynoob.unizaoseller.fragment.GoodsFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.MessageFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.OrderFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.TenderFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.UserFragment;
import com.valsavik.licrynoob.unizaoseller.global.Constant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.LogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.MainTabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */

public class MainActivity extends BaseActivity {

    private ViewPager mViewPager;

    private MainTabLayout mMainTabLayout;

    private List<Fragment> mFragmentList = new ArrayList<>();

    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    private static boolean sIsFirstCheck = true;

    private volatile boolean mIsFirstPressed = true;

    private MessageFragment mMessageFragment;

    private List<CustomerBean> mCustomerBeanList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mViewPager = byId(R.id.vp_activity_main);
        mMainTabLayout = byId(R.id.mtl_activity_main);
    }

    @Override
    public void initData() {
        //显示ViewPager数据
        showViewPager();

        //登录环信服务器
        loginEase();

        //检查版本更新
        if (sIsFirstCheck) {
            checkVersion();
        }

        //注册广播接听器
        registerBroadcastReceiver();

    }

    @Override
    public void initEvent() {

        //ViewPager滑动监听器
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //通知MainTabLayout关于ViewPager所滑动的位置
                mMainTabLayout.setCurrentStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //MainTabLayout控件中切换tab的监听器
        mMainTabLayout.setOnTabItemClickListener(new MainTabLayout.OnTabItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //通知ViewPager关于MainTabLayout切换的tab，前提判断要滑动的tab标签是否跟当前ViewPager的位置相同
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //通知页面更新未读消息数
        updateUnreadLabel();
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(mEMMessageListener);
    }

    @Override
    protected void onStop() {
        //取消注册消息监听
        EMClient.getInstance().chatManager().removeMessageListener(mEMMessageListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册广播接听器
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        if (mIsFirstPressed) {//如果是第一次点击退出
            ToastUtil.showShort("再按一次退出程序");
            mIsFirstPressed = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mIsFirstPressed = true;
                }
            }, 2000);

        } else {//如果两秒内第二次点击退出
            moveTaskToBack(true);
        }
    }

    /**
     * 登录环信
     */
    private void loginEase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EMClient.getInstance().isLoggedInBefore()) {//如果之前已经登录，这里不用再次登录
                    //加载所有会话
                    EMClient.getInstance().chatManager().loadAllConversations();

                    //刷新ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取聊天列表
                            getMessageDataList();
                        }
                    });

                } else {
                    EMClient.getInstance().login(MyVariable.sUserBean.getId() + "", MyVariable.sUserBean.getEncryptedPassword(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            //加载所有会话
                            EMClient.getInstance().chatManager().loadAllConversations();

                            //刷新ui
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //获取聊天列表
                                    getMessageDataList();
                                }
                            });
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtil.d("登录聊天失败");
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 获取聊天列表
     */
    private void getMessageDataList() {
        //环信会话
        Map<String, EMConversation> EMConversationMap;

        EMConversationMap = EMClient.getInstance().chatManager().getAllConversations();

        final String param = EMConversationMap.keySet().toString().replace("[", "").replace("]", "") + "," + MyVariable.sUserBean.getId(); //获得key,即userId

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_CUSTOMERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int jsonArrayLength = jsonArray.length();
                        mCustomerBeanList.clear();
                        for (int i = 0; i < jsonArrayLength; i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                            CustomerBean customerBean = new CustomerBean();

                            customerBean.setId(jsonObject2.getLong("user_id"));
                            customerBean.setName(jsonObject2.getString("user_nicename"));
                            customerBean.setPhone(jsonObject2.getString("user_phone"));
                            customerBean.setImage(jsonObject2.getString("user_img"));

                            mCustomerBeanList.add(customerBean);
                        }

                        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

                            @Override
                            public EaseUser getUser(String username) {
                                // To get instance of EaseUser, here we get it from the user list in memory
                                EaseUser user = new EaseUser(username);
                                for (int i = 0; i < mCustomerBeanList.size(); i++) {
                                    if (username.equals("" + mCustomerBeanList.get(i).getId())) {
                                        user.setAvatar(mCustomerBeanList.get(i).getImage());
                                        user.setNick(mCustomerBeanList.get(i).getName());
                                        user.setNickname(mCustomerBeanList.get(i).getName());
                                    }
                                }

                                return user;
                            }
                        });

                        if (mViewPager.getCurrentItem() == 3 && mMessageFragment != null) {
                            mMessageFragment.refresh();
                        }
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();

                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");

                params.put("user_ids", param);

                return ApiUtil.encryptParams(params);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);

    }

    /**
     * 显示ViewPager数据
     */
    private void showViewPager() {
        //初始化Fragment
        mMessageFragment = new MessageFragment();
        mFragmentList.add(new TenderFragment());
        mFragmentList.add(new OrderFragment());
        mFragmentList.add(new GoodsFragment());
        mFragmentList.add(mMessageFragment);
        mFragmentList.add(new UserFragment());

        //设置ViewPager的适配器
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), mFragmentList));

    }

    /**
     * 注册广播接听器
     */
    private void registerBroadcastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_CONTACT_CHANAGED);
        intentFilter.addAction(Constant.ACTION_GROUP_CHANAGED);
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //更新未读消息数
                updateUnreadLabel();

            }
        };
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 获取未读消息数并刷新页面
     */
    public void updateUnreadLabel() {
        getMessageDataList();

        int count = EMClient.getInstance().chatManager().getUnreadMsgsCount();

        //聊天室
        int chatRoomUnreadMsgCount = 0;

        Collection<EMConversation> allConversationLists = EMClient.getInstance().chatManager().getAllConversations().values();
        for (EMConversation conversation : allConversationLists) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatRoomUnreadMsgCount += conversation.getUnreadMsgCount();
            }
        }
        count -= chatRoomUnreadMsgCount;

        mMainTabLayout.setUnreadCount(count);

    }

    /**
     * 消息监听
     */
    private EMMessageListener mEMMessageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //刷新页面，包括刷新未读消息数
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //刷新页面，包括刷新未读消息数
            refreshUIWithMessage();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateUnreadLabel();
            }
        });
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.CHECK_VERSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sIsFirstCheck = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int versionCode = jsonObject.getInt("version");
                    final String url = jsonObject.getString("data");
                    if (versionCode > CommonUtil.getPackageInfo().versionCode) {
                        DialogUtil.showPNDialog(mContext, "发现新版本，前往更新？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                //用浏览器打开下载地址
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                return ApiUtil.encryptParams(params);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

}

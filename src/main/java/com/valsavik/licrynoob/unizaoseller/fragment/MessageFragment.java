/*
 * Shows the chat conversation list and fills in customer names and avatars for it. A connection
 * listener is added in onResume and removed in onStop. When the chat connection drops, loginEase
 * runs on a background thread and logs in again unless a session already exists. It then loads all
 * conversations and calls getMessageDataList on the main thread. That method posts the partner ids
 * to the customer endpoint, fills mCustomerBeanList, and installs a profile provider that reads
 * that list before calling refresh(). Clicking a conversation opens ChatActivity for that partner.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.valsavik.licrynoob.unizaoseller.activity.message.ChatActivity;
import com.valsavik.licrynoob.unizaoseller.bean.CustomerBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.LogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends EaseConversationListFragment {

    /**
     * Customers from the last code 0 reply to the customer request. The request callback fills it,
     * and the profile provider's getUser reads it later, so both share the same list.
     */
    private List<CustomerBean> mCustomerBeanList = new ArrayList<>();

    @Override
    protected void setUpView() {
        // The click listener is installed before the base class setup runs.
        setConversationListItemClickListener(new EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation emConversation) {
                // 会话列表点击后启动聊天页面，传入对方用户的主键Id
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra(EaseConstant.EXTRA_USER_ID, emConversation.getUserName()));
            }
        });

        super.setUpView();
    }

    /**
     * The listener added here is removed in onStop, so reconnect handling only happens between
     * these two calls.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 添加会话连接监听对象
        EMClient.getInstance().addConnectionListener(mEMConnectionListener);
    }

    /**
     * 会话连接监听对象，断开时重新登录
     */
    private EMConnectionListener mEMConnectionListener = new EMConnectionListener() {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int error) {
            // This is the only caller of loginEase in this class, and loginEase is the only caller
            // of getMessageDataList. So the customer lookup here is only issued after a
            // disconnect.
            loginEase();
        }

    };

    @Override
    public void onStop() {
        // 移除会话连接监听对象
        EMClient.getInstance().removeConnectionListener(mEMConnectionListener);

        // The listener is removed before the base onStop runs, pairing with the add in onResume.
        super.onStop();
    }

    /**
     * 登录聊天
     */
    private void loginEase() {
        // Runs off the main thread. Both branches post getMessageDataList back through
        // runOnUiThread, and only if an activity is still attached.
        new Thread(new Runnable() {
            public void run() {

                /**
                 * 检查登录
                 */
                if (EMClient.getInstance().isLoggedInBefore()) {
                    // An existing session skips login: conversations are loaded and the customer
                    // lookup follows.
                    EMClient.getInstance().chatManager().loadAllConversations();
                    // 回到主线程中进行，页面已离开则不再刷新
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMessageDataList();
                        }
                    });
                } else {

                    // Logs in with the current user's id, as a string, for the account name and
                    // the stored encrypted password, both read from MyVariable.sUserBean.
                    EMClient.getInstance().login(MyVariable.sUserBean.getId() + "", MyVariable.sUserBean.getEncryptedPassword(), new EMCallBack() {

                        /**
                         * 登陆成功的回调
                         */
                        @Override
                        public void onSuccess() {

                            // Same sequence as the already-logged-in branch: load conversations,
                            // then move to the main thread if the fragment still has an activity.
                            EMClient.getInstance().chatManager().loadAllConversations();
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getMessageDataList();
                                }
                            });
                        }

                        /**
                         * 登陆错误的回调
                         */
                        @Override
                        public void onError(int i, String s) {
                            // A failed login is only logged. This class tries again only on the
                            // next onDisconnected.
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
     * 获取消息数据列表
     */
    private void getMessageDataList() {
        Map<String, EMConversation> EMConversationMap = EMClient.getInstance().chatManager().getAllConversations();
        // Builds a comma list of partner ids plus the seller's own id by stripping the brackets
        // from the key set's toString, which separates entries with ", ". Example: keys {12, 34}
        // and own id 7 give "12, 34,7". With no conversations the set prints "[]", so the result
        // is ",7".
        final String param = EMConversationMap.keySet().toString().replace("[", "").replace("]", "") + "," + MyVariable.sUserBean.getId();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_CUSTOMERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is hidden on both the success path and the error path.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Cleared only on code 0, so a non-zero or unparsable reply leaves the
                        // previous customers in place.
                        mCustomerBeanList.clear();

                        for (int i = 0, size = data.length(); i < size; i++) {
                            JSONObject object = data.getJSONObject(i);
                            CustomerBean customerBean = new CustomerBean();
                            customerBean.setId(object.getLong("user_id"));
                            customerBean.setName(object.getString("user_nicename"));
                            customerBean.setPhone(object.getString("user_phone"));
                            customerBean.setImage(object.getString("user_img"));

                            mCustomerBeanList.add(customerBean);
                        }

                        // A new provider is installed on each successful reply. It reads
                        // mCustomerBeanList at lookup time rather than copying it.
                        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                            @Override
                            public EaseUser getUser(String username) {
                                EaseUser easeUser = new EaseUser(username);

                                // Linear scan that compares the username with each customer id as
                                // a string. With no match, only the username is set; if ids
                                // repeat, the last match wins.
                                for (int i = 0; i < mCustomerBeanList.size(); i++) {
                                    if (username.equals(mCustomerBeanList.get(i).getId() + "")) {
                                        easeUser.setAvatar(mCustomerBeanList.get(i).getImage());
                                        easeUser.setNick(mCustomerBeanList.get(i).getName());
                                        easeUser.setNickname(mCustomerBeanList.get(i).getName());
                                    }
                                }

                                return easeUser;
                            }
                        });

                        // refresh() is called only after both the customer list and the provider
                        // are in place.
                        refresh();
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
                // The toast depends on CommonUtil.isNet(): one text when it reports no network,
                // another otherwise.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<>();
                // Volley calls getParams when it builds the POST body. user_id is the seller and
                // user_ids is the string built above, and the map goes through
                // ApiUtil.encryptParams first.
                paramsMap.put("user_id", MyVariable.sUserBean.getId() + "");
                paramsMap.put("user_ids", param);

                return ApiUtil.encryptParams(paramsMap);
            }
        };

        // Queued on the shared MyVariable.sRequestQueue. The listeners run later, so nothing after
        // this line sees the result.
        MyVariable.sRequestQueue.add(stringRequest);
    }
}

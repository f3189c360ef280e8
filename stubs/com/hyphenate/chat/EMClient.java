/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMClient), which isn't served.
 * Only the members the app calls (and those the stand-in's own pieces use); written from the app's calls.
 * There is no IM server: the logged-in user and each user's conversations are kept on the device
 * (SharedPreferences "hyphenate"); the messages waiting for a user come from im_seed.json beside this file
 * and arrive at the user's first login on the device.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private static final String KEY_CURRENT_USER = "current_user";

    private Context mContext;
    private final EMChatManager mChatManager = new EMChatManager(this);
    private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** EaseUI.init 调用（应用进程启动时）：内存里的会话和监听从头开始 */
    public void init(Context context, EMOptions options) {
        mContext = context.getApplicationContext();
        mChatManager.clear();
        mChatManager.clearListeners();
        mConnectionListeners.clear();
    }

    public void setDebugMode(boolean debugMode) {
    }

    SharedPreferences prefs() {
        return mContext.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
    }

    /** 本机上一次登录的用户还没退出 */
    public boolean isLoggedInBefore() {
        return !TextUtils.isEmpty(getCurrentUser());
    }

    public String getCurrentUser() {
        return prefs().getString(KEY_CURRENT_USER, "");
    }

    /** 登录：记下用户，收下等着他的消息，随后在主线程通知消息监听 */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(1, "用户名或密码为空");
            return;
        }
        prefs().edit().putString(KEY_CURRENT_USER, username).commit();
        final List<EMMessage> arrived = mChatManager.receiveWaitingMessages();
        callback.onSuccess();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : mConnectionListeners) {
                    listener.onConnected();
                }
                if (!arrived.isEmpty()) {
                    mChatManager.notifyReceived(arrived);
                }
            }
        });
    }

    /** 退出：会话留在本机，下次登录再读 */
    public void logout(boolean unbindToken, EMCallBack callback) {
        prefs().edit().remove(KEY_CURRENT_USER).commit();
        mChatManager.clear();
        callback.onSuccess();
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }
}

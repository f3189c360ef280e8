/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatManager), which isn't served.
 * Only the members the app calls (and those the stand-in's own pieces use); written from the app's calls.
 * The logged-in user's conversations live on the device: SharedPreferences "hyphenate", key
 * "conversations_<user>", a JSON object {peer: [message, ...]}. The messages waiting for a user are in
 * im_seed.json ({user: {peer: [{"text": .., "time": ..}]}}) and arrive once, at the user's first login.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient mClient;
    private final List<EMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private Map<String, EMConversation> mConversations;
    private String mLoadedUser;

    EMChatManager(EMClient client) {
        mClient = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    void notifyReceived(List<EMMessage> messages) {
        for (EMMessageListener listener : mMessageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    /** 从本机重新读入当前用户的全部会话 */
    public synchronized void loadAllConversations() {
        mConversations = null;
        ensureLoaded();
    }

    /** 当前用户的会话，键是对方的用户名 */
    public synchronized Map<String, EMConversation> getAllConversations() {
        ensureLoaded();
        return new LinkedHashMap<>(mConversations);
    }

    public synchronized int getUnreadMsgsCount() {
        ensureLoaded();
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** 与 username 的会话，没有就新建 */
    public synchronized EMConversation getConversation(String username) {
        ensureLoaded();
        EMConversation conversation = mConversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(this, username);
            mConversations.put(username, conversation);
        }
        return conversation;
    }

    /** 发出的消息记进与接收方的会话 */
    public synchronized void sendMessage(EMMessage message) {
        // Only adds the message to the local conversation with the receiver and saves it on the
        // device; nothing is delivered to anyone, unlike the Hyphenate SDK, which sends the
        // message through its IM server.
        getConversation(message.getTo()).addMessage(message);
        save();
    }

    /** 登录时收下等着当前用户的消息（每个用户在本机只收一次） */
    synchronized List<EMMessage> receiveWaitingMessages() {
        loadAllConversations();
        List<EMMessage> arrived = new ArrayList<>();
        String seededKey = "seeded_" + mLoadedUser;
        if (mClient.prefs().getBoolean(seededKey, false)) {
            return arrived;
        }
        try (InputStream in = EMChatManager.class.getResourceAsStream("im_seed.json")) {
            JSONObject waiting = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject(mLoadedUser);
            Iterator<String> peers = waiting == null ? new ArrayList<String>().iterator() : waiting.keys();
            while (peers.hasNext()) {
                String peer = peers.next();
                JSONArray messages = waiting.getJSONArray(peer);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject json = messages.getJSONObject(i);
                    EMMessage message = new EMMessage(peer, mLoadedUser, json.getString("text"), json.getLong("time"), true);
                    getConversation(peer).addMessage(message);
                    arrived.add(message);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("im_seed.json", e);
        }
        save();
        mClient.prefs().edit().putBoolean(seededKey, true).commit();
        return arrived;
    }

    /** 退出或重新初始化：忘掉内存里的会话（init 时也忘掉监听） */
    synchronized void clear() {
        mConversations = null;
        mLoadedUser = null;
    }

    void clearListeners() {
        mMessageListeners.clear();
    }

    private void ensureLoaded() {
        String user = mClient.getCurrentUser();
        if (mConversations != null && user.equals(mLoadedUser)) {
            return;
        }
        mLoadedUser = user;
        mConversations = new LinkedHashMap<>();
        try {
            JSONObject stored = new JSONObject(mClient.prefs().getString("conversations_" + user, "{}"));
            Iterator<String> peers = stored.keys();
            while (peers.hasNext()) {
                String peer = peers.next();
                EMConversation conversation = new EMConversation(this, peer);
                JSONArray messages = stored.getJSONArray(peer);
                for (int i = 0; i < messages.length(); i++) {
                    conversation.addMessage(EMMessage.fromJson(messages.getJSONObject(i)));
                }
                mConversations.put(peer, conversation);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 把当前用户的会话写回本机 */
    synchronized void save() {
        if (mConversations == null || mLoadedUser.isEmpty()) {
            return;
        }
        try {
            JSONObject stored = new JSONObject();
            for (EMConversation conversation : mConversations.values()) {
                JSONArray messages = new JSONArray();
                for (EMMessage message : conversation.getAllMessages()) {
                    messages.put(message.toJson());
                }
                if (messages.length() > 0) {
                    stored.put(conversation.getUserName(), messages);
                }
            }
            mClient.prefs().edit().putString("conversations_" + mLoadedUser, stored.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

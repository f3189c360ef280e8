/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMConversation), which isn't served.
 * A one-to-one conversation of the logged-in user with another user; only the members the app and the
 * stand-in's own pieces use.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat,
        ChatRoom
    }

    private final EMChatManager mChatManager;
    private final String mUserName;
    private final List<EMMessage> mMessages = new ArrayList<>();

    EMConversation(EMChatManager chatManager, String userName) {
        mChatManager = chatManager;
        mUserName = userName;
    }

    /** 对方的用户名 */
    public String getUserName() {
        return mUserName;
    }

    public EMConversationType getType() {
        return EMConversationType.Chat;
    }

    public int getUnreadMsgCount() {
        synchronized (mChatManager) {
            int count = 0;
            for (EMMessage message : mMessages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }
    }

    public List<EMMessage> getAllMessages() {
        synchronized (mChatManager) {
            return new ArrayList<>(mMessages);
        }
    }

    public EMMessage getLastMessage() {
        synchronized (mChatManager) {
            return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
        }
    }

    /** 全部标为已读并存回本机 */
    public void markAllMessagesAsRead() {
        synchronized (mChatManager) {
            for (EMMessage message : mMessages) {
                message.setUnread(false);
            }
            mChatManager.save();
        }
    }

    void addMessage(EMMessage message) {
        mMessages.add(message);
    }
}

/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMMessage), which isn't served.
 * A text message between two users; only the members the app and the stand-in's own pieces use.
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {

    private final String mFrom;
    private final String mTo;
    private final String mText;
    private final long mMsgTime;
    private boolean mUnread;

    EMMessage(String from, String to, String text, long msgTime, boolean unread) {
        mFrom = from;
        mTo = to;
        mText = text;
        mMsgTime = msgTime;
        mUnread = unread;
    }

    /** 当前用户发给 username 的文字消息 */
    public static EMMessage createTxtSendMessage(String content, String username) {
        // Unlike the SDK, which holds the content in a text message body, this stub keeps only the
        // plain string.
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content, System.currentTimeMillis(), false);
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getText() {
        return mText;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("from", mFrom).put("to", mTo).put("text", mText)
                .put("time", mMsgTime).put("unread", mUnread);
    }

    static EMMessage fromJson(JSONObject json) throws JSONException {
        return new EMMessage(json.getString("from"), json.getString("to"), json.getString("text"),
                json.getLong("time"), json.getBoolean("unread"));
    }
}

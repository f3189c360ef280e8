/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.domain.EaseUser), which isn't served.
 * A user as the chat screens show it: user name and nickname (shown); the avatar URL is not shown. Only the members the app
 * and the stand-in's own pieces use.
 */
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String mUsername;
    private String mNick;

    public EaseUser(String username) {
        mUsername = username;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    /** 与 setNick 相同：显示的昵称 */
    public void setNickname(String nickname) {
        mNick = nickname;
    }

    /** 昵称，没有则为用户名 */
    public String getNick() {
        return mNick == null ? mUsername : mNick;
    }

    public void setAvatar(String avatar) {
    }
}

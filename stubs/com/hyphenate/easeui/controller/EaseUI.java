/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.controller.EaseUI), which isn't served.
 * Only the members the app calls; written from the app's calls.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    private Context mContext;
    private EMOptions mOptions;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        mContext = context.getApplicationContext();
        mOptions = options;
    }
}

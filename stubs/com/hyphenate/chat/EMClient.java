/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMClient), which isn't served.
 * Only the members the app calls; written from the app's calls.
 */
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private boolean mDebugMode;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }
}

/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMOptions), which isn't served.
 * Only the members the app calls; written from the app's calls.
 */
package com.hyphenate.chat;

public class EMOptions {

    public void setAcceptInvitationAlways(boolean value) {
    }
}

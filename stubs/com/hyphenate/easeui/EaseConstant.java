/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.EaseConstant), which isn't served.
 * The app's global.Constant extends it; EXTRA_USER_ID is the argument naming the other user of a chat.
 */
package com.hyphenate.easeui;

public class EaseConstant {

    public static final String EXTRA_USER_ID = "userId";
}

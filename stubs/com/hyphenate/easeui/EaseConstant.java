/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.EaseConstant), which isn't served.
 * The app's global.Constant extends it and reads none of its constants yet.
 */
package com.hyphenate.easeui;

public class EaseConstant {
}

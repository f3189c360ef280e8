/*
 * Plain stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which isn't served here.
 * Only the member TenderDetailActivity calls, written from that caller.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * The real SDK registers the app with its share platforms here. The stand-in shares through Android's own
     * share chooser (see OnekeyShare), which needs no setting up, so there is nothing to do.
     */
    public static void initSDK(Context context) {
    }
}

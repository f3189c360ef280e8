/*
 * Plain stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), which isn't served
 * here. Only the members TenderDetailActivity calls, written from that caller: show() hands the title, the text
 * and the link to Android's share chooser (Intent.ACTION_SEND through Intent.createChooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    /**
     * The real panel signs in to a platform's own app when it authorizes; the chooser authorizes nothing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * The real panel attaches this picture; the chooser is sent text only, so the picture is left out.
     */
    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Opens the share chooser: the subject is the title, the text is the text followed by the link.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, mText + "\n" + mUrl);
        context.startActivity(Intent.createChooser(send, mTitle));
    }
}

/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.EMCallBack), which isn't served.
 * The answer of a login or logout; written from the app's calls.
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

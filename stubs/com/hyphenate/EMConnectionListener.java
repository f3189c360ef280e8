/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.EMConnectionListener), which isn't served.
 * The stand-in has no network: it calls onConnected when a login succeeds and never disconnects.
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}

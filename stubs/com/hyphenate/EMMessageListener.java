/*
 * Plain stand-in for the Hyphenate IM SDK (com.hyphenate.EMMessageListener), which isn't served.
 * The app's listeners implement all of these; the stand-in calls onMessageReceived with the messages
 * that were waiting for a seller when the seller logs in.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}

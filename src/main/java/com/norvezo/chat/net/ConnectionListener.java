/*
 * Receives each decoded packet and the disconnect notice from a connection.
 */
package com.norvezo.chat.net;

import com.norvezo.protocol.message.Message;

public interface ConnectionListener {

    public void onPacket(Message packet);

    public void onDisconnect();

}

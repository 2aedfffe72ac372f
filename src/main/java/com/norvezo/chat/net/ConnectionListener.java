package com.norvezo.chat.net;

import com.norvezo.protocol.message.Message2;

public interface ConnectionListener {

    public void onPacket(Message2 packet);

    public void onDisconnect();

}

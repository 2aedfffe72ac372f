/*
 * Abstract server connection: register a listener, start receiving, send frames and close.
 * SipConnection is the socket implementation.
 */
package com.norvezo.chat.net;

import com.norvezo.protocol.message.Frame;

/**
 * A connection to the server.
 * 
 */
public abstract class Transport {

    /**
     * Start this connection.
     */
    public abstract void start();

    public abstract void setListener(ConnectionListener listener);

    public abstract void send(Frame packet);

    public abstract void close();
}

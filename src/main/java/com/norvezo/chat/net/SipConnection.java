/*
 * Opens a TCP socket from a host:port string and shares its input stream, parser and listener with
 * a ReceiveLoop started by start(). setListener must be called before start() and before any send
 * can fail, because both the loop and send call the listener directly. close() can be reached from
 * the receive thread, a failing send or the owner. The closed flag makes only the first call close
 * the streams.
 */
package com.norvezo.chat.net;

import com.norvezo.protocol.message.Frame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SipConnection extends Transport {

    /**
     * The socket to send/recv data.
     */
    private Socket socket;
    InputStream input;
    private OutputStream output;
    private Thread worker;
    com.norvezo.chat.protocol.MessageParser parser = new com.norvezo.chat.protocol.MessageParser();

    ConnectionListener listener;

    /**
     * Volatile because the receive thread polls it while other threads may call close().
     */
    volatile boolean closed;

    /**
     * @param addr
     *            The host name and port to connect, e.g.
     *            "203.0.113.10:8000".
     * @throws IOException
     */
    public SipConnection(String addr) throws IOException {
        // Splits at the first colon only. A string without a colon throws
        // ArrayIndexOutOfBoundsException at split[1], and a non-numeric port throws
        // NumberFormatException.
        String[] split = addr.split(":", 2);
        socket = new Socket(split[0], Integer.parseInt(split[1]));
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();

        this.closed = false;
    }

    @Override
    public final void start() {
        Runnable r = new ReceiveLoop(this);
        this.worker = new Thread(r);
        this.worker.start();
    }

    @Override
    public final void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Send an encoded frame. On failure the connection is closed and the
     * listener is notified of the disconnect.
     */
    @Override
    public final void send(Frame frame) {
        try {
            byte[] data = frame.encode();
            this.output.write(data);
            this.output.flush();
        } catch (IOException e) {
            this.close();
            listener.onDisconnect();
        }
    }

    @Override
    public final void close() {
        if (!this.closed) {
            this.closed = true;
            try {
                this.input.close();
                this.output.close();
            } catch (IOException e) {
                // ignore to close.
            }
        }
    }

}

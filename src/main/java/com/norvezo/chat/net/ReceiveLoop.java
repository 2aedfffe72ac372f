/*
 * Reads framed packets from a SipConnection's input on a worker thread until the connection is
 * closed or a frame fails. Each frame starts with four bytes: a big-endian 16-bit length, a flags
 * byte and a type byte. The body is buffered and inflated when needed, then handed to the
 * connection's shared MessageParser. Each decoded packet goes to the connection's listener. A
 * missing or unparsable packet calls onDisconnect, ends the loop and then calls close().
 */
package com.norvezo.chat.net;

import com.norvezo.protocol.message.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * A dead-loop run on the <code>SipConnection</code>'s socket to recv messages.
 * 
 */
final class ReceiveLoop implements Runnable {

    private SipConnection connection;

    /**
     * @param connection
     *            The connection to read from.
     */
    ReceiveLoop(SipConnection connection) {
        this.connection = connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            // closed is volatile, so a close() from another thread stops the loop at the next
            // check. Closing the socket's input stream also makes a blocked read throw.
            while (!this.connection.closed) {
                Message packet = null;
                com.norvezo.chat.protocol.MessageParser parser = connection.parser;
                InputStream in = connection.input;

                int high = in.read();
                int low = in.read();
                // 最低位为1时，数据经过zlib压缩。
                int flags = in.read();
                int type = in.read();

                // If the second read hits end of stream, low is -1 and the OR yields -1 whatever
                // high is. The frame is then skipped, packet stays null, and the loop ends with a
                // disconnect.
                int length = (high << 8) | low;
                if (length != -1) {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    bs.write(type);
                    // The length counts the four header bytes. A length of 10 reads six more body
                    // bytes and gives a seven-byte buffer with the type byte first. If the stream
                    // ends early, length stays above 4, no packet is built, and the null check
                    // below reports a disconnect.
                    while (length > 4) {
                        int next = in.read();
                        if (next == -1) {
                            break;
                        }
                        bs.write(next);
                        --length;
                    }

                    // Only parse when the whole packet was read.
                    if (length <= 4) {
                        byte[] data = bs.toByteArray();
                        if ((flags & 0x01) == 1) {
                            // compressed.
                            InputStream in0 = new ByteArrayInputStream(data);
                            InflaterInputStream zlib = new InflaterInputStream(
                                    in0);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            int next;
                            while ((next = zlib.read()) != -1) {
                                byteArrayOutputStream.write(next);
                            }
                            data = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                            zlib.close();
                            in0.close();
                            if (data == null || data.length <= 0) {
                                data = null;
                            } else {
                                // Use the first byte as type.
                                type = data[0];
                            }
                        }

                        if (data != null) {
                            in = new ByteArrayInputStream(data);

                            // Bit 7 of the type picks the parser: set means a reply read by
                            // readPacket, clear means a command read by readMessage.
                            if ((type & 0x80) == 0x80) {
                                packet = parser.readPacket(in);
                            } else {
                                packet = parser.readMessage(in);
                            }
                        }
                    }
                }

                if (packet == null) {
                    this.connection.listener.onDisconnect();
                    break;
                }
                this.connection.listener.onPacket(packet);
            }
        } catch (IOException e) {
            this.connection.listener.onDisconnect();
            return;
        }

        this.connection.close();
    }

}

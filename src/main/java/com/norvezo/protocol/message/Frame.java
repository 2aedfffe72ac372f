/*
 * The base for attribute-bearing frames. encode delegates to Codec.encodeFrame, which treats every
 * non-ControlFrame as a DataFrame, and maps IOException to null.
 */
package com.norvezo.protocol.message;

import com.norvezo.client.codec.Codec;

import java.io.IOException;

public abstract class Frame extends AttributeSet {
    public final byte[] encode() {
        try {
            return Codec.encodeFrame(this);
        } catch (IOException e) {
            return null;
        }
    }
}

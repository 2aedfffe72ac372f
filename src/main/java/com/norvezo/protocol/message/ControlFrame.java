/*
 * A Frame identified by a type number, which Codec encodes with the domain or 1 byte after the
 * type.
 */
package com.norvezo.protocol.message;

public final class ControlFrame extends Frame {
    public ControlFrame(int type) {
        this.type = type;
    }
    
    public final long getTimestamp() {
        try {
            // Reads attribute 20, which RequestBuilder fills with the call id; a missing attribute
            // or non-numeric value gives 0.
            return Long.parseLong(getAttribute(20).value);
        } catch (Exception e) {
            return 0L;
        }
    }
}

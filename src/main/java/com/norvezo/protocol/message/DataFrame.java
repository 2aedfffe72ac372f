/*
 * A Frame with a two-byte status, defaulting to 200, which Codec writes where control frames put
 * the type.
 */
package com.norvezo.protocol.message;

public final class DataFrame extends Frame {
    public int status;
    
    public DataFrame(int type) {
        this.type = type;
        this.status = 200;
    }
}

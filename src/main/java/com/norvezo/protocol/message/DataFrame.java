package com.norvezo.protocol.message;

public final class DataFrame extends Frame {
    public int window;
    
    public DataFrame(int type) {
        this.type = type;
        this.window = 200;
    }
}

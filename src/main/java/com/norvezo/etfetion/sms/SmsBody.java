/*
 * Holds one catalog text message with its id and its 1-based position in the list it was loaded
 * into.
 */
package com.norvezo.etfetion.sms;

import java.io.Serializable;

public final class SmsBody implements Serializable {

    private int position;
    private int id;
    private String body;

    public int getId() {
        return id;
    }

    public SmsBody(int position, int id, String body) {
        this.position = position;
        this.id = id;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getPosition() {
        return position;
    }

    
}

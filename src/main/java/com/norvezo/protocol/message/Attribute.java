/*
 * Pairs a numeric id with a string value; Codec writes the id as one byte and chooses how to write
 * the value from the id.
 */
package com.norvezo.protocol.message;

public final class Attribute {
    public int id;
    public String value;
    
    public Attribute() {
    }
    
    public Attribute(int id, String value) {
        this.id = id;
        this.value = value;
    }
}

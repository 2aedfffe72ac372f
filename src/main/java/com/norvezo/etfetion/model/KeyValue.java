/*
 * Mutable public pair of strings, plus a boolean flag that starts false.
 */
package com.norvezo.etfetion.model;

/**
 * A key-value pair.
 *
 */
public final class KeyValue
{
    public String key;
    public String value;

    public boolean flag;

    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}

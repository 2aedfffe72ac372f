/*
 * Empty abstract subtype of AttributeSet that marks protocol messages.
 */
package com.norvezo.protocol.message;

public abstract class Message extends AttributeSet {

}

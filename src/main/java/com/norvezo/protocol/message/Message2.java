package com.norvezo.protocol.message;

public abstract class Message2 extends AttributeSet2 {

}

package com.norvezo.etfetion;

public final class R {
}

/*
 * Holds a mutable global domain that User.setUri overwrites from a parsed sip URI.
 */
package com.norvezo.chat.protocol;

public final class Constants {

    // 飞信的服务器的域名。
    public static String DOMAIN = "fetion.com.cn";

}

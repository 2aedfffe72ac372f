/*
 * The session states ChatClient sets through setStatus, from LOGING during sign-in to ONLINE or an
 * error.
 */
package com.norvezo.chat;

/**
 * The state of the session with the IM server, as ChatClient reports it.
 */
public enum LoginStatus {
    ONLINE, LOGING, LOGOUT, PASSWORD_ERROR, SYSTEM_ERROR, DISCONNECTED
}

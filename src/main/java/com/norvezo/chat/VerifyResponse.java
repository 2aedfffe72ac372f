/*
 * A plain result holder that ChatClient fills in and callers read through getters. The fields are
 * package-private, so only code in the chat package sets them.
 */
package com.norvezo.chat;

import java.io.Serializable;

/**
 * The outcome of a sign-in or captcha request: the status, the server's code and, when a captcha
 * is asked for, the picture with its id and algorithm.
 */
@SuppressWarnings("serial")
public final class VerifyResponse implements Serializable {
    LoginStatus status;
    /**
     * 200 for ONLINE and 0 otherwise, until ChatClient stores the server's code.
     */
    int code;
    /** The captcha picture's id (pid). */
    String pictureId;
    /** The captcha algorithm (alg), or the server's error text. */
    String errorMessage;
    byte[] imageData;

    public VerifyResponse(LoginStatus status) {
        this.status = status;
        // Example: new VerifyResponse(PASSWORD_ERROR) starts with code 0, which loginWithVerify
        // then sets to 401.
        this.code = status == LoginStatus.ONLINE ? 200 : 0;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public byte[] getImageData() {
        return imageData;
    }
}

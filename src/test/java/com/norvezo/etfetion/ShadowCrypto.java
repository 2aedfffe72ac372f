/*
 * Replaces the static Crypto.validateCertificate under Robolectric with a body that ignores the
 * certificate and returns whatever fallback the caller passes, for every test class that lists it
 * in @Config.
 */
package com.norvezo.etfetion;

import com.norvezo.client.codec.Crypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the job tests only: they start past the signing-certificate check, which lets the code it
 * is given stand. The app, its start and the stand-ins run with the check as it is.
 */
@Implements(Crypto.class)
public class ShadowCrypto {
    @Implementation
    protected static int validateCertificate(String certificate, int fallback) {
        return fallback;
    }
}

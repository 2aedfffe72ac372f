/*
 * Keeps one fixed AES key that serves two roles: it decrypts Base64 text with AES-CBC, and it is
 * appended to credentials before RSA encryption. The class also checks a certificate string and
 * generates random session ids. decrypt and encryptCredentials swallow exceptions inside their try
 * blocks, so callers must expect null, "" or "00" rather than an exception.
 */
package com.norvezo.client.codec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final byte[] aesKey = Codec.fromHex(
            "0000000000000000000000000000000000000000000000000000000000000000");
    private String sessionId;
    
    /**
     * Returns fallback unchanged only when certificate equals one of the two hex strings; any
     * other value, including null, returns 444.
     */
    public static int validateCertificate(String certificate, int fallback) {
        if (!"3082023b308201a4a00302010202044da26016300d06092a864886f70d010105".equals(certificate) &&
                !"30820253308201bca00302010202044e998669300d06092a864886f70d010105".equals(certificate)) {
            fallback = 444;
        }
        
        return fallback;
    }
    
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        
        // Decoding happens outside the try, so Base64's Error on a length mismatch reaches the
        // caller.
        byte[] input = Base64.decode(encrypted.toCharArray());
        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        byte[] decrypted = null;
        try {
            // The "BC" provider is requested by name; if it is not registered, getInstance throws,
            // the catch swallows it, and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, keySpec,
                    new IvParameterSpec(new byte[]{
                    0, 57, -97, 61, 18, 93, -75, 83,
                    10, -75, -32, 0, -42, -80, -12, 90}));
            decrypted = cipher.doFinal(input);
        } catch (Exception e) {
        }
        // The decrypted bytes are turned into text with the platform default charset.
        return decrypted == null ? null : new String(decrypted);
    }
    
    /**
     * 用十六进制给出的RSA公钥加密拼接后的数据，返回十六进制结果；出错时返回空串
     */
    public static String encryptCredentials(String domainKey,
            String plainText, String cipherMode) {
        byte[] someBuffer1 = Codec.fromHex(plainText);
        byte[] someBuffer2 = Codec.toUtf8(cipherMode);
        // The buffer layout is the UTF-8 bytes of cipherMode, then the bytes decoded from the
        // plainText hex, then aesKey. For example, "abcd" and "0102" give 4 + 2 + aesKey.length
        // bytes.
        byte[] tmp = new byte[someBuffer2.length + someBuffer1.length + aesKey.length];
        System.arraycopy(someBuffer2, 0, tmp, 0, someBuffer2.length);
        System.arraycopy(someBuffer1, 0, tmp, someBuffer2.length, someBuffer1.length);
        System.arraycopy(aesKey, 0, tmp, someBuffer2.length + someBuffer1.length, aesKey.length);
        
        String encrypted = "";
        try {
            // The domainKey hex must hold 128 modulus bytes followed by the exponent; for example,
            // 131 bytes give a 3-byte exponent. Fewer than 128 bytes makes the exponent array size
            // negative, which throws inside the try and returns "".
            byte[] modulusBytes = new byte[129];
            byte[] allBytes = Codec.fromHex(domainKey);
            byte[] exponentBytes = new byte[allBytes.length - 128];
            
            // Separate 'allBytes' into modulus and exponent
            System.arraycopy(allBytes, 0, modulusBytes, 1, modulusBytes.length - 1);
            System.arraycopy(allBytes, modulusBytes.length - 1, exponentBytes, 0, exponentBytes.length);
            
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(
                    new BigInteger(1, modulusBytes), new BigInteger(1, exponentBytes)));
            // When rsaEncrypt fails it returns null, and toHex turns null into "00", so this path
            // yields "00" rather than "".
            encrypted = Codec.toHex(rsaEncrypt(pubKey, tmp));
        } catch (Exception e) {
        }
        return encrypted;
    }
    
    private static byte[] rsaEncrypt(RSAPublicKey publicKey, byte[] bytes) {
        if (publicKey == null) {
            return null;
        }
        
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 生成一个sessionId
     * @return 长度为13的sessionId
     */
    public final String generateSessionId() {
        // Takes characters 1 through 13 of the signed decimal form, which drops either the minus
        // sign or the leading digit. The result is stored in sessionId as well as returned.
        sessionId = String.valueOf(new SecureRandom().nextLong()).substring(1, 14);
        return sessionId;
    }
}

/*
 * Decodes standard Base64 text into bytes with a 256-entry lookup table that the static
 * initializer builds once. Characters whose table entry is negative, including '=' padding, are
 * skipped. Each valid character adds its 6-bit value to an int accumulator, and whole bytes are
 * emitted from it as soon as eight bits are available.
 */
package com.norvezo.client.codec;

/**
 * Base64解码
 * 
 */
public final class Base64 {
    
    /** 
     * Decodes a byte array from Base64 format. 
     * No blanks or line breaks are allowed within the Base64 encoded input 
     * data. 
     * 
     * @param s A character array containing the Base64 encoded data. 
     * 
     * @return An array containing the decoded data bytes. 
     */ 
    public static byte[] decode(char[] s) { 
        int sLen = s.length; 

        // Calculate buffer size 
        int prefLen = (sLen + 3) / 4 * 3;     // Preferable size 
        // The output size is three bytes per four characters, rounded up, less one for each
        // trailing '='. For example, "QQ==" gives (4+3)/4*3 = 3, minus 2, which is 1 byte.
        if (0 < sLen) { 
            if (s[sLen - 1] == '=') prefLen--; 
            if (1 < sLen) { 
                if (s[sLen - 2] == '=') prefLen--; 
            } 
        } 
        byte[] data = new byte[prefLen]; 
        
        // Parse Base64 characters; characters outside the alphabet are skipped 
        int dpos = 0;                    // Next position in target 
        int c = 0;                    // Buffer for base 64 value 
        int sCnt = 0;                    // Base64 digits so far in c 
        for (int spos=0; spos<sLen; spos++) { 
            char sc = s[spos]; 
            // Masking with 0xFF folds any char above 255 onto a table slot, so the index always
            // stays within the table.
            byte b = decodeTable[sc & 0xFF]; 
            if (b >= 0) { 
                c = (c << 6) | b; 
                sCnt += 6; 
                
                // A cluster of 8 is ready 
                if (sCnt >= 8) { 
                    sCnt -= 8; 
                    data[dpos] = (byte) (c >> sCnt); 
                    dpos += 1; 
                } 
            } 
        } 
        // This is reached when the padding-based size disagrees with the digits actually found.
        // For example, unpadded "QQ" gives prefLen (2+3)/4*3 = 3, but its 12 bits yield only 1
        // byte, so the Error is thrown.
        if (dpos != data.length) { 
            throw new Error("miscalculated data length!"); 
        } 
        return data; 
    } 

    
    private static byte[] decodeTable = new byte[256]; 
    
    static { 
        // Set up the translation table 
        int i; 
        // Every slot starts at -1, so any character not assigned below is ignored by decode.
        for (i=0; i<256; i++) Base64.decodeTable[i] = -1; 
        for (i='A'; i<='Z'; i++) decodeTable[i] = (byte) (i - 'A'); 
        for (i='a'; i<='z'; i++) decodeTable[i] = (byte) (i - 'a' + 26); 
        for (i='0'; i<='9'; i++) decodeTable[i] = (byte) (i - '0' + 52); 
        decodeTable['+'] = 62; 
        decodeTable['/'] = 63; 
    } 
}

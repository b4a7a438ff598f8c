package com.telratix.lib.base;

import android.util.Base64;

/**
 * Base64 for AesCipher: encodes on one line, decodes with or without line breaks.
 */
public class Base64Coder {

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

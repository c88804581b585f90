package com.valreren.app.utils.algorithm;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    /** Lower-case hexadecimal SHA-1 of the UTF-8 bytes of the text. */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return Hex.of(digest.digest(text.getBytes("UTF-8")));
    }
}

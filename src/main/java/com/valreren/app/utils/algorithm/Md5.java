/*
 * Hashes text with MD5 and passes the digest to Hex. The checked NoSuchAlgorithmException is
 * rethrown as an unchecked IllegalStateException, so callers need no try block.
 */
package com.valreren.app.utils.algorithm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /** Lower-case hexadecimal MD5 of the UTF-8 bytes of the text. */
    public static String md5(final String toEncrypt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Hex.of(digest.digest(toEncrypt.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

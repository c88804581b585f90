/*
 * Turns bytes into lower-case hex, two digits per byte, high nibble first; 0x0A becomes "0a".
 */
package com.valreren.app.utils.algorithm;

class Hex {

    static String of(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

package com.branevia.ipbroadcastitc.utils;

public class TypeUtil {

    /**
     * Two upper-case hex characters per byte: {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}

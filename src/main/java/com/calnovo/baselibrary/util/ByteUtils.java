package com.calnovo.baselibrary.util;

/**
 * Hex text and byte helpers.
 */
public class ByteUtils {

    /**
     * Joins a high and a low byte into one 16-bit value.
     */
    public static short combind(byte high, byte low) {
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, "");
    }

    /**
     * Two upper-case hex digits per byte, joined by the separator.
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] toByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}

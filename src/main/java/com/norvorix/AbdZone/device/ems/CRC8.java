package com.norvorix.AbdZone.device.ems;

/**
 * CRC-8/MAXIM (reflected polynomial 0x8C, initial value 0), the check byte at the end of every
 * belt frame.
 */
public class CRC8 {

    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    /**
     * True when the last byte is the CRC of the bytes before it.
     */
    public static boolean checkCrc8(byte[] data) {
        return data != null && data.length > 1 && calcCrc8(data, 0, data.length - 1) == data[data.length - 1];
    }
}

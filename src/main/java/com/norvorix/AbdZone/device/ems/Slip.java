/*
 * Applies byte stuffing to EMS messages. fb escapes EB as EB ED and D0 as EB EC, then wraps the
 * result in D0 delimiters. jb drops the first and last byte and reverses both escapes. Both
 * methods work on the uppercase hex text from ByteUtils.
 */
package com.norvorix.AbdZone.device.ems;

import com.inuker.bluetooth.library.utils.ByteUtils;

/**
 * EBED = EB
 * EBEC = D0
 *
 * 解包封包
 */
public class Slip {

    /***
     * 封包
     */
    public static byte[] fb(byte[] msg) {
        String hexMsg = ByteUtils.byteToString(msg);
        StringBuffer sb = new StringBuffer(hexMsg);
        // EB is escaped before D0, so the EB bytes that the D0 escape adds are not escaped again.
        // Stepping by two keeps each match on a byte boundary.
        for (int i = 0; i < sb.length(); i = i + 2) {
            String subStr = sb.substring(i, i + 2);
            if (subStr.equals("EB")) {
                sb.replace(i, i + 2, "EBED");
            }
        }
        for (int i = 0; i < sb.length(); i = i + 2) {
            String subStr = sb.substring(i, i + 2);
            if (subStr.equals("D0")) {
                sb.replace(i, i + 2, "EBEC");
            }
        }
        // For example, 01 D0 EB becomes 01EBED, then 01EBECEBED, and finally D001EBECEBEDD0 once
        // framed.
        sb.insert(0, "D0");
        sb.append("D0");
        return ByteUtils.stringToBytes(sb.toString());
    }


    /***
     * 解包
     */
    public static byte[] jb(byte[] msg) {
        String hexMsg = ByteUtils.byteToString(msg);
        // Input of one byte or none is returned unchanged.
        if (hexMsg.length() > 2) {
            String sbstr = hexMsg.substring(2);
            String resultHex = sbstr.substring(0, sbstr.length() - 2);
            StringBuffer sb = new StringBuffer(resultHex);
            // 按字节（两个十六进制字符）逐个检查转义序列
            for (int i = 0; i < sb.length(); ) {
                // A four-character window advances one byte at a time. The scan stops when fewer
                // than two bytes remain, since no escape fits in one byte.
                if (i + 4 <= sb.length()) {
                    String subStr = sb.substring(i, i + 4);
                    if (subStr.equals("EBEC")) {
                        sb.replace(i, i + 4, "D0");
                    }
                    i = i + 2;
                } else {
                    break;
                }
            }
            // EBEC is undone first: 01EBECEBED becomes 01D0EBED, and this pass then yields 01D0EB.
            for (int i = 0; i < sb.length(); ) {
                if (i + 4 <= sb.length()) {
                    String subStr = sb.substring(i, i + 4);
                    if (subStr.equals("EBED")) {
                        sb.replace(i, i + 4, "EB");
                    }
                    i = i + 2;
                } else {
                    break;
                }
            }

            return ByteUtils.stringToBytes(sb.toString());
        } else {
            return msg;
        }

    }

}

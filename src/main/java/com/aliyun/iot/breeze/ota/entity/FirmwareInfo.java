/*
 * Holds firmware metadata and converts version, size and crc to and from a compact binary payload:
 * toPayload writes the three fields and fromPayload reads them back. md5, desc and url are never
 * part of the payload.
 */
package com.aliyun.iot.breeze.ota.entity;

import com.aliyun.iot.ble.util.Log;

import java.util.Arrays;

public class FirmwareInfo {
    // 版本号
    public String version;
    // 大小, bytes
    public int size;
    // md5
    public String md5;
    // 描述
    public String desc;
    // 升级包下载URL
    public String url;
    public long crc;

    public static final String TAG = "FirmwareInfo";

    /**
     * The returned name depends only on the md5 field: md5 abc gives MD5_abc.
     */
    public String localFileName() {
        byte[] vBytes = version.getBytes();
        String md5 = com.aliyun.iot.ble.util.Util.md5(vBytes);
        return "MD5_" + this.md5;
    }

    @Override
    public String toString() {
        return "V:" + version + " size:" + size + " md5:" + md5 + " crc:" + crc + " desc:" + desc + " url:" + url;
    }

    /**
     * Layout is the version bytes, a 0 terminator, size as 4 little-endian bytes, then the low 16
     * bits of crc little-endian. For example, version 1.0, size 0x012345 and crc 0xABCD give 31 2E
     * 30 00 45 23 01 00 CD AB.
     */
    public byte[] toPayload() {
        byte[] fileName = version.getBytes();
        byte[] end = new byte[]{(byte) 0};
        fileName = com.aliyun.iot.ble.util.Util.append(fileName, end);
        // 低字节在前 (little-endian)
        byte[] fileSize = new byte[4];
        fileSize[3] = (byte) ((size >> 24) & 0xFF);
        fileSize[2] = (byte) ((size >> 16) & 0xFF);
        fileSize[1] = (byte) ((size >> 8) & 0xFF);
        fileSize[0] = (byte) ((size >> 0) & 0xFF);

        fileName = com.aliyun.iot.ble.util.Util.append(fileName, fileSize);

        byte[] crcB = new byte[2];
        crcB[1] = (byte) ((crc >> 8) & 0xFF);
        crcB[0] = (byte) ((crc >> 0) & 0xFF);

        fileName = com.aliyun.iot.ble.util.Util.append(fileName, crcB);
        return fileName;
    }

    public static FirmwareInfo fromPayload(byte[] rawData) {
        FirmwareInfo info = new FirmwareInfo();
        try {
            // zeroIndex ends at the position of the first 0 byte, which is also the length of the
            // version.
            int zeroIndex = 0;
            for (byte b : rawData) {
                if (b != 0) {
                    ++zeroIndex;
                } else {
                    break;
                }
            }

            // Without a terminator, including for an empty array, the info keeps a null version
            // and size and crc of 0.
            if (zeroIndex == rawData.length) {
                Log.w(TAG, "can not find version end char \\0");
            } else {
                info.version = new String(Arrays.copyOfRange(rawData, 0, zeroIndex));
                // Fields follow the terminator in toPayload order. A payload too short for them
                // throws ArrayIndexOutOfBoundsException, which is caught below and leaves the
                // unread field at 0.
                info.size = (rawData[zeroIndex + 0 + 1] & 0xFF) << 0
                        | (rawData[zeroIndex + 0 + 2] & 0xFF) << 8
                        | (rawData[zeroIndex + 0 + 3] & 0xFF) << 16
                        | (rawData[zeroIndex + 0 + 4] & 0xFF) << 24;

                info.crc = (rawData[zeroIndex + 0 + 5] & 0xFF)
                        | (rawData[zeroIndex + 0 + 6] & 0xFF) << 8;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}

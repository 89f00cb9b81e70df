/*
 * Decodes advertisement bytes into protocol version, sub type, feature mask, model id and MAC
 * address, plus a sign and sequence number for secure broadcasts. Records come either from parse,
 * which walks the array with a moving index and returns null for an unsupported version or a short
 * buffer, or from build, which fills the same fields from known values. Several accessors read the
 * mask bits differently depending on mProtocolVersion, so that field must be set before they are
 * used. Records round-trip through a Parcel field by field.
 */
package com.aliyun.iot.breeze;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.fragment.BreezePdu;

import java.util.Arrays;

/**
 * 4bit - The protocol version (lower 4bits of the first byte)
 * 4bit - The sub type (higher 4bits of the first byte, protocol version > 3)
 * FMSK - Feature Mask
 *
 * 1   0
 * bit bit meaning
 * 0 0, bleVersion(ble4.0)
 * 0 1, bleVersion(ble4.2)
 * 1 0, bleVersion(ble5.0)
 * 1 1, bleVersion(unknown)
 * 2,   ota(no/support), encrypt for protocol version < 4
 * 3,   encrypt(no/support), ota for protocol version < 4
 * 4,   enhanced-cipher(no/support)
 * 5,   secure broadcast(no/support)
 * 6,   bindFlag(是否已经绑定)
 *
 * 16bit/32bit - model id (32bit for protocol version > 3)
 * mac   - BT Mac address, 6 bytes in reversed order
 * (optional, secure broadcast and protocol version < 7)
 * 32bit - pdu sign
 * 32bit - pdu seq num
 * xByte - extra data
 *
 */

public class BreezeScanRecord implements Parcelable
{
    public final static String TAG = BreezeScanRecord.class.getSimpleName();
    public final static boolean DEBUG_LOCAL = false;

    /* sub type of protocol */
    public static final int SUBTYPE_BASE = 1;
    public static final int SUBTYPE_BT_CONFIG = 2;

    /**
     * Starts at -1 so an unfilled record reports no version. parse leaves the sub type at -1 for
     * version 3.
     */
    public int mProtocolVersion = -1;
    public int mProtocolSubType = -1;
    public int mFMSK;
    public int mMid;
    public String mMac;
    public byte[] mMacBytes;
    public long mSeq;
    public byte[] mSign;
    public byte[] mExtra;

    /* Critical fields valid status */
    public boolean mValid;

    public BreezeScanRecord() {
    }

    /**
     * Rejects versions below 3, as parse does, but checks nothing else. mac may contain colons,
     * which become spaces before Util.toByteArray receives it. mValid is set only after the
     * version check passes.
     */
    public static BreezeScanRecord build(
            int protocolVersion, int subType, int fmsk, int mid, String mac,
            long seq, byte[] sign, byte[] extra
    )
    {
        BreezeScanRecord record = new BreezeScanRecord();

        record.mProtocolVersion = protocolVersion;

        Log.d(TAG, "build version:" + protocolVersion + " subtype:" + subType + " fmask:" + fmsk + " mid:" + mid +
                " mac:" + mac + " seq:" + seq + " sign:" + sign + " extra:" + extra);

        if (record.mProtocolVersion < 3) {
            if (Config.DEBUG_SCAN) {
                Log.w(TAG, "version not supported. version:" + record.mProtocolVersion + " not match [3,6]");
            }
            return null;
        }
        record.mProtocolSubType = subType;
        record.mMid = mid;
        record.mFMSK = fmsk;
        record.mMac = mac;
        record.mMacBytes = Util.toByteArray("0x" + record.mMac.replace(":", " "));
        record.mSeq = seq;
        record.mSign = sign;
        record.mExtra = extra;
        record.mValid = true;

        return record;
    }

    /**
     * 4L       - 模块协议 (lower 4bits of byte 0)
     * 4L       - 子类型值 (higher 4bits of byte 0, protocol version > 3)
     * 1Byte    - FMASK (ble version, 是否支持OTA, 功能加密状态, 是否为安全广播)
     * XByte    - MID (2 bytes, 4 bytes for protocol version > 3)
     * 6Byte    - mac地址字节数组 (reversed order)
     * -------------------------------------------
     * 32bit    - pdu sign (optional, secure broadcast and protocol version < 7)
     * 32bit    - seq (optional, secure broadcast and protocol version < 7)
     * xByte    - 其他扩展参数
     */
    public static BreezeScanRecord parse(byte data[]) {
        // dataIndex always points at the next unread byte. Null input counts as length 0, so the
        // first length check rejects it.
        int decodeSeq = 0;
        int decodeExtra = 0;
        int dataIndex = 0;
        int version = 0;
        int length = data != null ? data.length : 0;

        BreezeScanRecord record = new BreezeScanRecord();

        if (Config.DEBUG_SCAN) {
            Log.d(TAG, "parse scan record:" + Util.toHexString(data));
        }

        // Ten bytes is the smallest possible record: a version byte, FMSK, a 2-byte model id and 6
        // MAC bytes, as in version 3.
        if (length < 10) {
            return null;
        }
        version = data[dataIndex] & 0x0f; /* ignore higher 4bits */
        record.mProtocolVersion = version;

        // For version 3 the upper nibble is not read and the sub type stays -1. For example, a
        // first byte of 0x25 gives version 5 and sub type 2.
        if (version < 3) {
            if (Config.DEBUG_SCAN) {
                Log.w(TAG, "version not supported. version:" + record.mProtocolVersion + " not match [3,6]");
            }
            return null;
        } else {
            if (version > 3) {
                record.mProtocolSubType = ( (data[dataIndex] >> 4) & 0x0f ); /* higher 4bits */
            }
        }
        dataIndex++;

        /* FMSK + MID + mac */
        int expected = dataIndex + 1 + (version > 3 ? 4 : 2) + 6;
        // Checks that FMSK, model id and MAC fit before reading them. For version 3, expected is
        // 1+1+2+6 = 10; from version 4 it is 1+1+4+6 = 12. So an 11-byte version-5 record is
        // rejected here.
        if (length < expected) {
            Log.w(TAG, "invalid length, expected:" + expected + " actual:" + length);
            return null;
        }

        record.mFMSK = data[dataIndex++] & 0xff;
        // The model id is little-endian: bytes 0x34 0x12 give 0x1234. The 4-byte form turns
        // negative in the int when its last byte is 0x80 or more.
        if (record.mProtocolVersion > 3) {
            record.mMid = data[dataIndex++] & 0xff;
            record.mMid += (data[dataIndex++] & 0xff) << 8;
            record.mMid += (data[dataIndex++] & 0xff) << 16;
            record.mMid += (data[dataIndex++] & 0xff) << 24;
        } else {
            record.mMid = data[dataIndex++] & 0xff;
            record.mMid += (data[dataIndex++] & 0xff) << 8;
        }
        /* mac bytes are broadcast in reversed order */
        record.mMac = String.format("%1$02x%2$02x%3$02x%4$02x%5$02x%6$02x",
                data[dataIndex + 5], data[dataIndex + 4], data[dataIndex + 3], data[dataIndex + 2], data[dataIndex + 1], data[dataIndex]);
        // The format prints each MAC byte as two lowercase hex digits, last byte first. Broadcast
        // bytes 11 22 33 44 55 66 give "665544332211" with no colons, so the colon replace below
        // changes nothing on this path.
        dataIndex += 6;
        record.mMacBytes = Util.toByteArray("0x" + record.mMac.replace(":", " "));

        // Sign and sequence number are read only when FMSK bit 5 is set and the version is below
        // 7. Otherwise mSign stays null, mSeq stays 0, and every byte after the MAC counts as
        // extra data.
        if (secureBroadcast(record.mFMSK) && record.mProtocolVersion < 7) {
            if (length < dataIndex + 8) {
                Log.w(TAG, "invalid length, expected sign & seq.");
                return null;
            }
            record.mSign = Arrays.copyOfRange(data, dataIndex, dataIndex + 4);
            dataIndex += 4;

            decodeSeq = data[dataIndex++] & 0xff;
            decodeSeq |= (data[dataIndex++] & 0xff) << 8;
            decodeSeq |= (data[dataIndex++] & 0xff) << 16;
            decodeSeq |= (data[dataIndex++] & 0xff) << 24;

            // The sequence number is little-endian, and masking with 0xffffffffL keeps it
            // unsigned: bytes FF FF FF FF give 4294967295 rather than -1.
            record.mSeq = (decodeSeq & 0xffffffffL);
        }

        // Whatever follows the fixed fields goes to mExtra. When nothing remains, mExtra stays
        // null rather than becoming empty.
        if (dataIndex < length) {
            /* remaining bytes are extra data */
            decodeExtra = length - dataIndex;
            record.mExtra = Arrays.copyOfRange(data, dataIndex, dataIndex + decodeExtra);
        }
        record.mValid = true;
        return record;
    }

    /**
     * The lower two FMSK bits map to BLE 4.0, 4.2 and 5.0 for 0, 1 and 2; bleVersion2Str prints 3
     * as unknown.
     */
    public int bleVersion() {
        return mFMSK & 0x03;
    }

    public boolean dataValid() {
        return mValid;
    }

    public byte[] extraData() {
        return mExtra;
    }

    public int getFmsk() {
        return mFMSK;
    }

    public String getMac() {
        return mMac.toUpperCase();
    }

    public byte[] getMacBytes() {
        return mMacBytes;
    }

    /**
     * Expects 12 hex digits, with or without colon separators.
     */
    public String getMacWithColon() {
        // Stripping colons first lets a colon-free mMac from parse and a colon-separated one from
        // build end in the same layout.
        String mac = getMac().replace(":", ""); // AABBCCDDEEFF
        return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" +
                mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":" +
                mac.substring(8, 10) + ":" + mac.substring(10, 12);
    }

    public int getModelId() {
        return mMid;
    }

    /**
     * Prints the model id most significant byte first: 4 bytes above version 3, otherwise 2. For
     * example, mid 0x1234 on version 3 yields 0x12 0x34. The first two characters of
     * Util.toHexString's result are dropped.
     */
    public String getModelIdHexStr() {
        byte[] midBytes = null;
        if (mProtocolVersion > 3) {
            midBytes = new byte[] {
                    (byte)((mMid >>> 24) & 0xff),
                    (byte)((mMid >>> 16) & 0xff),
                    (byte)((mMid >>> 8) & 0xff),
                    (byte)((mMid % 256) & 0xff)
            };
        } else {
            midBytes = new byte[] {
                    (byte)((mMid / 256) & 0xff),
                    (byte)((mMid % 256) & 0xff)
            };
        }
        return Util.toHexString(midBytes).substring(2);
    }

    public int getPayloadLength() {
        return bleVersion2PayloadLength(bleVersion());
    }

    public int getProtocolVersion() {
        return mProtocolVersion;
    }

    public int getSubType() {
        return mProtocolSubType;
    }

    /**
     * Bind flag supported from protocol 6
     * @return true if current device supports bind flag
     */
    public boolean isBindFlagSupported() {
        return mProtocolVersion >= 6;
    }

    public boolean isBindFlagSet() {
        // FMSK bit 6 counts only from version 6; on older versions the result is false whatever
        // the bit holds.
        boolean ret = isBindFlagSupported() && ( (mFMSK & 0x40) == 0x40 );

        Log.d(TAG, "isBindFlagSet ret:" + ret);
        return ret;
    }

    public int maxPayload() {
        return bleVersion2PayloadLength(bleVersion());
    }

    public boolean secureBroadcast() {
        return secureBroadcast(mFMSK);
    }

    public long seq() {
        return mSeq;
    }

    public byte[] sign() {
        return mSign;
    }

    /**
     * The encrypt and OTA bits trade places by version: from version 4, encrypt is bit 3 and OTA
     * is bit 2, and below that they are reversed. FMSK 0x04 therefore means OTA on version 4 but
     * encryption on version 3.
     */
    public boolean supportEncrypt() {
        boolean ret = false;
        if (mProtocolVersion >= 4) {
            ret = (mFMSK & (0x01 << 3)) == (0x01 << 3);
        } else {
            ret = (mFMSK & (0x01 << 2)) == (0x01 << 2);
        }
        return ret;
    }

    public boolean supportEnhancedCipher() {
        boolean ret = false;

        if (mProtocolVersion > 3) {
            ret = supportEncrypt() && ((mFMSK & (0x01 << 4)) == (0x01 << 4));
        }
        return ret;
    }

    public boolean supportOta() {
        boolean ret = false;
        if (mProtocolVersion >= 4) {
            ret = (mFMSK & (0x01 << 2)) == (0x01 << 2);
        } else {
            ret = (mFMSK & (0x01 << 3)) == (0x01 << 3);
        }
        return ret;
    }

    public static String bleVersion2Str(int bleVersion) {
        String ret = "unknown version[" + bleVersion + "]";
        switch (bleVersion) {
            case 0:
                ret = "BLE4.0";
                break;
            case 1:
                ret = "BLE4.2";
                break;
            case 2:
                ret = "BLE5.0";
                break;
        }
        return ret;
    }

    /**
     * Returns 16 whatever bleVersion is, so maxPayload and getPayloadLength give 16 for every
     * record.
     */
    public static int bleVersion2PayloadLength(int bleVersion) {
        return 16;
    }

    public static int bleVersion2MessageLength(int bleVersion) {
        int bytes = bleVersion2PayloadLength(bleVersion);
        return bytes * BreezePdu.MAX_PDU_PER_MESSAGE;
    }

    public static boolean secureBroadcast(int fmsk) {
        return (fmsk & (0x01 << 5)) == (0x01 << 5);
    }

    @Override
    public String toString() {
        // The enhanced-cipher flag is appended only when encryption is supported, and sign and seq
        // only for secure broadcasts.
        boolean supportEnc = supportEncrypt();
        StringBuilder sb = new StringBuilder();
        sb.append("pVersion:" + getProtocolVersion() + " fmsk:" + getFmsk())
                .append("[BleVersion:" + bleVersion2Str(bleVersion()))
                .append(" subType:" + getSubType())
                .append(" ota:" + supportOta())
                .append(" encrypt:" + supportEnc)
                .append(supportEnc ? " Xcipher:" + supportEnhancedCipher() : "")
                .append("]")
                .append(" mid:" + getModelId())
                .append("[0x" + getModelIdHexStr()).append("]")
                .append(" mac:" + getMacWithColon())
                .append((secureBroadcast() ? (" secure bd sign:" + Util.toHexString(mSign).substring(2) + " seq:" + seq()) : ""))
                .append((mExtra != null ? (" extra:" + Util.toHexString(mExtra).substring(2)) : ""))
                .append(" bindFlag:" + isBindFlagSet())
        ;
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mValid travels as 1 or 0 and reads back as nonzero-is-true. A null mSign or mExtra comes
     * back null through createByteArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(mProtocolVersion);
        dest.writeInt(mFMSK);
        dest.writeInt(mMid);
        dest.writeString(mMac);
        dest.writeByteArray(mMacBytes);
        dest.writeInt(mProtocolSubType);
        dest.writeLong(mSeq);
        dest.writeByteArray(mSign);
        dest.writeByteArray(mExtra);
        dest.writeInt(mValid ? 1 : 0);
    }

    public BreezeScanRecord(Parcel in) {
        mProtocolVersion = in.readInt();
        mFMSK = in.readInt();
        mMid = in.readInt();
        mMac = in.readString();
        mMacBytes = in.createByteArray();
        mProtocolSubType = in.readInt();
        mSeq = in.readLong();
        mSign = in.createByteArray();
        mExtra = in.createByteArray();
        mValid = in.readInt() != 0;
    }

    public static final Creator<BreezeScanRecord> CREATOR = new Creator<BreezeScanRecord>() {

        @Override
        public BreezeScanRecord createFromParcel(Parcel source) {
            return new BreezeScanRecord(source);
        }

        @Override
        public BreezeScanRecord[] newArray(int size) {
            return new BreezeScanRecord[size];
        }
    };

    public static final int COMPANY_ID_TAOBAO = 0x01a8;
};

/*
 * Encodes and decodes one Breeze PDU: a 4-byte header followed by a payload, held both as decoded
 * fields and as raw bytes in mPduData. The Builder allocates a zeroed buffer, and each setter
 * stores a field and ORs its bits into the header. parse decodes incoming bytes by feeding the
 * extracted values back through those same setters. The remaining members label commands for logs,
 * check frame numbers, classify commands as OTA or encrypted, and decrypt a payload with a
 * BreezeCipher.
 */
package com.aliyun.iot.breeze.fragment;

import android.util.Log;

import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.util.BreezeCipher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 *
 * Breeze pdu.
 *
 * 2^4=16 limits the max number of pdu in one message.
 * a message is a pdu the payload is long enough.
 * see {@link BreezeMessage.Assembler} for how to contruct ONE message by pdus.
 *
 */
public class BreezePdu {
    public final static String TAG = "BreezePdu";
    public final static int CMD_REQUEST_NO_RSP                              = 0x00;
    public final static int CMD_NOTIFY                                      = 0x01;
    public final static int CMD_REQUEST                                     = 0x02;
    public final static int CMD_RESPONSE                                    = 0x03;
    public final static int CMD_SYS                                         = 0x0d;
    public final static int CMD_SYS_RSP                                     = 0x0e;
    public final static int CMD_ERROR                                       = 0x0f;
    public final static int CMD_RANDOM_BYTES                                = 0x11;
    public final static int CMD_HI_SERVER                                   = 0x12;
    public final static int CMD_HI_CLIENT                                   = 0x13;
    public final static int CMD_OK                                          = 0x14;
    public final static int CMD_DEV_NAME                                    = 0x15;
    public final static int CMD_AUTH_ID                                     = 0x16;
    public final static int CMD_AUTH_ID_ERROR                               = 0x17;

    public final static int CMD_OTA_QUERY_FIRMWARE_VERSION_REQ         = 0x20;
    public final static int CMD_OTA_QUERY_FIRMWARE_VERSION_RSP         = 0x21;
    public final static int CMD_OTA_UPGRADE_REQ                        = 0x22;
    public final static int CMD_OTA_UPGRADE_RSP                        = 0x23;
    public final static int CMD_OTA_RCVD_PACKET_INFO                   = 0x24;
    public final static int CMD_OTA_FIRMWARE_CHECK_RESULT              = 0x25;
    public final static int CMD_OTA_UPGRADE_STATUS                     = 0x26;
    public final static int CMD_OTA_QUERY_LAST_RCVD_PDU                = 0x27;
    public final static int CMD_OTA_SENT_COMPLETED_AND_CHECK_FIRMWARE  = 0x28;
    public final static int CMD_OTA_SEND_PACKET                       = 0x2F;

    public final static byte[] CMD_SYS_PAYLOAD_GET_TRIPLE = Util.toByteArray("0x01");
    public final static byte[] CMD_SYS_PAYLOAD_GET_DEVICE_INFO = Util.toByteArray("0x02");
    public final static byte[] PAYLOAD_UPGRADE_ALLOWED                 = Util.toByteArray("0x01");
    public final static byte[] PAYLOAD_UPGRADE_DENIED                  = Util.toByteArray("0x00");
    public final static byte[] PAYLOAD_FIREMEWARE_CHECK_OK             = Util.toByteArray("0x01");
    public final static byte[] PAYLOAD_FIREMEWARE_CHECK_FAIL           = Util.toByteArray("0x00");
    public final static byte[] PAYLOAD_UPGRADE_OK                      = Util.toByteArray("0x01");
    public final static byte[] PAYLOAD_UPGRADE_FAIL                    = Util.toByteArray("0x00");

    public final static String HI_SERVER = "Hi,Server";
    public final static String OK = "OK";
    public final static String HI_CLIENT = "Hi,Client";
    public final static byte[] HI_SERVER_BYTES = Util.toBreezeByte(HI_SERVER);
    public final static byte[] OK_BYTES = Util.toBreezeByte(OK);
    public final static byte[] HI_CLIENT_BYTES = Util.toBreezeByte(HI_CLIENT);



    /**
     * Written into the 3-bit version field of header byte 0.
     */
    public final static int PACKET_FORMAT_VERSION_1 = 0;
    public final static int PACKET_FORMAT_VERSION_2 = 1;


    /** payload bytes after header.*/
    public byte[] mPayload;
    /*******************************breeze pdu start****************************/
    public final static int MASK_VERSION     = 0xE0;
    /**
     * Header byte 0 holds version in bits 7–5, encrypt in bit 4 and message id in bits 3–0. Byte 2
     * holds total frames minus one in its high nibble and sequence minus one in its low nibble,
     * and byte 3 holds the frame length.
     */
    public final static int MASK_ENCRYPT     = 0x10;
    public final static int MASK_MSG_ID      = 0x0F;
    public  final static int SHIFT_MSG_ID     = 0x00;
    public final static int MASK_TOTAL_FRAME = 0xF0;
    public final static int MASK_FRAME_SEQ   = 0x0F;
    public final static int MASK_FRAME_LEGNTH= 0xFF;
    public final static int SHIFT_VERSION    = 0x05;
    public final static int SHIFT_ENCRYPT    = 0x04;
    public final static int SHIFT_TOTAL_FRAME= 0x04;
    public final static int SHIFT_FRAME_SEQ  = 0x00;
    public final static int SHIFT_FRAME_LENGTH= 0x00;


    /**
     * how many bits occupied.
     */
    public final static int FRAME_SEQ_BIT_SIZE = SHIFT_TOTAL_FRAME; // 0-3.

    /**
     * Equals 16, so total and sequence each range from 1 to 16 once the minus-one nibbles are
     * decoded.
     */
    public final static int MAX_PDU_PER_MESSAGE = (int )Math.pow(2, FRAME_SEQ_BIT_SIZE);

    /**
     * Four bytes in all.
     */
    public final static int LENGTH_HEADER = 1 /** HD, version & encrypt & msgId. */
            + 1 /** LC, command type. */
            + 1 /** FI, totalFrame & frameSeq. */
            + 1 /** length of pdu payload.*/;


    public final static byte[] PAYLOAD_EMPTY = new byte[0];

    /**
     * Source-only marker on command parameters; it declares no members and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmdType {

    }

    /**
     * Setters OR into a zeroed buffer, so each should be called at most once per builder. Order
     * does not matter, except that otaFrame overwrites bytes 2 and 3 outright. build returns the
     * same instance the setters keep changing.
     */
    public static class Builder {
        public BreezePdu mPdu;
        /**
         * The buffer holds the header plus length payload bytes, so payload() must not be given
         * more than length bytes.
         */
        public Builder(int length) {
            this.mPdu = new BreezePdu(length);
        }

        /**
         * just build it.
         *
         * @return
         */
        public BreezePdu build() {
            return mPdu;
        }

        public Builder cmdType(@CmdType int cmdType) {
            this.mPdu.mCmdType = cmdType;
            // Only the low 8 bits of the command reach the raw header.
            this.mPdu.mPduData[1] = (byte)cmdType;
            return this;
        }

        /**
         * The one setter that also clears its bit, so it can be called again with false.
         */
        public Builder encrypt(boolean encrypt) {
            this.mPdu.mEncrypt = encrypt;
            if (encrypt) {
                this.mPdu.mPduData[0] |= MASK_ENCRYPT;
            } else {
                this.mPdu.mPduData[0] &= ~MASK_ENCRYPT;
            }
            return this;
        }

        public Builder frameLength(int frameLength) {
            this.mPdu.mFrameLength = frameLength;
            // Lengths above 255 keep only their low 8 bits: 300 is written as 44, though
            // mFrameLength keeps 300.
            this.mPdu.mPduData[3] |= (byte)(0xFF & frameLength);
            return this;
        }

        public Builder frameSeq(int frameSeq) {
            this.mPdu.mFrameSeq = frameSeq;
            // Stored zero-based: sequence 2 sets the low nibble to 1.
            this.mPdu.mPduData[2] |= (byte)(0x0F & (frameSeq - 1));
            return this;
        }

        public Builder msgID(int msgID) {
            this.mPdu.mMsgId = msgID;
            // Ids above 15 lose their high bits in the header but not in mMsgId.
            this.mPdu.mPduData[0] |= (byte)(0x0F & msgID);
            return this;
        }

        public Builder otaFrame(int frame) {
            // Writes frame minus one as a big-endian 16-bit number over the total, sequence and
            // length bytes: frame 300 gives 299, stored as 0x01 and 0x2B. The decoded fields are
            // not updated.
            int h = frame - 1;
            this.mPdu.mPduData[2] = (byte)(h / 256);
            this.mPdu.mPduData[3] = (byte)(h % 256);
            return this;
        }

        /**
         * Keeps the given array rather than a copy and copies its bytes after the header; an array
         * longer than the constructor length throws ArrayIndexOutOfBoundsException.
         */
        public Builder payload(byte[] payload) {
            mPdu.mPayload = payload;

            for (int k=0; k<mPdu.mPayload.length; k++) {
                this.mPdu.mPduData[BreezePdu.LENGTH_HEADER + k] = payload[k];
            }
            return this;
        }

        public Builder totalFrame(int totalFrame) {
            this.mPdu.mTotalFrame = totalFrame;
            // Total 3 is stored as 2 in the high nibble, adding 0x20 to byte 2.
            this.mPdu.mPduData[2] |= (byte)((totalFrame - 1) << SHIFT_TOTAL_FRAME);
            return this;
        }


        public Builder version(int version) {
            this.mPdu.mVersion = version;
            // Version 1 shifted into bits 7–5 adds 0x20 to byte 0.
            this.mPdu.mPduData[0] |= (byte)(version << SHIFT_VERSION);
            return this;
        }

    }

    /**
     * Decoded header values; total and sequence here are one-based, unlike their nibbles.
     */
    public int mVersion;
    public boolean mEncrypt;
    public int mMsgId;
    public int mCmdType;
    public int mTotalFrame;
    public int mFrameSeq;
    public int mFrameLength;

    //header + payload
    public byte[] mPduData;
    /*******************************breeze pdu end****************************/
    public static BreezePdu parse(byte[] pdu) {
        // Returns null for null input or fewer than 4 bytes; anything longer parses, with no check
        // of the length byte against the bytes present.
        if (null == pdu) {
            return null;
        }

        if (pdu.length < BreezePdu.LENGTH_HEADER) {
            Log.w(TAG, "pdu too short:" + pdu.length);
            return null;
        }

        int cmdType = pdu[1] & 0xFF;
        // The encrypt bit is ignored for DEV_NAME and RANDOM_BYTES, the same commands needEncrypt
        // leaves out.
        boolean encrypt = ((pdu[0] & MASK_ENCRYPT) >> SHIFT_ENCRYPT) == 0x01;
        if ((CMD_DEV_NAME == cmdType || CMD_RANDOM_BYTES == cmdType) && encrypt) {
            Log.w(TAG, "force encrypt to false.");
            encrypt = false;
        }


        // Example: header 0x33 0x02 0x21 0x10 gives version 1, encrypted, message id 3, REQUEST,
        // total 3, sequence 2, length 16. The payload is a fresh copy of the bytes after the
        // header.
        return new BreezePdu.Builder(pdu.length - BreezePdu.LENGTH_HEADER).
                version((pdu[0] & MASK_VERSION) >> SHIFT_VERSION).
                encrypt(encrypt).
                msgID((pdu[0] & MASK_MSG_ID) >> SHIFT_MSG_ID).
                cmdType(cmdType).
                totalFrame(((pdu[2] & MASK_TOTAL_FRAME) >> SHIFT_TOTAL_FRAME)+1).
                frameSeq((pdu[2] & MASK_FRAME_SEQ) + 1).
                frameLength(pdu[3] & MASK_FRAME_LEGNTH).
                payload(Arrays.copyOfRange(pdu, BreezePdu.LENGTH_HEADER, pdu.length)).
                build();

    }


    /**
     * Codes without a case, such as AUTH_ID (0x16), return "unknown type[22]"; DEV_NAME is
     * labelled DEV_KEY.
     */
    public static String toCmdTypeStr(int cmdType) {
        String type = "unknown type[" +cmdType + "]";
        switch (cmdType) {
            case CMD_REQUEST_NO_RSP:
                type = "REQUEST_NO_RSP";
                break;
            case CMD_NOTIFY:
                type = "NOTIFY";
                break;
            case CMD_REQUEST:
                type = "REQUEST";
                break;
            case CMD_RESPONSE:
                type = "RESPONSE";
                break;
            case CMD_SYS:
                type = "SYS";
                break;
            case CMD_SYS_RSP:
                type = "SYS_RSP";
                break;
            case CMD_ERROR:
                type = "ERROR";
                break;
            case CMD_RANDOM_BYTES:
                type = "RANDOM_BYTES";
                break;
            case CMD_HI_SERVER:
                type = "HI_SERVER";
                break;
            case CMD_HI_CLIENT:
                type = "HI_CLIENT";
                break;
            case CMD_OK:
                type = "OK";
                break;
            case CMD_DEV_NAME:
                type = "DEV_KEY";
                break;
            case CMD_OTA_QUERY_FIRMWARE_VERSION_REQ:
                type = "OTA_QUERY_FIRMWARE_VERSION_REQ";
                break;
            case CMD_OTA_QUERY_FIRMWARE_VERSION_RSP:
                type = "OTA_QUERY_FIRMWARE_VERSION_RSP";
                break;
            case CMD_OTA_UPGRADE_REQ:
                type = "OTA_UPGRADE_REQ";
                break;
            case CMD_OTA_UPGRADE_RSP:
                type = "OTA_UPGRADE_RSP";
                break;
            case CMD_OTA_RCVD_PACKET_INFO:
                type = "OTA_RCVD_PACKET_INFO";
                break;
            case CMD_OTA_FIRMWARE_CHECK_RESULT:
                type = "OTA_FIRMWARE_CHECK_RESULT";
                break;
            case CMD_OTA_UPGRADE_STATUS:
                type = "OTA_UPGRADE_STATUS";
                break;
            case CMD_OTA_SEND_PACKET:
                type = "OTA_SEND_PACKET";
                break;
            case CMD_OTA_QUERY_LAST_RCVD_PDU:
                type = "OTA_QUERY_LAST_RCVD_PDU";
                break;
            case CMD_OTA_SENT_COMPLETED_AND_CHECK_FIRMWARE:
                type = "OTA_SENT_COMPLETED_AND_CHECK_FIRMWARE";
                break;
            default:
                break;
        }
        return type;
    }

    public byte[] decryptByte(BreezeCipher cipher) {
        // Unencrypted PDUs return the stored payload array itself, not a copy.
        if (!this.mEncrypt) {
            return this.mPayload;
        }
        byte[] output = new byte[0];

        byte[] payload = this.mPayload;

        int paymentLength = payload.length;
        //total blocks.
        int blocks = 0;
        // The count is positive for any non-empty payload, so only an empty payload skips
        // decryption and returns an empty array.
        blocks += paymentLength / cipher.getBlockSize();//how many fully blocks.
        blocks += paymentLength % cipher.getBlockSize();

        if (blocks > 0) {
            // only the first block is decrypted.
            for (int k=0; k < 1; k++) {

                //block size
                int decryptSize = cipher.getBlockSize();

                //how many bytes to decrypt? do not exceed the size of data.
                if (cipher.getBlockSize() * k + decryptSize > paymentLength) {
                    // The slice is the first block, or the whole payload when shorter: with
                    // 16-byte blocks, a 10-byte payload decrypts all 10 bytes and a 32-byte
                    // payload decrypts bytes 0 to 15.
                    decryptSize = paymentLength;
                } else {
                    decryptSize = cipher.getBlockSize() * k + decryptSize;
                }

                byte[] toDecrypt = Arrays.copyOfRange(payload, cipher.getBlockSize() * k, decryptSize);

                // The second argument is the frame length capped at one block, e.g. 10 for a
                // 10-byte frame and 16 for a 40-byte one.
                byte[] content = cipher.decrypt(toDecrypt, Math.min(cipher.getBlockSize(), this.mFrameLength - k * cipher.getBlockSize()));

                output = Util.append(output, content);

                // The loop makes a single pass whether or not this test holds.
                if (this.mFrameLength <= output.length) {
                    break;
                }
            }
        }

        return output;
    }

    public boolean encrypt() {
        return mEncrypt;
    }

    public int getCmdType() {
        return this.mCmdType;
    }

    public int getFrameLength() {
        return mFrameLength;
    }

    public int getMsgId() {
        return mMsgId;
    }

    public byte[] getPayload() {
        return this.mPayload;
    }

    public byte[] getPduData() {
        return this.mPduData;
    }

    public int getVersion() {
        return mVersion;
    }

    public String toHeaderString() {
        String header = "";
        //ota packet.
        if (47 == this.mCmdType) {
            header = " version:" + mVersion + " encrypt:" + mEncrypt + " msgId:" + mMsgId + " cmdType:" + toCmdTypeStr(mCmdType) + " seq:" + mFrameSeq;
        } else {
            header = "version:" + mVersion + " encrypt:" + mEncrypt + " msgId:" + mMsgId + " cmdType:" + toCmdTypeStr(mCmdType) + " total:" + mTotalFrame + " seq:" + mFrameSeq + " length:" + mFrameLength;
        }
        return header;
    }

    public String toPayloadString(BreezeCipher cipher) {
        // Encrypted payloads are decrypted first, so a cipher is needed only when mEncrypt is set.
        byte[] decryptedPayload = mEncrypt?decryptByte(cipher): mPayload;

        String payloadStr = "";
        if (0 == this.mFrameLength) {
            payloadStr = "[empty payload]";
        } else {
            // Shows the first mFrameLength bytes as text in the default charset and as hex; if the
            // payload is shorter, Arrays.copyOfRange pads with zero bytes.
            payloadStr = new String(Arrays.copyOfRange(decryptedPayload, 0, this.mFrameLength)) + " [" + Util.toHexString(Arrays.copyOfRange(decryptedPayload, 0, this.mFrameLength)) + "]";
        }

        return payloadStr;
    }

    public boolean validate() {
        // OTA send packets are exempt, as their frame bytes hold a counter rather than total and
        // sequence.
        if (CMD_OTA_SEND_PACKET != mCmdType) {
            // Only a sequence past the total fails: a byte 2 of 0x13 decodes to total 2, sequence
            // 4 and is rejected.
            if (this.mTotalFrame < this.mFrameSeq) {
                if (Config.DEBUG) {
                    Log.w(TAG, this.mTotalFrame + "[totalFrame]<" + this.mFrameSeq + "[frameSeq]");
                }
                return false;
            }
        }

        return true;
    }

    private BreezePdu(int lengthPayload) {
        // Room for the 4-byte header ahead of the payload.
        lengthPayload += BreezePdu.LENGTH_HEADER;
        mPduData = new byte[lengthPayload];
    }

    public static boolean isOtaCmd(int cmdType) {
        // Inclusive range 0x20 to 0x2F, so the unnamed codes 0x29 to 0x2E also count as OTA.
        return (CMD_OTA_QUERY_FIRMWARE_VERSION_REQ <= cmdType) && (CMD_OTA_SEND_PACKET >= cmdType);
    }

    public static boolean needAck(int cmdType) {
        // Returns true for every command type.
        return true;
    }

    public static boolean needEncrypt(int cmdType) {
        // False for SYS, SYS_RSP, RANDOM_BYTES, DEV_NAME, AUTH_ID, AUTH_ID_ERROR, all OTA codes
        // and any unlisted code.
        return CMD_HI_CLIENT == cmdType ||
                CMD_HI_SERVER == cmdType ||
                CMD_REQUEST == cmdType ||
                CMD_REQUEST_NO_RSP == cmdType ||
                CMD_OK == cmdType ||
                CMD_RESPONSE == cmdType ||
                CMD_ERROR == cmdType ||
                CMD_NOTIFY == cmdType;

    }
}

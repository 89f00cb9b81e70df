/*
 * Splits an outgoing payload into Breeze PDUs and joins incoming PDUs back into one message. build
 * cuts the payload into chunks whose size is the MTU rounded down to a multiple of 16, encrypts
 * each chunk when asked, and stamps every PDU with the same message id, total and sequence number.
 * The nested Assembler takes raw PDUs one at a time through feedData and keeps those that continue
 * the previous one in its working message. On the last frame it decrypts and concatenates the
 * frame payloads, hands a copy to its listener and clears its list. Message ids come from one
 * static counter shared by every caller.
 */
package com.aliyun.iot.breeze.fragment;

import android.text.TextUtils;

import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.util.BreezeCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BreezeMessage {
    public static final boolean DEBUG_LOCAL = true;
    public static final String TAG = "BreezeMessage";
    /**
     * Shared by all threads and all messages; nextMsgId turns its running value into a 4-bit
     * message id.
     */
    public static AtomicInteger mMessageCount = new AtomicInteger(0);

    /**
     * Holds the message in progress in mData.mPdus; feedData is the synchronized entry point,
     * while the other methods take no lock of their own.
     */
    public static class Assembler {
        public static final String TAG = BreezeMessage.TAG + ":" + Assembler.class.getSimpleName();


        public String mLogTag = TAG;

        /**
         * use to decrypt.
         *
         */
        public BreezeCipher mCipher;


        /**
         * Created once by the constructor and reused: its PDU list is cleared after each finished
         * or rejected message, and mPayload is replaced when the next message finishes.
         */
        public BreezeMessage mData;

        /**
         * indicate one message READY.
         * Note: decrypted by mCipher automatically, so the payload in it is ready to use.
         */
        public interface OnDataReadyListener {
            void onMessageReady(BreezeMessage data);
        }
        public OnDataReadyListener mListener;

        public Assembler() {
            this("anonymous", null);
        }

        /**
         * Needs at least one PDU in the list. The payload size is the sum of frame lengths, so
         * frames of 16, 16 and 8 bytes give a 40-byte array filled at offsets 0, 16 and 32.
         */
        private void onMessageReady() {
            Log.d(mLogTag, "onMessageReady. first pdu header::" + mData.mPdus.get(0).toHeaderString());

            int length = 0;
            for (BreezePdu p:mData.mPdus) {
                length += p.getFrameLength();
            }
            byte[] payload = new byte[length];
            mData.mPayload = payload;

            int offset = 0;
            byte[] decrypted = null;
            for (int i = 0; i < mData.mPdus.size(); i++) {
                BreezePdu p = mData.mPdus.get(i);

                // Each PDU's own encrypt flag decides whether mCipher is used, so mCipher must be
                // set before an encrypted frame completes a message.
                decrypted = p.encrypt() ?
                                p.decryptByte(mCipher) :
                                p.getPayload();
                // Output beyond a frame's length is cut off; a null or short result leaves zeros
                // in its slot, and the offset below still moves by the full frame length so later
                // frames keep their positions.
                if (decrypted != null && decrypted.length > 0) {
                    System.arraycopy(decrypted,0, payload, offset, Math.min(decrypted.length, p.getFrameLength()));
                }
                offset += p.getFrameLength();
            }

            Log.d(TAG, "onMessageReady decryptedPayload:" + Util.toHexString(payload));
            if (mListener != null) {
                // A copy is passed because reset below clears mData's list; the copy has its own
                // list but shares the PDU objects and the payload array.
                mListener.onMessageReady(new BreezeMessage(mData));
            }

            reset();
        }

        /**
         * append one pdu to this message.
         * @param pdu
         */
        public void appendPdu(BreezePdu pdu) {
            // Adds without any check; feedData does the ordering and consistency tests before
            // calling it.
            Log.i(mLogTag, "append pdu at:" + mData.mPdus.size() + " " + Util.toHexString(pdu.getPduData()));
            mData.mPdus.add(pdu);

            if (Config.DEBUG_PACKET) {
                mData.dumpPdus(TAG);
            }
        }

        /**
         * Parses one raw PDU and then drops it, starts or extends the current message, or
         * completes it. Every rejection path logs and returns, and the listener runs on the
         * caller's thread while the lock is held.
         */
        public synchronized void feedData(byte[] pdu) {
            if (pdu == null || pdu.length == 0) {
                Log.v(mLogTag, "invalid pdu payload, null or empty.");
                return;
            }

            BreezePdu p = BreezePdu.parse(pdu);
            if (null == p) {
                Log.w(mLogTag, "parse pdu error.");
                return;
            }

            StringBuilder dump = new StringBuilder();
            com.aliyun.iot.breeze.util.Util.dump(dump, 0, p);
            Log.d(mLogTag, "feed pdu:" + p + "\n" + dump);

            if (!p.validate()) {
                Log.w(mLogTag, "a bad pdu, ignore it.");
                return;
            } else {
                //just one pdu in a message.
                if (p.mTotalFrame == 1) {
                    // A single-frame PDU is a whole message, so any partly assembled one is
                    // dropped first and this PDU alone is assembled.
                    mData.mPayload = p.getPayload();
                    reset();
                    appendPdu(p);
                    onMessageReady();
                } else {
                    if (mData.mPdus.size() == 0) {
                        // A multi-frame message may only start at sequence 1; a later frame
                        // arriving while the list is empty is thrown away.
                        if (p.mFrameSeq != 1) {
                            Log.w(mLogTag, "unwanted first pdu, ignore all received and this.");
                            reset();
                            return;
                        } else {
                            appendPdu(p);
                        }
                    } else {
                        BreezePdu prev = mData.mPdus.get(mData.mPdus.size() - 1);

                        // Any change of command, encryption flag, version or total, or a gap in
                        // the sequence, discards the partial message and this PDU as well; for
                        // example, sequence 4 after sequence 2 empties the list.
                        if (p.getCmdType() != prev.getCmdType() ||
                                p.encrypt() != prev.encrypt() ||
                                p.getVersion() != prev.getVersion() ||
                                p.mTotalFrame != prev.mTotalFrame ||
                                // frame sequence is not checked for OTA packets.
                                (BreezePdu.CMD_OTA_SEND_PACKET != p.getCmdType() &&
                                        p.mFrameSeq != prev.mFrameSeq + 1)
                                ) {
                            Log.w(mLogTag, "inconsistent pdu with previous one, ignore all received and this.");
                            Log.w(mLogTag, "previous:" + Util.toHexString(prev.getPduData()));
                            Log.w(mLogTag, "current :" + Util.toHexString(p.getPduData()));
                            reset();
                        } else {
                            // Once 16 PDUs are held the list is cleared, and this PDU becomes the
                            // first of a new list instead of being rejected.
                            if (mData.mPdus.size() >= BreezePdu.MAX_PDU_PER_MESSAGE) {
                                Log.w(mLogTag, "invalid state. size:" + mData.mPdus.size() + " ignore all received.");
                                reset();
                            }

                            appendPdu(p);
                            // Completion is reached when the sequence equals the total, e.g. frame
                            // 3 of 3.
                            if (p.mTotalFrame == p.mFrameSeq) {
                                onMessageReady();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only clears the PDU list; mPayload keeps the last assembled payload.
         */
        public void reset() {
            Log.i(mLogTag, "reset internal state.");
            this.mData.mPdus.clear();
        }

        public void setCipher(BreezeCipher cipher) {
            this.mCipher = cipher;
        }

        public void setListener(OnDataReadyListener listener) {
            this.mListener = listener;
        }

        public Assembler(String logTag) {
            this(logTag, null);
        }

        /**
         * An empty tag fails the isEmpty test in the main constructor, so the default TAG is kept.
         */
        public Assembler(BreezeCipher cipher) {
            this("", cipher);
        }

        /**
         * The cipher may be null here; it is needed only once an encrypted frame must be
         * decrypted.
         */
        public Assembler(String logTag, BreezeCipher cipher) {
            this.mData = new BreezeMessage();
            this.reset();

            if (!TextUtils.isEmpty(logTag)) {
                this.mLogTag = logTag;
            }

            this.mCipher = cipher;
        }
    }

    public List<BreezePdu> mPdus;


    /**
     * Message = payload + pdus.
     * when receive pdus, assemble it into message.
     */
    public byte[] mPayload;

    /**
     * Message id 0 is used for REQUEST_NO_RSP, HI_SERVER and OK; every other command draws the
     * next id from the shared counter.
     */
    public static List<BreezePdu> build(int version, boolean encrypt, int cmdType, byte[] payload, int mtu, BreezeCipher cipher) {
        int msgId = 0;
        if (cmdType != BreezePdu.CMD_REQUEST_NO_RSP &&
                cmdType != BreezePdu.CMD_HI_SERVER &&
                cmdType != BreezePdu.CMD_OK) {
            msgId = nextMsgId();
        }

        return build(version, encrypt, msgId, cmdType, payload, mtu, cipher);
    }

    /**
     * Cycles through 1 to 15 as the counter grows from zero: value 14 gives 15, value 15 gives 1.
     */
    public static int nextMsgId() {
        return (mMessageCount.getAndIncrement() % 15) + 1;
    }

    public static List<BreezePdu> build(int version, boolean encrypt, int msgId, int cmdType, byte[] payload, int mtu, BreezeCipher cipher) {
        // Chunk size is the MTU rounded down to a multiple of 16: MTU 20 gives 16, while MTU 15
        // gives 0 and the method returns null.
        int maxPayload = mtu / 16 * 16;

        if (maxPayload <= 0) {
            Log.e(TAG, "invalid maxPayload:" + mtu);
            return null;
        }


        // A negative id asks for a fresh one; zero and positive ids are used as given.
        if (msgId < 0) {
            msgId = nextMsgId();
        }

        List<BreezePdu> pdus = new ArrayList<>();

        // A null or empty payload yields one PDU whose frame fields stay zero, which parse reads
        // back as total 1, sequence 1, length 0. Its byte array still has maxPayload zero bytes
        // after the header.
        if (null == payload || 0 == payload.length) {
            pdus.add(
                new BreezePdu.Builder(maxPayload).
                    version(version).
                    encrypt(encrypt).
                    msgID(msgId).
                    cmdType(cmdType).
                    payload(new byte[0]).
                    build()
            );
            return pdus;
        }

        // Rounds up: 40 bytes at 16 per frame give 3 frames of 16, 16 and 8 bytes.
        int totalFrames = payload.length % maxPayload == 0 ?
                payload.length / maxPayload :
                payload.length / maxPayload + 1;


        for (int cnt = 0; cnt < totalFrames; cnt++) {
            int start = cnt * maxPayload;
            int end = (cnt + 1) * maxPayload;

            end = Math.min(end, payload.length);

            int tmpLength = end - start;

            byte[] tmpPayload = Arrays.copyOfRange(payload, start, end);
            // Requires a non-null cipher whenever encrypt is true.
            if (encrypt) {
                tmpPayload = cipher.encrypt(tmpPayload);
            }

            // Sized to the possibly longer ciphertext, while frameLength below records the
            // plaintext chunk length that the receiver uses to trim and place it.
            BreezePdu.Builder builder = new BreezePdu.Builder(tmpPayload.length).
                    version(version).
                    encrypt(encrypt).
                    msgID(msgId);

            builder.cmdType(cmdType).totalFrame(totalFrames).frameSeq(cnt + 1).frameLength(tmpLength);

            builder.payload(tmpPayload);
            pdus.add(builder.build());
        }

        return pdus;
    }

    /**
     * Logs the newest PDU first, with its index, when DEBUG_LOCAL is set.
     */
    public void dumpPdus(String logTag) {
        if (DEBUG_LOCAL) {
            for (int i = mPdus.size() - 1; i >= 0; i--) {
                BreezePdu d = mPdus.get(i);
                Log.d(logTag, "[" + String.format("%1$2d", i) + "]" + Util.toHexString(d.getPduData()));
            }
        }
    }

    public BreezePdu getFirstPdu() {
        return mPdus.get(0);
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public List<BreezePdu> getPdus() {
        return mPdus;
    }

    /**
     * Decodes with the platform default charset.
     */
    public String toPayloadString() {
        return new String(this.mPayload);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pdus:").append(mPdus == null ? "NaN" : mPdus.size());
        builder.append("\t").append("length:").append(mPayload == null ? "NaN" : mPayload.length);
        return builder.toString();
    }

    /**
     * Used by the Assembler for its working message; starts with an empty list and no payload.
     */
    private BreezeMessage() {
        mPdus = new ArrayList<>();
    }


    /**
     * Uses packet format version 2 only for an MTU above 16; mPdus is null when the MTU is below
     * 16.
     */
    public BreezeMessage(boolean encrypt, int cmdType, byte[] payload, int mtu, BreezeCipher cipher) {
        mPdus = build(mtu > 16 ? BreezePdu.PACKET_FORMAT_VERSION_2 : BreezePdu.PACKET_FORMAT_VERSION_1, encrypt, cmdType, payload, mtu, cipher);
    }

    /**
     * Copies the list but not the PDUs or the payload array, so later clearing of the source list
     * leaves this copy intact.
     */
    public BreezeMessage(BreezeMessage d) {
        mPayload = d.getPayload();
        mPdus = new ArrayList<BreezePdu>();
        for (BreezePdu p:d.getPdus()) {
            mPdus.add(p);
        }
    }
}

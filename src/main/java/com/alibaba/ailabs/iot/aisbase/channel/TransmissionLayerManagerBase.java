/*
 * Turns requests into sequence-numbered frames, writes them through an ITransmissionLayer created
 * on first connect, and matches the frames that come back to waiting listeners by their sequence
 * byte. Each waiting listener sits in mPendingAnswers and is settled at most once, by whichever
 * comes first: its answer, a write failure, the timeout posted on the main-looper handler, or a
 * disconnect. Settling goes through takePending or the disconnect sweep, and both remove the
 * listener under the lock. State changes from the layer and authentication results from the owner
 * both pass through changeState, which forwards only real changes to the Callback. connect must
 * run before sendRequest; until the state is CONNECTED or AUTH_SUCCESSFUL, sendRequest fails with
 * ERROR_NOT_CONNECTED.
 */
package com.alibaba.ailabs.iot.aisbase.channel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the message exchange with one device over the transmission layer its subclass creates.
 * A frame is [sequence, type, command, status, payload...]: each request gets the next sequence
 * (1..255) and its answer comes back under the same sequence, with status 0 for success or the
 * device's error code; frames under sequence 0 are the device's own reports. A request without
 * an answer fails after ANSWER_TIMEOUT_MS.
 */
public abstract class TransmissionLayerManagerBase implements ITransmissionLayer.Listener {
    private static final String TAG = "TransmissionLayerManager";

    /**
     * Bytes before the payload: sequence, type, command, status. A received frame shorter than
     * this is dropped.
     */
    public static final int HEADER_LENGTH = 4;
    /**
     * Delay, in milliseconds, after which a request still without an answer fails with
     * ERROR_TIMEOUT.
     */
    public static final long ANSWER_TIMEOUT_MS = 10000;

    /**
     * These negative codes can't collide with device error codes, which arrive as 1..255 from the
     * unsigned status byte.
     */
    public static final int ERROR_NOT_CONNECTED = -1;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_SEND = -3;
    public static final int ERROR_DISCONNECTED = -4;

    /** The device's state changes and its own reports. */
    public interface Callback {
        void onStateChanged(LayerState state);

        void onDeviceReport(byte type, byte command, byte[] payload);
    }

    protected final Context mContext;
    protected final BluetoothDeviceWrapper mDeviceWrapper;
    protected final TransmissionLayer mChannelId;
    private ITransmissionLayer mLayer;
    /**
     * Timeouts run on the main thread; each is posted under its sequence's token so it can be
     * cancelled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners waiting for an answer, keyed by their request's sequence; read and changed only
     * under this object's lock.
     */
    private final Map<Integer, IActionListener<byte[]>> mPendingAnswers = new HashMap<>();
    /**
     * One token object per sequence value 0..255, created on first use. It tags that sequence's
     * timeout Runnable so the timeout can be removed.
     */
    private final Object[] mAnswerTokens = new Object[256];
    /**
     * Next sequence to hand out. It cycles through 1..255 and never gives 0, which marks the
     * device's own reports.
     */
    private int mNextSequence = 1;
    private LayerState mState = LayerState.DISCONNECTED;
    private Callback mCallback;

    public TransmissionLayerManagerBase(Context context, BluetoothDeviceWrapper deviceWrapper, TransmissionLayer channelId) {
        this.mContext = context;
        this.mDeviceWrapper = deviceWrapper;
        this.mChannelId = channelId;
    }

    /**
     * Called only on the first connect; the manager registers itself as the new layer's listener.
     */
    public abstract ITransmissionLayer createTransmissionLayer(Context context, TransmissionLayer channelId);

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public synchronized LayerState getState() {
        return mState;
    }

    /**
     * Later connects reuse the same layer; the listener goes straight to the layer, so connection
     * success or failure is the layer's to report.
     */
    public void connect(final IActionListener<BluetoothDevice> listener) {
        if (mLayer == null) {
            mLayer = createTransmissionLayer(mContext, mChannelId);
            mLayer.setListener(this);
        }
        mLayer.connect(mDeviceWrapper.getBluetoothDevice(), listener);
    }

    public void disconnect() {
        if (mLayer != null) {
            mLayer.disconnect();
        }
    }

    /** The device answered an authentication: the link is now authenticated, or refused. */
    public void setAuthenticated(boolean authenticated) {
        // Only the state changes here; requests still waiting are left as they are.
        changeState(authenticated ? LayerState.AUTH_SUCCESSFUL : LayerState.AUTH_FAILED);
    }

    /** Sends one request; the listener gets the answer's payload, or the device's error code. */
    public void sendRequest(byte type, byte command, byte[] payload, final IActionListener<byte[]> answerListener) {
        LayerState state = getState();
        // A link that is only CONNECTED still accepts requests, which lets the authentication
        // challenge go out before AUTH_SUCCESSFUL.
        if (mLayer == null || (state != LayerState.CONNECTED && state != LayerState.AUTH_SUCCESSFUL)) {
            answerListener.onFailure(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        final int sequence;
        // The sequence is taken and the listener registered in one locked step, so concurrent
        // senders get distinct numbers; after 255 the next is 1, giving 254, 255, 1, 2.
        synchronized (this) {
            sequence = mNextSequence;
            mNextSequence = mNextSequence == 255 ? 1 : mNextSequence + 1;
            mPendingAnswers.put(sequence, answerListener);
        }
        // Header plus payload; a null payload gives a bare 4-byte frame. frame[3] stays 0 because
        // a new array is zero-filled.
        byte[] frame = new byte[HEADER_LENGTH + (payload == null ? 0 : payload.length)];
        frame[0] = (byte) sequence;
        frame[1] = type;
        frame[2] = command;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        }
        // The timeout is armed before the write, so an answer or write failure, however fast,
        // cancels it through takePending. If it fires after the listener was taken, takePending
        // returns null and nothing is reported.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IActionListener<byte[]> pending = takePending(sequence);
                if (pending != null) {
                    pending.onFailure(ERROR_TIMEOUT, "no answer from the device");
                }
            }
        }, answerToken(sequence), ANSWER_TIMEOUT_MS);
        // A successful write settles nothing. Only a write failure ends the request here, with
        // ERROR_SEND and the layer's message.
        mLayer.sendData(frame, new IActionListener<byte[]>() {
            @Override
            public void onSuccess(byte[] written) {
                // the answer comes with the device's frame under this sequence
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                IActionListener<byte[]> pending = takePending(sequence);
                if (pending != null) {
                    pending.onFailure(ERROR_SEND, errorMessage);
                }
            }
        });
    }

    /**
     * Cancels the sequence's timeout and removes its listener in one locked step. A null result
     * means the request was already settled, and every caller then reports nothing.
     */
    private synchronized IActionListener<byte[]> takePending(int sequence) {
        mHandler.removeCallbacksAndMessages(answerToken(sequence));
        return mPendingAnswers.remove(sequence);
    }

    private synchronized Object answerToken(int sequence) {
        // sequence must lie within 0..255 to index the token array.
        if (mAnswerTokens[sequence] == null) {
            mAnswerTokens[sequence] = new Object();
        }
        return mAnswerTokens[sequence];
    }

    @Override
    public void onStateChanged(LayerState state) {
        // The new state is reported first; requests still waiting are failed after.
        changeState(state);
        if (state == LayerState.DISCONNECTED) {
            Map<Integer, IActionListener<byte[]>> dropped;
            // Waiting listeners are copied and cleared under the lock, then failed outside it, so
            // listener code runs without this object's lock held.
            synchronized (this) {
                dropped = new HashMap<>(mPendingAnswers);
                mPendingAnswers.clear();
            }
            for (Map.Entry<Integer, IActionListener<byte[]>> entry : dropped.entrySet()) {
                // Each timeout is cancelled so it won't fire after the listener was failed here.
                mHandler.removeCallbacksAndMessages(answerToken(entry.getKey()));
                entry.getValue().onFailure(ERROR_DISCONNECTED, "device disconnected");
            }
        }
    }

    @Override
    public void onDataReceived(byte[] frame) {
        if (frame == null || frame.length < HEADER_LENGTH) {
            Log.w(TAG, "frame too short: " + Arrays.toString(frame));
            return;
        }
        // Read as unsigned: byte 0xFF gives 255, not -1.
        int sequence = frame[0] & 0xFF;
        // Everything after the 4 header bytes; empty for a bare header.
        byte[] payload = Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length);
        // Requests never get sequence 0, so such a frame is a device report; its status byte is
        // ignored.
        if (sequence == 0) {
            if (mCallback != null) {
                mCallback.onDeviceReport(frame[1], frame[2], payload);
            }
            return;
        }
        // A late answer (after its timeout or a disconnect), or an unknown sequence, finds no
        // listener and is only logged.
        IActionListener<byte[]> pending = takePending(sequence);
        if (pending == null) {
            Log.w(TAG, "answer to no request: " + sequence);
            return;
        }
        // Status is read unsigned: 0x85 gives error code 133, with the payload decoded as text in
        // the platform's default charset as the message.
        int status = frame[3] & 0xFF;
        if (status == 0) {
            pending.onSuccess(payload);
        } else {
            pending.onFailure(status, new String(payload));
        }
    }

    private void changeState(LayerState state) {
        synchronized (this) {
            // An unchanged state returns early, so the Callback sees each change only once. The
            // Callback runs outside the lock.
            if (mState == state) {
                return;
            }
            mState = state;
        }
        if (mCallback != null) {
            mCallback.onStateChanged(state);
        }
    }
}

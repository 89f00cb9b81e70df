/*
 * Checks that when the manager's request sequence wraps round and a new request reuses the
 * sequence of an older, already answered one, the older request's answer timeout does not fail the
 * new one. The manager gets a transmission layer that records each frame and never answers, so
 * replies come only through onDataReceived, and results records each outcome the listener hears.
 */
package com.alibaba.ailabs.iot.aisbase.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransmissionLayerManagerBaseTest {
    private final List<byte[]> sent = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    /**
     * Logs each outcome as a string, so the final assertion compares the whole history at once.
     */
    private final IActionListener<byte[]> recorder = new IActionListener<byte[]>() {
        @Override
        public void onSuccess(byte[] payload) {
            results.add("answer");
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            results.add("error " + errorCode);
        }
    };

    /**
     * Always reports CONNECTED and calls no listener back, so only the test's onDataReceived calls
     * can end a request.
     */
    private final ITransmissionLayer layer = new ITransmissionLayer() {
        public void setListener(Listener listener) {
        }

        public void connect(BluetoothDevice device, IActionListener<BluetoothDevice> listener) {
        }

        public void sendData(byte[] frame, IActionListener<byte[]> listener) {
            sent.add(frame);
        }

        public void disconnect() {
        }

        public LayerState getState() {
            return LayerState.CONNECTED;
        }
    };

    /** Sends one request and, if asked, answers it at once; returns its frame's sequence. */
    private byte send(TransmissionLayerManagerBase manager, boolean answer) {
        manager.sendRequest((byte) 1, (byte) 2, null, recorder);
        // sendData records synchronously, so the last frame is the one this call produced.
        byte[] frame = sent.get(sent.size() - 1);
        if (answer) {
            // A reply echoes the request's first three bytes, sequence first, and adds a trailing
            // 0.
            manager.onDataReceived(new byte[]{frame[0], frame[1], frame[2], 0});
        }
        return frame[0];
    }

    @Test
    public void anAnsweredRequestsTimeoutDoesNotFailALaterRequestUnderItsSequence() {
        Context context = RuntimeEnvironment.getApplication();
        TransmissionLayerManagerBase manager = new TransmissionLayerManagerBase(context, new BluetoothDeviceWrapper(null), null) {
            @Override
            public ITransmissionLayer createTransmissionLayer(Context context, TransmissionLayer channelId) {
                return layer;
            }
        };
        manager.connect(null);
        manager.onStateChanged(LayerState.CONNECTED);

        byte answered = 0;
        for (int i = 0; i < 200; i++) {
            answered = send(manager, true);
        }
        // With a timeout of T, request 200 times out at T; the request sent after this T/2 wait
        // reuses its sequence and times out at 3T/2, so the second T/2 wait makes only the old
        // timeout due.
        shadowOf(Looper.getMainLooper()).idleFor(TransmissionLayerManagerBase.ANSWER_TIMEOUT_MS / 2, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 254; i++) {
            send(manager, true);
        }
        results.clear();
        // This is the 455th request overall: 255 sends after the 200th bring the counter back to
        // the 200th request's sequence.
        assertEquals(answered, send(manager, false));
        shadowOf(Looper.getMainLooper()).idleFor(TransmissionLayerManagerBase.ANSWER_TIMEOUT_MS / 2, TimeUnit.MILLISECONDS);

        // No error entry means the old timer, now due, did not fail the pending request that
        // shares its sequence.
        assertEquals(0, results.size());
        manager.onDataReceived(new byte[]{answered, 1, 2, 0});
        assertEquals("[answer]", results.toString());
    }
}

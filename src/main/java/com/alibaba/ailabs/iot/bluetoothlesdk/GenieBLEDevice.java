/*
 * Drives one Bluetooth device through a GattLayerManager created on its first connect. In safety
 * mode, a GATT connection is followed by a 16-byte random challenge, and a successful answer marks
 * the link AUTH_SUCCESSFUL. Control messages, the version query and the inner OTA plugin all go
 * through that manager's sendRequest; sendMessage and the plugin accept only an AUTH_SUCCESSFUL
 * link. Firmware is downloaded on a background thread into a file named after the address and
 * version, and that path can then be passed to realStartFeiyanOta. Link state changes also keep
 * the device in GenieBLEDeviceManager's cache: it is added at connect and removed on DISCONNECTED.
 */
package com.alibaba.ailabs.iot.bluetoothlesdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.channel.LayerState;
import com.alibaba.ailabs.iot.aisbase.channel.TransmissionLayer;
import com.alibaba.ailabs.iot.aisbase.channel.TransmissionLayerManagerBase;
import com.alibaba.ailabs.iot.aisbase.plugin.ota.IOTAPlugin;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import datasource.NetworkCallback;
import datasource.implemention.data.DeviceVersionInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A voice-assistant Bluetooth device: connected over GATT (GattLayerManager) and authenticated
 * with a random challenge it must answer; then it takes control messages, tells its firmware
 * version and takes a new firmware (downloaded from the OTA url the cloud gives).
 */
public class GenieBLEDevice extends BluetoothDeviceWrapper {
    private static final String TAG = "GenieBLEDevice";

    /**
     * The command values overlap because each travels with its message type (AUTH, QUERY or OTA)
     * in the frame header.
     */
    public static final byte COMMAND_AUTH_CHALLENGE = 0x01;
    public static final byte COMMAND_QUERY_VERSION = 0x01;
    public static final byte COMMAND_OTA_START = 0x01;
    public static final byte COMMAND_OTA_DATA = 0x02;
    public static final byte COMMAND_OTA_END = 0x03;

    /**
     * Firmware bytes per OTA_DATA frame; each frame also carries a 4-byte offset before them.
     */
    public static final int OTA_CHUNK_SIZE = 128;
    /**
     * These codes, -20 to -23, stay apart from the manager's -1..-4 and from device statuses
     * 1..255.
     */
    public static final int ERROR_AUTH = -20;
    public static final int ERROR_DOWNLOAD = -21;
    public static final int ERROR_FIRMWARE_FILE = -22;
    public static final int ERROR_OTA_STOPPED = -23;

    private GattLayerManager mLayerManager;
    private IGenieBLEDeviceCallback mCallback;
    /** Secure mode: a connection is handed on only once the device has passed the challenge. */
    private boolean mSafetyMode = true;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One plugin per device, so stopOTA reaches the update that is running.
     */
    private final BLEOTAPlugin mOtaPlugin = new BLEOTAPlugin();
    /**
     * Set by stopOTA and read by the download thread after each read; volatile so that thread sees
     * the change.
     */
    private volatile boolean mDownloadStopped;

    public GenieBLEDevice(BluetoothDevice bluetoothDevice) {
        super(bluetoothDevice);
    }

    public void setGenieBLEDeviceCallback(IGenieBLEDeviceCallback callback) {
        this.mCallback = callback;
    }

    public LayerState getConnectionState() {
        return mLayerManager == null ? LayerState.DISCONNECTED : mLayerManager.getState();
    }

    /**
     * Connects and authenticates the device; the listener gets the device once it is
     * authenticated (LayerState.AUTH_SUCCESSFUL).
     */
    public void setIsSafetyMode(boolean safetyMode) {
        // With false, connect hands on the device as soon as GATT connects and sends no challenge;
        // the link then stays CONNECTED, not AUTH_SUCCESSFUL.
        mSafetyMode = safetyMode;
    }

    public GenieBLEDevice connect(Context context, final IActionListener<BluetoothDevice> listener) {
        // An already authenticated device succeeds at once and the link is left alone.
        if (getConnectionState() == LayerState.AUTH_SUCCESSFUL) {
            listener.onSuccess(getBluetoothDevice());
            return this;
        }
        // The manager and its callback are created once and kept across reconnects.
        if (mLayerManager == null) {
            mLayerManager = new GattLayerManager(context, this, TransmissionLayer.GATT);
            mLayerManager.setCallback(new TransmissionLayerManagerBase.Callback() {
                @Override
                public void onStateChanged(LayerState state) {
                    onLinkStateChanged(state);
                }

                @Override
                public void onDeviceReport(byte type, byte command, byte[] payload) {
                    Log.d(TAG, "device report type=" + type + " command=" + command + " " + new String(payload, StandardCharsets.UTF_8));
                }
            });
        }
        // Cached before the attempt, so an address lookup finds this object while it connects;
        // onLinkStateChanged removes it on DISCONNECTED.
        GenieBLEDeviceManager.cacheDevice(this);
        mLayerManager.connect(new IActionListener<BluetoothDevice>() {
            @Override
            public void onSuccess(final BluetoothDevice device) {
                // In safety mode a GATT connection alone is not success: the listener waits for
                // the challenge's answer.
                if (mSafetyMode) {
                    authenticate(device, listener);
                } else {
                    listener.onSuccess(device);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onFailure(errorCode, errorMessage);
            }
        });
        return this;
    }

    private void authenticate(final BluetoothDevice device, final IActionListener<BluetoothDevice> listener) {
        // A fresh random challenge for each attempt. Any success answer is accepted, and its
        // payload isn't read here.
        byte[] challenge = new byte[16];
        new SecureRandom().nextBytes(challenge);
        mLayerManager.sendRequest(ControlMessage.Type.AUTH.getCode(), COMMAND_AUTH_CHALLENGE, challenge, new IActionListener<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                // AUTH_SUCCESSFUL is set before the listener runs, so messages sent from inside
                // the listener pass sendMessage's state check.
                mLayerManager.setAuthenticated(true);
                listener.onSuccess(device);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Timeouts and disconnects also arrive here, so each of them leaves the state
                // AUTH_FAILED, drops the link and reports ERROR_AUTH with the manager's message.
                mLayerManager.setAuthenticated(false);
                mLayerManager.disconnect();
                listener.onFailure(ERROR_AUTH, "authentication refused: " + errorMessage);
            }
        });
    }

    private void onLinkStateChanged(LayerState state) {
        // The cache entry is dropped even when no callback is set.
        if (state == LayerState.DISCONNECTED) {
            GenieBLEDeviceManager.uncacheDevice(this);
        }
        // Read once, so all calls below go to the same callback.
        IGenieBLEDeviceCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        callback.onChannelStateChanged(state);
        // Online becomes true only at AUTH_SUCCESSFUL and false only at DISCONNECTED; other states
        // reach only onChannelStateChanged.
        if (state == LayerState.AUTH_SUCCESSFUL) {
            callback.onlineStateChanged(true);
        } else if (state == LayerState.DISCONNECTED) {
            callback.onlineStateChanged(false);
        }
    }

    public void disconnectBLEDevice() {
        if (mLayerManager != null) {
            mLayerManager.disconnect();
        }
    }

    /** Sends the message; its callback gets the device's answer (bytes) or its error. */
    @SuppressWarnings("unchecked")
    public void sendMessage(Context context, final ControlMessage message) {
        // A raw-typed listener: its onSuccess receives the answer as byte[]. With a null callback
        // the message is still sent, and its outcome is dropped.
        final IActionListener callback = message.getCallback();
        // Only an AUTH_SUCCESSFUL link is accepted; a link left at CONNECTED gets
        // ERROR_NOT_CONNECTED.
        if (mLayerManager == null || getConnectionState() != LayerState.AUTH_SUCCESSFUL) {
            if (callback != null) {
                callback.onFailure(TransmissionLayerManagerBase.ERROR_NOT_CONNECTED, "device not connected");
            }
            return;
        }
        mLayerManager.sendRequest(message.getType().getCode(), message.getCommand(), message.getPayload(), new IActionListener<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                if (callback != null) {
                    callback.onSuccess(answer);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        });
    }

    /** Asks the device for the version of its firmware. */
    public void getFirmwareVersionV1(final IActionListener<String> listener) {
        // Only the manager's existence is checked here; the manager itself rejects a link that is
        // neither CONNECTED nor AUTH_SUCCESSFUL.
        if (mLayerManager == null) {
            listener.onFailure(TransmissionLayerManagerBase.ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        mLayerManager.sendRequest(ControlMessage.Type.QUERY.getCode(), COMMAND_QUERY_VERSION, null, new IActionListener<byte[]>() {
            @Override
            public void onSuccess(byte[] answer) {
                // The answer's payload is the version, decoded as UTF-8 text.
                listener.onSuccess(new String(answer, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * Downloads the firmware of the model's OTA url into directory (the app's cache when empty)
     * and checks its md5 when the model gives one; the listener is called on the main thread.
     */
    public void startDownloadFeiyanDeviceFirmware(final Context context, final DeviceVersionInfo.DeviceInfoModel model,
                                                  final String directory, final IOTAPlugin.IFirmwareDownloadListener listener) {
        // Reset so that an earlier stopOTA doesn't cancel this download. Each call starts its own
        // thread.
        mDownloadStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, model, directory, listener);
            }
        }, "firmware-download").start();
    }

    private void download(Context context, DeviceVersionInfo.DeviceInfoModel model, String directory,
                          final IOTAPlugin.IFirmwareDownloadListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStart();
            }
        });
        // An empty directory gives <cache>/firmware. The name drops the address's colons:
        // AA:BB:CC:DD:EE:FF with version 1.2 gives AABBCCDDEEFF-1.2.bin. A second download of the
        // same version writes over the same file.
        File folder = TextUtils.isEmpty(directory) ? new File(context.getCacheDir(), "firmware") : new File(directory);
        final File file = new File(folder, getAddress().replace(":", "") + "-" + model.getVersion() + ".bin");
        try {
            // A missing url is raised as an IOException so it takes the same failure path as the
            // others.
            if (TextUtils.isEmpty(model.getOtaUrl())) {
                throw new IOException("no OTA url");
            }
            folder.mkdirs();
            Request request = new Request.Builder().url(model.getOtaUrl()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download answered " + response.code());
                }
                // contentLength is -1 when the server gives no length, so total can be -1 in the
                // progress calls.
                final int total = (int) body.contentLength();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    int done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        // The stop flag is checked only after a read returns; an earlier part of
                        // the file stays on disk.
                        if (mDownloadStopped) {
                            throw new IOException("download stopped");
                        }
                        out.write(buffer, 0, read);
                        md5.update(buffer, 0, read);
                        done += read;
                        final int current = done;
                        // One post per read of up to 8192 bytes, carrying the bytes received so
                        // far.
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(total, current);
                            }
                        });
                    }
                }
                // The digest is built from the bytes as they stream in, so the file isn't read
                // back. It is checked only when the model gives an md5, compared
                // case-insensitively with this lowercase hex; a mismatch deletes the file.
                String digest = toHex(md5.digest());
                if (!TextUtils.isEmpty(model.getMd5()) && !model.getMd5().equalsIgnoreCase(digest)) {
                    file.delete();
                    throw new IOException("md5 mismatch");
                }
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(file.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            // Every failure, including a stop or an md5 mismatch, reaches the listener as
            // ERROR_DOWNLOAD with the exception's message.
            Log.w(TAG, "firmware download failed", e);
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(ERROR_DOWNLOAD, e.getMessage());
                }
            });
        }
    }

    /** Sends the downloaded firmware file to the device. */
    public void realStartFeiyanOta(String firmwareFilePath, DeviceVersionInfo.DeviceInfoModel model, IOTAPlugin.IOTAActionListener listener) {
        // A null model sends an empty version in OTA_START.
        mOtaPlugin.startOTA(firmwareFilePath, model == null ? null : model.getVersion(), listener);
    }

    public void stopOTA() {
        // Stops both the download, at its next read, and the OTA plugin, before its next frame.
        mDownloadStopped = true;
        mOtaPlugin.stopOTA();
    }

    /** Reports the progress of the update to the cloud, through the data source in use. */
    public void reportFeiyanOtaProgress(JSONObject progress) {
        // Goes to the data source the manager holds: the one set by initFeiyanNetwork, or else the
        // default created on first use. Results are only logged.
        GenieBLEDeviceManager.getInstance().getIoTDeviceManager().reportFeiyanOtaProgressNew(progress, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                Log.d(TAG, "OTA progress reported");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.w(TAG, "OTA progress report failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    private void onMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Two lowercase hex digits per byte: bytes 0x0A and 0xFF give "0aff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The update over the link: OTA_START (size, version), then the file in OTA_CHUNK_SIZE pieces
     * (OTA_DATA: offset, bytes), each answered by the device, then OTA_END with the file's md5;
     * the device answers it with the version it now runs.
     */
    private class BLEOTAPlugin implements IOTAPlugin {
        /**
         * Checked only in send, before OTA_START and each OTA_DATA. A request already sent still
         * completes, and the next step then fails with ERROR_OTA_STOPPED.
         */
        private volatile boolean stopped;

        @Override
        public void startOTA(String firmwareFilePath, String version, final IOTAActionListener listener) {
            stopped = false;
            final byte[] firmware;
            try {
                // The whole file is read into memory before anything is sent.
                firmware = readFile(firmwareFilePath);
            } catch (IOException e) {
                listener.onStateChanged(OTAState.FAILED);
                listener.onFailed(ERROR_FIRMWARE_FILE, "firmware file unreadable: " + e.getMessage());
                return;
            }
            // Checked after the file is read, so an unreadable file is reported first even when
            // the device is offline.
            if (mLayerManager == null || getConnectionState() != LayerState.AUTH_SUCCESSFUL) {
                listener.onStateChanged(OTAState.FAILED);
                listener.onFailed(TransmissionLayerManagerBase.ERROR_NOT_CONNECTED, "device not connected");
                return;
            }
            listener.onStateChanged(OTAState.PREPARING);
            byte[] versionBytes = (version == null ? "" : version).getBytes(StandardCharsets.UTF_8);
            // OTA_START payload: the firmware length as 4 big-endian bytes, then the UTF-8
            // version. For 1000 bytes and "1.2" this gives 00 00 03 E8 31 2E 32.
            byte[] start = ByteBuffer.allocate(4 + versionBytes.length).putInt(firmware.length).put(versionBytes).array();
            // Chunks start only once the device accepts OTA_START.
            send(COMMAND_OTA_START, start, listener, new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(OTAState.TRANSFERRING);
                    sendChunk(firmware, 0, listener);
                }
            });
        }

        /**
         * Each chunk is sent from the previous one's answer callback, so only one OTA request is
         * waiting at a time.
         */
        private void sendChunk(final byte[] firmware, final int offset, final IOTAActionListener listener) {
            // Past the end, OTA_END carries the firmware's md5 as 32 hex characters in UTF-8. It
            // is sent directly rather than through send, so the stop flag isn't checked for it.
            if (offset >= firmware.length) {
                listener.onStateChanged(OTAState.VERIFYING);
                byte[] digest;
                try {
                    digest = toHex(MessageDigest.getInstance("MD5").digest(firmware)).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    listener.onFailed(ERROR_FIRMWARE_FILE, e.getMessage());
                    return;
                }
                mLayerManager.sendRequest(ControlMessage.Type.OTA.getCode(), COMMAND_OTA_END, digest, new IActionListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] newVersion) {
                        listener.onStateChanged(OTAState.FINISHED);
                        listener.onSuccess(new String(newVersion, StandardCharsets.UTF_8));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        listener.onStateChanged(OTAState.FAILED);
                        listener.onFailed(errorCode, errorMessage);
                    }
                });
                return;
            }
            // For 300 bytes, chunks start at offsets 0, 128 and 256 and hold 128, 128 and 44
            // bytes; progress reports 128, 256 and 300.
            final int end = Math.min(firmware.length, offset + OTA_CHUNK_SIZE);
            // OTA_DATA payload: the offset as 4 big-endian bytes, then the chunk's bytes.
            byte[] chunk = ByteBuffer.allocate(4 + end - offset).putInt(offset)
                    .put(Arrays.copyOfRange(firmware, offset, end)).array();
            send(COMMAND_OTA_DATA, chunk, listener, new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(firmware.length, end);
                    sendChunk(firmware, end, listener);
                }
            });
        }

        /**
         * Steps to next only when the device answers with success; any device error, timeout or
         * disconnect ends the update as FAILED with that code.
         */
        private void send(byte command, byte[] payload, final IOTAActionListener listener, final Runnable next) {
            if (stopped) {
                listener.onStateChanged(OTAState.FAILED);
                listener.onFailed(ERROR_OTA_STOPPED, "OTA stopped");
                return;
            }
            mLayerManager.sendRequest(ControlMessage.Type.OTA.getCode(), command, payload, new IActionListener<byte[]>() {
                @Override
                public void onSuccess(byte[] answer) {
                    next.run();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    listener.onStateChanged(OTAState.FAILED);
                    listener.onFailed(errorCode, errorMessage);
                }
            });
        }

        @Override
        public void stopOTA() {
            stopped = true;
        }

        private byte[] readFile(String path) throws IOException {
            File file = new File(path);
            // The buffer is sized from the file's length. The loop repeats because a read may
            // return fewer bytes, and a stream that ends early throws.
            byte[] content = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int done = 0;
                while (done < content.length) {
                    int read = in.read(content, done, content.length - done);
                    if (read < 0) {
                        throw new IOException("file shorter than its length");
                    }
                    done += read;
                }
            }
            return content;
        }
    }
}

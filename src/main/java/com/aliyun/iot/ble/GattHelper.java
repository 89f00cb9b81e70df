/*
 * Wraps Android BluetoothGatt calls with null checks and logging, and tracks how many gatt
 * instances are open. close, disconnect and discoverServices run on the main thread, and are
 * posted through a main-looper Handler when called from any other thread. The other calls run
 * directly and return the platform's boolean, or false when gatt is null. Failures are logged as
 * warnings, and successes are logged only when DEBUG_GATT is set. Open gatts are kept as string
 * keys in the static list mGatts: incGattCount adds a key, doClose removes one, and warnIfExceed
 * logs the count after each change.
 */
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattHelper {
    public static final String TAG = GattHelper.class.getSimpleName();

    public static final boolean DO_GATT_OPERATION_IN_UI_THREAD = true;

    /**
     * Adds the gatt's key to the shared list, so call it once per gatt that doClose will later
     * close. Adding the same gatt twice keeps two entries, and one close removes only one of them.
     */
    public void incGattCount(BluetoothGatt gatt) {
        mGatts.add(featureValue(gatt));
        warnIfExceed();
    }

    public static void close(final BluetoothGatt gatt) {
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "try close gatt:" + gatt);
        }

        // On the main thread the close happens at once. On any other thread it is only queued and
        // runs after this method has returned, so the caller cannot assume the gatt is closed yet.
        if (Util.isMainThread()) {
            doClose(gatt);
            return;
        }

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                doClose(gatt);
            }
        });
    }

    public static void disconnect(final BluetoothGatt gatt) {
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "try disconnect gatt:" + gatt);
        }

        // Follows the same thread rule as close: off the main thread the disconnect is only
        // queued.
        if (Util.isMainThread()) {
            doDisconnect(gatt);
            return;
        }

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                doDisconnect(gatt);
            }
        });
    }

    public static boolean discoverServices(final BluetoothGatt gatt) {
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "try discoverServices gatt:" + gatt);
        }

        // On the main thread the result is that of doDiscoverServices. Posted calls have not run
        // yet when this returns, so they give true and a failure is only logged.
        if (Util.isMainThread()) {
            return doDiscoverServices(gatt);
        }

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                doDiscoverServices(gatt);
            }
        });
        return true;
    }

    /**
     * Returns null both when gatt is null and when the device has no service with this uuid, so
     * callers cannot tell the two cases apart.
     */
    public static BluetoothGattService getService(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = null;
        if (gatt != null) {
            service = gatt.getService(uuid);
        }
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "getService. uuid:" + BtUuid.toShortUuid(uuid) + " service:" + service);
        }

        return service;
    }

    /**
     * Returns null only when gatt is null. Otherwise it returns the platform's list, which may be
     * empty before service discovery has completed.
     */
    public static List<BluetoothGattService> getServices(BluetoothGatt gatt) {
        List<BluetoothGattService> list = null;
        if (gatt != null) {
            list = gatt.getServices();
        }
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "getServices. services:" + list);
        }

        return list;
    }

    /**
     * True only means the read was started; the value arrives later through the read callback.
     */
    public static boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.readCharacteristic(chara);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]readCharacteristic. uuid:" + BtUuid.toShortUuid(chara.getUuid());
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }

    /**
     * Requires API 21. A false return covers both a null gatt and a request the stack refused.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestConnectionPriority(BluetoothGatt gatt, int connectionPriority) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.requestConnectionPriority(connectionPriority);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]requestConnectionPriority. connectionPriority:" + Util.toConnectionPriority(connectionPriority);
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }

    /**
     * True means the request was sent. The negotiated MTU is reported later through onMtuChanged
     * and may differ from mtu.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestMtu(BluetoothGatt gatt, int mtu) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.requestMtu(mtu);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]requestMtu mtu:" + mtu;
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }

    /**
     * Only switches local delivery of notifications on or off. To make the peripheral send them,
     * its client configuration descriptor normally also has to be written through writeDescriptor.
     */
    public static boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean enable) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.setCharacteristicNotification(chara, enable);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]setCharacteristicNotification uuid:" + BtUuid.toShortUuid(chara.getUuid())
                    + " enable:" + enable;
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }

    /**
     * Sends the value already stored in chara, so that value must be set before this call.
     */
    public static boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.writeCharacteristic(chara);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]writeCharacteristic. uuid:" + BtUuid.toShortUuid(chara.getUuid())
                    + " data:" + Util.toHexString(chara.getValue(), 4);
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        // With DEBUG_SENT_RCVD set, the whole value is logged under the GattCallbackDispatcher
        // tag, whether or not the write was accepted.
        if (Config.DEBUG_SENT_RCVD) {
            Log.d("GattCallbackDispatcher", "C--->-P:" + Util.toHexString(chara.getValue())
                    + " uuid:" + BtUuid.toShortUuid(chara.getUuid()));
        }
        return isSuccess;
    }

    public static boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.writeDescriptor(descriptor);
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]writeDescriptor uuid:" + BtUuid.toShortUuid(descriptor.getUuid())
                    + " data: " + Util.toHexString(descriptor.getValue(), 4);
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }

    /**
     * Removes the tracking entry whether or not gatt was null, then reports the new count.
     * List.remove drops only the first matching entry.
     */
    public static void doClose(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.close();
        }
        mGatts.remove(featureValue(gatt));
        warnIfExceed();

        if (Config.DEBUG_GATT) {
            Log.d(TAG, "close gatt: " + gatt + "  gatt: " + gatt);
        }
    }

    public static void doDisconnect(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.disconnect();
        }
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "disconnect gatt: " + gatt + "  gatt: " + gatt);
        }
    }

    /**
     * Only starts discovery; the services are available after the discovery callback, not when
     * this returns true.
     */
    public static boolean doDiscoverServices(BluetoothGatt gatt) {
        boolean isSuccess = false;
        if (gatt != null) {
            isSuccess = gatt.discoverServices();
        }
        if (!isSuccess || Config.DEBUG_GATT) {
            String tag = "[" + isSuccess + "]discoverServices ";
            if (isSuccess) {
                Log.d(TAG, tag);
            } else {
                Log.w(TAG, tag);
            }
        }

        return isSuccess;
    }


    /**
     * The key stored in mGatts is the gatt's toString, or "null" for a null gatt. incGattCount and
     * doClose therefore match up only when given the same instance.
     */
    public static String featureValue(BluetoothGatt gatt) {
        return gatt == null ? "null" : gatt.toString();
    }

    /**
     * A static list of tracked gatt keys in insertion order, used only for the count and the
     * warning listing.
     */
    public static List<String> mGatts = new ArrayList<>();
    public static int GATT_WARN_COUNT = 1;

    /**
     * With GATT_WARN_COUNT at 1, two tracked entries give remain 2 > 1, so the warning lists "[0]
     * ..." and "[1] ...". A single entry only logs the total. Any exception raised while building
     * the message is printed and swallowed, so the tracking never breaks a close.
     */
    public static void warnIfExceed() {
        try {
            int remain = mGatts.size();

            Log.d(TAG, "total gatt count:" + remain);

            if (remain > GATT_WARN_COUNT) {
                String tag = "may be too many gatt instances[" + remain + "]. remember to close it.";
                for (int i = 0; i < remain; i++) {
                    tag += "\n[" + i + "] " + mGatts.get(i);
                }

                Log.w(TAG, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

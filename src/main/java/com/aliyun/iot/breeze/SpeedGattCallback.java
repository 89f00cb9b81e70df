/*
 * Measures GATT write throughput: each completed characteristic write is recorded with its time
 * and byte count, newest first. Once start is called, run executes every second on
 * Breeze.WORK_HANDLER, turns the records into bytes-per-second rates over several time windows,
 * logs them, prunes old records and reschedules itself. The write callback and run both lock on
 * this object, so recording and measuring never interleave.
 */
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.aliyun.iot.ble.NoopBluetoothGattCallback;
import com.aliyun.iot.ble.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeedGattCallback extends NoopBluetoothGattCallback implements Runnable{

    public static final String TAG = SpeedGattCallback.class.getSimpleName();

    public List<DataInfo> mData = new ArrayList< DataInfo>();
    /**
     * Window bounds in milliseconds; each entry after the first defines a window of mDuration[i] -
     * mDuration[0], giving one rate per entry.
     */
    public long[]         mDuration;



    public SpeedGattCallback(long[] duration){
        mDuration = duration;
    }

    public static class DataInfo{
        public long time;
        public int  dataLength;

        public DataInfo(long t, int l){
            time = t;
            dataLength = l;
        }
    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        synchronized (this) {
            DataInfo d = new DataInfo(System.currentTimeMillis(), characteristic.getValue().length);
            // Inserted at the head so the list stays newest first, which run's scan from index 0
            // relies on.
            mData.add(0, d);
        }

    }

    @Override
    public void run() {
        synchronized (this) {
            long now = System.currentTimeMillis();

            float[] speed = new float[mDuration.length - 1];
            int size = mData.size();
            int indexEnd = 0;

            long deltaMin = Long.MAX_VALUE;
            long end      = 0;

            // bytes accumulate over the growing duration windows
            int dataLen = 0;

            for (int i = 1; i < mDuration.length; i++) {
                long d = mDuration[i] - mDuration[0];
                // indexEnd and dataLen are not reset between windows, so each window resumes where
                // the previous stopped and counts bytes cumulatively; this suits windows that
                // grow.
                for (; indexEnd < size; indexEnd++) {
                    DataInfo dd = mData.get(indexEnd);
                    if (indexEnd == 0) {
                        end = dd.time;
                    }

                    // Updated before the window check, so the first record outside the window
                    // still sets the oldest time.
                    if( deltaMin > dd.time) {
                        deltaMin = dd.time;
                    }

                    if (now - dd.time > d) {
                        break;
                    }

                    dataLen += dd.dataLength;
                }

                long delta = Math.abs(end - deltaMin);
                delta = Math.min(d, delta);

                try {
                    // Bytes per millisecond times 1000; e.g. 200 bytes over 500 ms gives 400 bytes
                    // per second.
                    speed[i - 1] = delta == 0 ? 0 : 1000*((float) dataLen / (delta));
                } catch (Exception e) {
                    speed[i - 1] = 0;
                }
            }
            // Keeps entries 0 through indexEnd, including the first one past the last window; e.g.
            // size 10 with indexEnd 6 removes three.
            if (indexEnd < size - 1) {
                for (int i = 0; i < size - 1 - indexEnd; i++) {
                    mData.remove(indexEnd);
                }
            }

            String s = "";
            for (int i = 0; i < speed.length; i++) {
                s += "/" + String.format("%1$.2f", speed[i]);
            }
            s = s.replaceFirst("/", "");
            Log.d(TAG, "speed:" + s);

            // Reschedules itself, so measuring repeats until stop removes the pending callback.
            start();
        }

    }

    public void start(){
        Breeze.WORK_HANDLER.postDelayed(this, 1000);
    }

    public void stop(){
        Breeze.WORK_HANDLER.removeCallbacks(this);
    }
}

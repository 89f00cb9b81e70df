/*
 * Keeps the timestamps of the most recent scans, at most five, and logs a warning when five scans
 * fall within thirty seconds. Below Android N it records nothing.
 */
package com.aliyun.iot.breeze;

import android.os.Build;

import com.aliyun.iot.ble.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScanThrottler {

    public static final   long              TIMEOUT = 30 * 1000;
    public static final   int               MAX_COUNT = 5;
    public static final   String            TAG = "ScanThrottler";
    /**
     * Oldest first, newest last; startScan drops the head before appending once MAX_COUNT is
     * reached.
     */
    public static         List<Long>        sScan = new ArrayList<>();

    public static  void startScan() {
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                return;
            }

            if(sScan.size() >= MAX_COUNT) {
                sScan.remove(0);
            }
            sScan.add(System.currentTimeMillis());

            if(sScan.size() > MAX_COUNT){
                Log.w(TAG, "invalid scan count:" + sScan.size());
            }

            // Span from the oldest kept scan to the newest; e.g. scans at 0, 5, 10, 20 and 28
            // seconds give 28000 ms, within TIMEOUT, so the warning fires.
            long delta = sScan.get(sScan.size() - 1) - sScan.get(0);
            if(sScan.size() == MAX_COUNT && delta <= TIMEOUT) {

                Log.w(TAG, "scan too many frequently. scan:" + sScan.size() + " in " + delta + "ms");

            }
        } catch (Exception e) {

        }
    }

}

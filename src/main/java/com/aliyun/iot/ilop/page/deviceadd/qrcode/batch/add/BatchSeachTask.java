/*
 * Runs one batch device discovery at a time through the shared LocalDeviceMgr and reports progress
 * to a single BatchSeachListener on the UI thread. startBatchDiscovery starts a one-second Timer,
 * stores the params and listener, and registers an IDiscovery callback. Cloud-enrollee results
 * replace foundDeviceList and fire onDeviceFound. The timer ends a search after 10 ticks if
 * nothing was found, or after 20 ticks in any case, by calling stopBatchDiscovery and then
 * seachEnd. Failures with subcode 9200 or 9201 restart the search after 3 seconds, up to three
 * times, before onBatchSeachFail is sent. All state lives in one lazily created instance, so every
 * caller sees the same list, flags and listener.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LKDeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscovery;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.ilop.ILog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 批量添加
 */
public class BatchSeachTask {
    public static final String TAG = "provision-BatchSeachTask";
    /**
     * Set on each fresh start and read by stopBatchDiscovery for productKey and deviceName, so it
     * is non-null whenever isSeaching is true; cleanData nulls it only after stopping.
     */
    public BatchDiscoveryParams discoveryParams;

    /**
     * Fires once per second on the Timer's own thread, and each tick only posts work to the UI
     * thread. It is replaced on every fresh start and cancelled by stopBatchDiscovery or
     * cleanData.
     */
    public Timer timer;

    public static BatchSeachTask batchSeachTask;

    /**
     * Holds the list reference that the last cloud-enrollee callback delivered, assigned as is; it
     * stays null until the first such callback.
     */
    public List<DeviceInfo> foundDeviceList;

    /**
     * Chooses the branch in startBatchDiscovery and gates stopBatchDiscovery; it is true from a
     * fresh start until reset runs.
     */
    public boolean isSeaching = false;
    public BatchSeachListener batchSeachListener;

    //超时时间
    public static final long SEACH_MAXT_IME = 20;
    //10s没有发现设备停止搜索
    public static final int SEACH_DEVICE_TIME = 10;
    //重试次数
    public int retryCount = 0;

    /**
     * Wall-clock milliseconds of the last fresh start; retries set it again because they also go
     * through the fresh-start branch.
     */
    public long starSeachTime;
    /**
     * Timer ticks since the last fresh start, roughly one per second; it is compared with
     * SEACH_DEVICE_TIME and SEACH_MAXT_IME.
     */
    public int seachUserTime = 0;
    /**
     * Set once any non-empty cloud result arrives. Each fresh start clears it, so the 10-tick early
     * stop applies to every search.
     */
    public boolean isSeachDevice = false;
    /**
     * Creates the instance on the first call; every later call returns that same object, so all
     * fields are shared across callers.
     */
    public static BatchSeachTask getBatchSeachTask() {
        if (batchSeachTask == null) batchSeachTask = new BatchSeachTask();
        return batchSeachTask;
    }
    /**
     * Runs only from stopBatchDiscovery after the timer is cancelled and the SDK search is
     * stopped; clearing isSeaching lets the next startBatchDiscovery take the fresh-start branch.
     */
    private void reset() {
        ILog.d(TAG, "reset");
        timer = null;
        isSeaching = false;
    }
    private void testData() {
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                foundDeviceList = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.deviceName = "test_dn_" + i;
                    deviceInfo.productKey = "a1IdgG7daPo";
                    foundDeviceList.add(deviceInfo);
                }
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (batchSeachListener != null) {
                            batchSeachListener.onDeviceFound();
                        }
                    }
                });
            }
        }, false, 5000);
    }
    /**
     * Full teardown for leaving the flow. It stops a running discovery, cancels the timer and drops
     * params and listener, but it does not clear foundDeviceList.
     */
    public void cleanData(){
        ILog.d(TAG, "cleanData");
        // Must run before discoveryParams is nulled, because stopBatchDiscovery reads its
        // productKey and deviceName.
        stopBatchDiscovery();
        discoveryParams = null;
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        isSeaching = false;
        batchSeachListener = null;
        // A retry still waiting on its delay sees null params and does nothing; the zeroed count
        // gives the next flow all three retries again.
        retryCount = 0;
    }
    public BatchDiscoveryParams getDiscoveryParams() {
        return discoveryParams;
    }

    public List<DeviceInfo> getFoundDeviceList() {
        return foundDeviceList;
    }

    public long getStarSeachTime() {
        return starSeachTime;
    }

    public boolean isSeaching() {
        return isSeaching;
    }
    /**
     * The listener is read when the posted runnable runs, so one cleared by cleanData in between
     * receives nothing.
     */
    public void seachEnd(){
        ALog.d(TAG,"seachEnd");

        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (batchSeachListener != null){
                    batchSeachListener.onDeviceSeachEnd();
                }
            }
        });
    }

    public void setBatchSeachListener(BatchSeachListener batchSeachListener) {
        this.batchSeachListener = batchSeachListener;
    }

    /**
     * Three cases: when idle, a new search starts; when searching with the same productKey, only
     * the listener is swapped; when searching with a different productKey, the old search stops
     * and a new one starts. If params are null while searching, the call does nothing.
     */
    public void startBatchDiscovery(Context context, BatchDiscoveryParams discoveryParams1, BatchSeachListener batchSeachListener1) {
        if (!isSeaching) {
            isSeaching = true;
            starSeachTime = new Date().getTime();
            // Empties the previous results so the new search starts from no devices.
            if (foundDeviceList != null && foundDeviceList.size() > 0){
                foundDeviceList.clear();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Example: with nothing found, tick 10 stops the search; if devices arrive at tick 4,
            // the ticks run on until 20.
            timer = new Timer();
            seachUserTime = 0;
            isSeachDevice = false;
            // First tick comes after 1000 ms and then one every 1000 ms; the counting and the stop
            // both run on the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seachUserTime++;
                            // The early stop fires only on exactly the tenth tick; after that, a
                            // late first result makes no difference and only the 20-tick limit
                            // remains.
                            if (seachUserTime == SEACH_DEVICE_TIME && !isSeachDevice){
                                ILog.d(TAG,"seach_time_out "+SEACH_DEVICE_TIME+"s isSeachDevice=false ");
                                stopBatchDiscovery();
                                seachEnd();
                                return;
                            }

                            if (seachUserTime >= SEACH_MAXT_IME) {
                                ILog.d(TAG,"seach_time_out "+SEACH_MAXT_IME+"s");
                                //超过搜索时间 停止搜索
                                stopBatchDiscovery();
                                seachEnd();
                            }
                        }
                    });

                }
            }, 1000, 1000);

            // The retry and stop paths read these fields rather than the arguments, so they must
            // be set before the SDK call below.
            batchSeachListener = batchSeachListener1;
            discoveryParams = discoveryParams1;
            ILog.d(TAG, "mian batch device discoveryParams:" + discoveryParams.toString());
            LocalDeviceMgr.getInstance().startBatchDiscovery(context, discoveryParams, new IDiscovery() {
                @Override
                public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> deviceInfoList) {
                    // Only cloud-enrollee results are used, and each one replaces the whole list
                    // instead of adding to it; other discovery types are ignored.
                    if (discoveryType == DiscoveryType.CLOUD_ENROLLEE_DEVICE) {
                        foundDeviceList = deviceInfoList;
                        // Once set, the 10-tick early stop is skipped for the rest of this search.
                        if (foundDeviceList != null && foundDeviceList.size() > 0 && !isSeachDevice){
                            isSeachDevice = true;
                        }
                        //批量添加，回调均为cloud
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (batchSeachListener != null) {
                                    batchSeachListener.onDeviceFound();
                                }
                            }
                        });

                    }

                }

                @Override
                public void onFail(DCErrorCode dcErrorCode) {
                    ILog.d(TAG, "LocalDeviceMgr seach onFail :" + dcErrorCode);
                    // Stopping first clears isSeaching, so the delayed restart takes the
                    // fresh-start branch instead of the listener-swap branch.
                    stopBatchDiscovery();

                    // Example: three failures with subcode 9200 raise retryCount to 1, 2 and 3;
                    // the fourth goes to the else branch, resets the count to 0 and reports
                    // onBatchSeachFail. Any other subcode, or a null code, reports failure at
                    // once. A successful start does not reset the count.
                    if (dcErrorCode != null && ("9201".equals(dcErrorCode.subcode) || "9200".equals(dcErrorCode.subcode)) && retryCount < 3) {
                        ILog.d(TAG, "retry:" + retryCount);
                        retryCount++;
                        // Waits 3000 ms off the UI thread, then restarts on the UI thread with the
                        // original params and whichever listener is current at that moment.
                        ThreadTools.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                ThreadTools.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // cleanData during the delay drops the params; no restart then.
                                        if (discoveryParams == null) {
                                            return;
                                        }
                                        ILog.d(TAG, "retry->startBatchDiscovery");
                                        startBatchDiscovery(context, discoveryParams1, batchSeachListener);
                                    }
                                });
                            }
                        }, false, 3000);

                    } else {
                        ILog.d(TAG, "retry->0");
                        retryCount = 0;
                        // 重试都失败，通知搜索失败
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (batchSeachListener != null) {
                                    batchSeachListener.onBatchSeachFail();
                                }
                            }
                        });

                    }
                }
            });
        } else {
            //正在发现，如果productkey相同，则替换成新的listener
            if (discoveryParams != null && discoveryParams.productKey.equals(discoveryParams1.productKey)) {
                // The running search and timer carry on unchanged; only the listener changes, so
                // later results go to the newest caller.
                batchSeachListener = batchSeachListener1;
            } else if (discoveryParams != null) {
                //如果productkey不相同，则先停止之前的，在启动新的
                stopBatchDiscovery();
                // stopBatchDiscovery has just cleared isSeaching, so this recursive call takes the
                // fresh-start branch.
                startBatchDiscovery(context, discoveryParams1, batchSeachListener1);
            }
        }
    }

    //释放资源
    public void stopBatchDiscovery() {
        // When idle, it only logs, so repeated stops from the timer, onFail and cleanData have no
        // further effect.
        if (isSeaching) {
            ALog.d(TAG, "stopBatchDiscovery");
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            // Stops the SDK search using the productKey and deviceName of the current params.
            LocalDeviceMgr.getInstance().stopBatchDiscovery(discoveryParams.productKey, discoveryParams.deviceName);
            reset();
        } else {
            ALog.d(TAG, "stopBatchDiscovery -> isSeaching=flase");
        }
    }
}

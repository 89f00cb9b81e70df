/*
 * Simulates batch and single device binding for testing: callbacks fire from timer tasks after
 * random delays with random outcomes, and mock builds sample device records. One Timer is shared
 * by all scheduled work. stopAllBind cancels it and sets it to null, and each start method
 * recreates it when it is null. In a batch run every device fails, while single and token binds
 * succeed or fail at random.
 */
package com.aliyun.iot.ilop.module.batch;

import com.aliyun.iot.component.batch.ComboBatchCallBack;
import com.aliyun.iot.component.batch.ComboBatchContract;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MockComboBatchBind implements ComboBatchContract {
    /**
     * Shared by every scheduled task. Once stopAllBind cancels it, any callbacks still scheduled
     * never fire.
     */
    public Timer timer = new Timer();

    public List<DeviceFindData> findDataList = new ArrayList<>();
    /**
     * Replaced by the counter of the latest batch, so it reflects only the most recent
     * startComboBatchBind call.
     */
    public AtomicInteger notFinishedCount = new AtomicInteger();
    /**
     * Device names "no.0", "no.1" and so on are unique. The other fields are random and can
     * repeat.
     */
    public static ArrayList<DeviceFindData> mock(int count) {
        ArrayList<DeviceFindData> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DeviceFindData findData = new DeviceFindData();
            findData.setDeviceName("no."+i);
            findData.setProductName(randomString(7));
            findData.setProductId(randomString(6));
            findData.setProductKey(randomString(7));
            findData.setMac(randomString(8));
            findData.setIotId(randomString(9));
            list.add(findData);
        }
        return list;
    }

    /**
     * The loop counts chars, so the result is exactly size chars long. nextFloat lies in [0, 1),
     * so the truncated product is always a valid index into source.
     */
    public static String randomString(int size) {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        String source = "ABCDEFGHIJ\uD83D\uDE18\uD83D\uDE19\uD83D\uDE1C\uD83D\uDE1D\uD83E\uDD11\uD83E\uDD13\uD83D\uDE0E\uD83E\uDD17KLMNOPQRSTUVWXYZ\uD83D\uDE09\uD83D\uDE0A\uD83D\uDE42\uD83D\uDE43\u263A\uFE0F\uD83D\uDE0B\uD83D\uDE0C\uD83D\uDE0D1234567890\uD83D\uDE03\uD83D\uDE01\uD83E\uDD23\uD83D\uDE02\uD83D\uDE04\uD83D\uDE05\uD83D\uDE06\uD83D\uDE07";
        while (builder.length() < size) {
            float v = random.nextFloat() * source.length();
            char c = source.charAt((int) v);
            builder.append(c);
        }
        return builder.toString();
    }


    @Override
    public void startComboBatchBind(List<DeviceFindData> findDataList, final ComboBatchCallBack callBack) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // The input is copied, so later changes by the caller do not affect the run. A null list
        // gives an empty batch whose counter starts at 0, and the first tick then reports
        // completion at once.
        this.findDataList = new ArrayList<>();
        if (findDataList != null) {
            this.findDataList.addAll(findDataList);
        }
        final List<DeviceFindData> batchList = this.findDataList;
        int delayMillisBase = 500;
        // The delay is 0, 500 or 1000 ms, chosen once and used for every failure in this batch.
        final long delayMillis = new Random().nextInt(3) * delayMillisBase;
        final AtomicInteger index = new AtomicInteger(0);
        final AtomicInteger batchNotFinished = new AtomicInteger(batchList.size());
        notFinishedCount = batchNotFinished;
        // Ticks every 1000 ms, starting immediately, and starts at most one device per tick.
        // Example with 3 devices and a 500 ms delay: starts at 0, 1000 and 2000 ms, failures at
        // 500, 1500 and 2500 ms, and the tick at 3000 ms reports completion.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Completion is seen on the first tick after the last failure. Only this task is
                // cancelled, so other tasks on the shared timer still run.
                if (batchNotFinished.get() == 0) {
                    cancel();
                    callBack.comboBatchComplete();
                    return;
                }
                // Every device has started but some failures are still pending, so the tick does
                // nothing.
                if (index.get() == batchList.size()) {
                    return;
                }
                final DeviceFindData item = batchList.get(index.get());
                index.set(index.get() + 1);
                callBack.singleBindStart(item);
                // The counter is decremented only after singleBindFail returns, so completion
                // never comes before the last failure callback.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        callBack.singleBindFail(item, "" + new Random().nextInt(10000), "failed");
                        batchNotFinished.decrementAndGet();
                    }
                }, delayMillis);
            }
        }, 0, 1000);
    }

    @Override
    public void startSingleBind(final DeviceFindData findData, final ComboBatchCallBack callBack) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        int delayMillisBase = 500;
        // The delay is a multiple of 500 ms, from 0 to 2500.
        final long delayMillis = new Random().nextInt(6) * delayMillisBase;
        // singleBindStart runs synchronously on the caller's thread. Only the outcome is deferred.
        callBack.singleBindStart(findData);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (new Random().nextBoolean()) {
                    callBack.singleBindSuccess(findData);
                } else {
                    callBack.singleBindFail(findData, "" + new Random().nextInt(10000), "failed");
                }
            }
        }, delayMillis);
    }

    @Override
    public void stopAllBind() {
        // Cancelling drops all pending tasks, including batch failures not yet fired, so
        // comboBatchComplete is never called for a batch that is stopped.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
    }

    public void userBindByToken(final DeviceFindData deviceFindData, final OnBindListener onBindListener, final long timeoutMillis) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // The delay is 0, 1000 or 2000 ms. On success the listener receives the device's iotId,
        // product key, name and an empty string. On failure it receives two random strings.
        long delay = 1000 * new Random().nextInt(3);
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (new Random().nextBoolean()) {
                    onBindListener.onSuccess(deviceFindData.getIotId(), deviceFindData.getProductKey(), deviceFindData.getDeviceName(), "");
                } else {
                    onBindListener.onFailed(randomString(5), randomString(6));
                }
            }
        }, delay);
    }
}

package com.aliyun.iot.component.find.service;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanCallBack;
import com.aliyun.iot.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app-wide scan for devices nearby, run by one page at a time (home, device list, manual add,
 * nearby devices). The devices it finds are kept (the cache the nearby page reads) and posted as an
 * {@link ILopScanEventMessage} of type 1; the page's callback hears them too. With the timer, a scan that
 * finds nothing in time ends with onDeviceTimeOut; without it, the scan runs until stopped.
 */
public class ILopScanHelper {
    public static final String TAG = "ILopScanHelper";

    private static final ILopScanHelper HELPER = new ILopScanHelper();

    public DeviceFindBusiness business;
    public ScanCallBack scanCallBack;
    /**
     * Who runs the scan now ("home", "discover", ...).
     */
    public String scanFrom;
    /**
     * With true, every found list is posted; with false only lists that hold a device not posted before.
     */
    public boolean isNotifyAll;
    public final List<DeviceFindData> cachFindList = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static ILopScanHelper getHelper() {
        return HELPER;
    }

    public void startLoopScan(ScanCallBack callBack, boolean isNeedTimer) {
        startLoopScan(callBack, isNeedTimer, false, null);
    }

    public synchronized void startLoopScan(ScanCallBack callBack, boolean isNeedTimer, boolean isNotifyAll, String from) {
        stopLoopScan();
        ALog.d(TAG, "startLoopScan from:" + from + " timer:" + isNeedTimer);
        this.scanCallBack = callBack;
        this.isNotifyAll = isNotifyAll;
        this.scanFrom = from;
        final DeviceFindBusiness scan = new DeviceFindBusiness(isNeedTimer);
        scan.setScanCallBack(new ScanCallBack() {
            @Override
            public void onDeviceTimeOut() {
                ScanCallBack current = currentCallBack(scan);
                if (current != null) {
                    current.onDeviceTimeOut();
                }
            }

            @Override
            public void onScanFilterSuccess(List<DeviceFindData> deviceFindDataList) {
                onFound(scan, deviceFindDataList);
            }
        });
        business = scan;
        scan.startDeviceScanTimer(AApplication.getInstance());
    }

    private synchronized ScanCallBack currentCallBack(DeviceFindBusiness scan) {
        return scan == business ? scanCallBack : null;
    }

    public void onFound(DeviceFindBusiness scan, List<DeviceFindData> found) {
        ScanCallBack callBack;
        boolean hasNew = false;
        synchronized (this) {
            if (scan != business) {
                return;
            }
            callBack = scanCallBack;
            for (DeviceFindData data : found) {
                if (!contains(cachFindList, data)) {
                    cachFindList.add(data);
                    hasNew = true;
                }
            }
        }
        if (hasNew || isNotifyAll) {
            EventBus.getDefault().post(new ILopScanEventMessage(ILopScanEventMessage.TYPE_DEVICE_FOUND, new ArrayList<>(found)));
        }
        if (callBack != null) {
            callBack.onScanFilterSuccess(found);
        }
    }

    private static boolean contains(List<DeviceFindData> list, DeviceFindData data) {
        for (DeviceFindData one : list) {
            if (one.dataEquals(data)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isStartLoopScan() {
        return business != null;
    }

    public synchronized void stopLoopScan() {
        if (business != null) {
            business.stopScan(AApplication.getInstance());
            business = null;
        }
        scanCallBack = null;
        scanFrom = null;
    }

    /**
     * A copy of the devices found since the cache was last emptied.
     */
    public synchronized List<DeviceFindData> querCachFindList() {
        return new ArrayList<>(cachFindList);
    }

    public synchronized void cleanCachFindList() {
        cachFindList.clear();
    }

    /**
     * A device that was added leaves the cache.
     */
    public synchronized void removeFindDeviceByMac(String mac) {
        if (mac == null) {
            return;
        }
        Iterator<DeviceFindData> iterator = cachFindList.iterator();
        while (iterator.hasNext()) {
            DeviceFindData data = iterator.next();
            if (mac.equalsIgnoreCase(data.getMac()) || mac.equals(data.getDeviceName())) {
                iterator.remove();
            }
        }
    }
}

/*
 * Keeps one DeviceInfo per iotId in a concurrent map and routes panel requests to that entry's
 * PanelDevice. Operations that need an initialized device (get/set properties, last event, service
 * calls, subscribe-all, local connect start/stop) run at once when isInited is true. Otherwise
 * they are queued as TaskInfo and init is started; init's completion callback calls runCachedTask,
 * which replays the queue in insertion order and clears it. Cache-backed reads (status, TSL,
 * detail info, wifi, net types, alias) call the device directly after at most creating the entry.
 * init, runCachedTask, cacheTask and both unInit methods share the manager's monitor, and device
 * state changes are relayed to the BoneThing held weakly in the entry.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelDeviceLocalInitListener;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 设备实时数据管理， 序列化执行设备数据存取
 *
 */
public class SerializeDeviceMgr implements IPanelDeviceLocalInitListener {
    public static final String TAG = "SerializeDeviceMgr";
    /**
     * Keyed by iotId. Entries are created by init, cacheTask or getStatus; only unInit() removes
     * them, while unInit(String) keeps the entry.
     */
    public ConcurrentHashMap<String, DeviceInfo> mDeviceList;
    public Context mContext;

    public static class DeviceInfo {
        public PanelDevice mDevice;
        /**
         * mIsIniting is true while a PanelDevice.init call is outstanding, and runCachedTask
         * leaves the queue alone while it is set. mIsInited is set true only by a successful init
         * callback.
         */
        public AtomicBoolean mIsIniting = new AtomicBoolean(false);
        public AtomicBoolean mIsInited = new AtomicBoolean(false);
        /**
         * Held weakly so the entry does not keep the BoneThing alive; once it is collected,
         * onDevStateChange drops notifications for this device.
         */
        public WeakReference<BoneThing> mBoneThingRef;

        /**
         * Copy-on-write, so the for-each in runCachedTask walks a snapshot and adds from other
         * threads cannot throw ConcurrentModificationException.
         */
        public CopyOnWriteArrayList<TaskInfo> mTaskList;

        public DeviceInfo(String iotId, BoneThing thing) {
            mDevice = new PanelDevice(iotId);
            mTaskList = new CopyOnWriteArrayList<TaskInfo>();
            mBoneThingRef = new WeakReference<BoneThing>(thing);
        }
    }

    /**
     * One deferred request. mTaskType picks the PanelDevice method in runCachedTask. mTaskParams
     * is read only for SETPROPS and CALLSERVICE, and mEventCallback only for SUBSCRIBEALL.
     */
    public static class TaskInfo {
        public static final int TASK_TYPE_GETPROPS = 1;
        public static final int TASK_TYPE_GETSTAUS = 2;
        public static final int TASK_TYPE_GETLASTEVENT = 3;
        public static final int TASK_TYPE_SETPROPS = 4;
        public static final int TASK_TYPE_CALLSERVICE = 5;
        public static final int TASK_TYPE_SUBSCRIBEALL = 6;
        public static final int TASK_TYPE_GETLOCALCONNECTSTATE = 7;
        public static final int TASK_TYPE_STARTLOCALCONNECT = 8;
        public static final int TASK_TYPE_STOPLOCALCONNECT = 9;

        public int mTaskType;
        public String mTaskParams;
        public IPanelCallback mCallback;
        public IPanelEventCallback mEventCallback;
        public String mIotId;
    }

    public SerializeDeviceMgr(Context context) {
        ALog.d(TAG, "SerializeDeviceMgr constructer");
        mDeviceList = new ConcurrentHashMap<String, DeviceInfo>();
        mContext = context;
    }

    /**
     * With no entry, init runs synchronously and puts a new entry in the map before it returns, so
     * the re-read normally finds it. The cached query then goes to the device even though its init
     * may still be running.
     */
    public void getWifiStatus(final BoneThing boneThing, final String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "getWifiStatus() iotId：" + iotId + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.w(TAG, "getWifiStatus() iotId：" + iotId + " deviceInfo empty");
            init(boneThing, iotId);
            deviceInfo = mDeviceList.get(iotId);
        }
        // Reached only when even init left no entry; the failure is reported to the callback as an
        // AError with code 300 rather than thrown.
        if (deviceInfo == null) {
            ALog.e(TAG, "getWifiStatus() iotId：" + iotId + " deviceInfo empty");
            AError error = new AError();
            error.setCode(300);
            error.setMsg("deviceInfo empty");
            boneCallback.onComplete(false, error);
            return;
        }

        deviceInfo.mDevice.getCachedWifiStatus(boneCallback);
    }

    public void getDeviceNetTypesSupported(final BoneThing boneThing, final String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "getDeviceNetTypesSupported() iotId：" + iotId + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.w(TAG, "getDeviceNetTypesSupported() iotId：" + iotId + " deviceInfo empty");
            init(boneThing, iotId);
            deviceInfo = mDeviceList.get(iotId);
        }
        if (deviceInfo == null) {
            ALog.e(TAG, "getDeviceNetTypesSupported() iotId：" + iotId + " deviceInfo empty");
            AError error = new AError();
            error.setCode(300);
            error.setMsg("deviceInfo empty");
            boneCallback.onComplete(false, error);
            return;
        }

        deviceInfo.mDevice.getDeviceNetTypesSupported(boneCallback);
    }

    public void getTsl(final BoneThing boneThing, final String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "getTsl() iotId：" + iotId + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.w(TAG, "getTsl() iotId：" + iotId + " deviceInfo empty");
            init(boneThing, iotId);
            deviceInfo = mDeviceList.get(iotId);
        }
        if (deviceInfo == null) {
            ALog.e(TAG, "getTsl() iotId：" + iotId + " deviceInfo empty");
            AError error = new AError();
            error.setCode(300);
            error.setMsg("tsl empty");
            boneCallback.onComplete(false, error);
            return;
        }

        deviceInfo.mDevice.getTslByCache(boneCallback);
    }

    /**
     * Unlike the other getters, this neither creates an entry nor starts init. An unknown device
     * is reported as a failure whose payload is DISCONNECTED's value as a String, not an AError.
     */
    public void getLocalConnectionState(String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "getLocalConnectionState() iotId：" + iotId + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.e(TAG, "deviceInfo or mDevice empty");
            if (boneCallback != null) {
                boneCallback.onComplete(false, String.valueOf(TmpEnum.DeviceState.DISCONNECTED.getValue()));
            }
            return;
        }
        deviceInfo.mDevice.getLocalConnectionState(boneCallback);

    }

    public void getDetailInfo(final BoneThing boneThing, final String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "getDetailInfo() iotId：" + iotId + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.w(TAG, "getDetailInfo() iotId：" + iotId + " deviceInfo empty");
            init(boneThing, iotId);
            deviceInfo = mDeviceList.get(iotId);
        }
        if (deviceInfo == null) {
            ALog.e(TAG, "getDetailInfo() iotId：" + iotId + " deviceInfo empty");
            AError error = new AError();
            error.setCode(300);
            error.setMsg("deviceInfo empty");
            boneCallback.onComplete(false, error);
            return;
        }

        deviceInfo.mDevice.getDetailInfoByCache(boneCallback);
    }

    /**
     * Releases the PanelDevice but keeps the entry, its flags and its queue in the map.
     */
    public synchronized void unInit(String iotId) {
        ALog.d(TAG, "uninit iotId:" + iotId);
        DeviceInfo info = mDeviceList.get(iotId);
        if (info == null) {
            return;
        }
        info.mDevice.uninit();
    }

    //无连接，正常初始化，有连接未初始化，会调用init，有连接已初始化，直接返回
    public synchronized void init(final BoneThing boneThing, final String iotId) {
        // Three cases. With no entry, a new one is created and init is started. With an entry that
        // is not yet inited, init starts only if no other init is in flight. With an inited entry,
        // nothing is initialised and any queued tasks are replayed.
        ALog.d(TAG, "init iotId:" + iotId + " boneThing:" + boneThing);
        DeviceInfo info = mDeviceList.get(iotId);
        if (info == null) {
            ALog.d(TAG, "init deviceInfo null start init");
            final DeviceInfo finalDeviceInfo = new DeviceInfo(iotId, boneThing);
            // The flag is set before the entry becomes visible in the map, so a later init call
            // takes the else branch and its compareAndSet fails instead of starting a second init.
            finalDeviceInfo.mIsIniting.set(true);
            mDeviceList.put(iotId, finalDeviceInfo);
            // The manager passes itself as the IPanelDeviceLocalInitListener, which is how
            // onDevStateChange is reached for this device.
            finalDeviceInfo.mDevice.init(mContext, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    ALog.d(TAG, "init onComplete b:" + b + " o:" + o);
                    if (b) {
                        finalDeviceInfo.mIsInited.set(true);
                    }
                    // Cleared on failure too, so queued tasks are still replayed when b is false.
                    // Because mIsInited stays false, a later init call can start a fresh attempt.
                    finalDeviceInfo.mIsIniting.set(false);

                    runCachedTask(iotId);
                }
            }, this);
        } else {
            ALog.d(TAG, "init mIsInited:" + info.mIsInited + " mIsIniting:" + info.mIsIniting.get());
            if (!info.mIsInited.get()) {
                // Only the caller that flips false to true starts init. A concurrent or repeated
                // call simply returns, leaving its queued task for the in-flight init's callback
                // to replay.
                if (info.mIsIniting.compareAndSet(false, true)) {
                    final DeviceInfo finalDeviceInfo = info;
                    info.mDevice.init(mContext, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean b, Object o) {
                            ALog.d(TAG, "init onComplete b:" + b);
                            if (b) {
                                finalDeviceInfo.mIsInited.set(true);
                            }
                            finalDeviceInfo.mIsIniting.set(false);

                            runCachedTask(iotId);
                        }
                    }, this);
                }
            } else {
                // Already inited, but tasks may still be waiting, for example ones queued by a
                // caller that saw isInited false just before the callback fired.
                runCachedTask(iotId);
            }
        }
    }

    /**
     * Unsynchronized read. An entry created by cacheTask or getStatus reports false until an init
     * callback succeeds.
     */
    public boolean isInited(String iotId) {
        DeviceInfo info = mDeviceList.get(iotId);
        boolean bRet = (info == null ? false : info.mIsInited.get());
        ALog.d(TAG, "isInited iotId:" + iotId + " bRet:" + bRet);
        return bRet;
    }

    /**
     * Replays the queue only when no init is in flight, then clears it. cacheTask shares this
     * monitor, so another thread cannot enqueue a task between the loop and clear() and have it
     * discarded unrun.
     */
    public synchronized void runCachedTask(String iotId) {
        DeviceInfo info = mDeviceList.get(iotId);
        if (info == null) {
            ALog.e(TAG, "runCachedTask deviceInfo empty iotId:" + iotId);
            return;
        }
        ALog.d(TAG, "runCachedTask iotId:" + iotId + " deviceInfo:" + info + " mIsIniting:" + info.mIsIniting.get() + " tasksize:" + info.mTaskList.size());
        if (info != null) {
            // While initialising, tasks stay queued; the init callback calls this method again
            // once the flag is cleared.
            if (!info.mIsIniting.get()) {
                for (TaskInfo taskInfo : info.mTaskList) {
                    // An unrecognised task type matches no case and is skipped, but it is still
                    // removed by the clear() below.
                    switch (taskInfo.mTaskType) {
                        case TaskInfo.TASK_TYPE_GETPROPS:
                            info.mDevice.getPropertiesByCache(taskInfo.mCallback, null);
                            break;
                        case TaskInfo.TASK_TYPE_GETSTAUS:
                            info.mDevice.getStatus(taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_GETLASTEVENT:
                            info.mDevice.getLastEvent(taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_SETPROPS:
                            info.mDevice.setProperties(taskInfo.mTaskParams, taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_CALLSERVICE:
                            info.mDevice.invokeService(taskInfo.mTaskParams, taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_SUBSCRIBEALL:
                            info.mDevice.subAllEvents(taskInfo.mEventCallback, taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_GETLOCALCONNECTSTATE:
                            info.mDevice.getLocalConnectionState(taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_STARTLOCALCONNECT:
                            info.mDevice.startLocalConnect(taskInfo.mCallback);
                            break;
                        case TaskInfo.TASK_TYPE_STOPLOCALCONNECT:
                            info.mDevice.stopLocalConnect(taskInfo.mCallback);
                            break;
                    }
                }
                info.mTaskList.clear();
            }
        }
    }

    /**
     * Only records the request; a missing entry is created without starting init, so callers must
     * follow with init to get the queue replayed.
     */
    public synchronized void cacheTask(final BoneThing boneThing, String iotId, int taskType, String taskParams, IPanelCallback panelThingCallback, IPanelEventCallback panelThingEventCallback) {
        ALog.d(TAG, "cacheTask iotId:" + iotId + " type:" + taskType + " params:" + taskParams
                + " callback:" + panelThingCallback + " eventCallback:" + panelThingEventCallback + " boneThing:" + boneThing);
        TaskInfo task = new TaskInfo();
        task.mIotId = iotId;
        task.mTaskType = taskType;
        task.mTaskParams = taskParams;
        task.mCallback = panelThingCallback;
        task.mEventCallback = panelThingEventCallback;

        DeviceInfo info = mDeviceList.get(iotId);
        if (info == null) {
            info = new DeviceInfo(iotId, boneThing);
            mDeviceList.put(iotId, info);
        }
        info.mTaskList.add(task);
    }

    /**
     * Example: first call for a new iotId. isInited is false, so cacheTask creates an entry with
     * both flags false and queues SUBSCRIBEALL. init then finds that entry, wins compareAndSet and
     * starts PanelDevice.init. Its callback sets mIsInited and replays the subscription.
     */
    public void subAllEvents(BoneThing boneThing, String iotId, IPanelCallback panelThingCallback, IPanelEventCallback panelThingEventCallback) {
        ALog.d(TAG, "subscribeAll iotId:" + iotId + " callback:" + panelThingCallback + " eventCallback:" + panelThingEventCallback);
        if (isInited(iotId)) {
            // Check-then-act: the entry is read again after isInited returned true, and nothing
            // but unInit() removes entries.
            mDeviceList.get(iotId).mDevice.subAllEvents(panelThingEventCallback, panelThingCallback);
        } else {
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_SUBSCRIBEALL, null, panelThingCallback, panelThingEventCallback);
            init(boneThing, iotId);
        }
    }

    /**
     * Never starts init; the status is always served from the device's cache, even for a device
     * that has not been initialised.
     */
    public void getStatus(BoneThing boneThing, String iotId, IPanelCallback panelThingCallback) {
        ALog.d(TAG, "getStatus iotId:" + iotId + " callback:" + panelThingCallback);
        DeviceInfo info = mDeviceList.get(iotId);
        if (info != null && info.mDevice != null) {
            info.mDevice.getStatusByCache(panelThingCallback);
        } else {
            DeviceInfo finalInfo;
            // Double-checked under the manager's monitor, so two threads racing on a new iotId end
            // up sharing one entry rather than each putting its own.
            synchronized (SerializeDeviceMgr.this) {
                finalInfo = mDeviceList.get(iotId);
                if (finalInfo == null || finalInfo.mDevice == null) {
                    finalInfo = new DeviceInfo(iotId, boneThing);
                    mDeviceList.put(iotId, finalInfo);
                }
            }
            finalInfo.mDevice.getStatusByCache(panelThingCallback);
        }
    }

    /**
     * When the device shadow already holds properties, they are returned from cache at once. A
     * missing entry triggers init, but the read does not wait for it to finish.
     */
    public void getProps(BoneThing boneThing, String iotId, IPanelCallback panelThingCallback) {
        boolean isPropertyCache = DeviceShadowMgr.getInstance().isPropertyCached(iotId);
        ALog.d(TAG, "getProps iotId:" + iotId + " callback:" + panelThingCallback + " isPropertyCache:" + isPropertyCache);
        if (isPropertyCache) {
            DeviceInfo info = mDeviceList.get(iotId);
            if (info == null || info.mDevice == null) {
                ALog.w(TAG, "getProps1 iotId：" + iotId + " deviceInfo empty");
                init(boneThing, iotId);
                info = mDeviceList.get(iotId);
            }
            // If the cached path could not get an entry, control falls through to the normal
            // queue-or-run path below.
            if (info != null) {
                info.mDevice.getPropertiesByCache(panelThingCallback, null);
                return;
            }
        }

        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.getPropertiesByCache(panelThingCallback, null);
        } else {
            // Queued with null params; on replay it calls getPropertiesByCache(callback, null),
            // the same call as the immediate branch.
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_GETPROPS, null, panelThingCallback, null);
            init(boneThing, iotId);
        }
    }

    public void getLastEvent(BoneThing boneThing, String iotId, IPanelCallback panelThingCallback) {
        ALog.d(TAG, "getLastEvent iotId:" + iotId + " callback:" + panelThingCallback);
        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.getLastEvent(panelThingCallback);
        } else {
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_GETLASTEVENT, null, panelThingCallback, null);
            init(boneThing, iotId);
        }
    }

    public void setProps(BoneThing boneThing, String iotId, String params, IPanelCallback panelThingCallback) {
        ALog.d(TAG, "setProps iotId:" + iotId + " params:" + params + " callback:" + panelThingCallback);
        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.setProperties(params, panelThingCallback);
        } else {
            // The property JSON travels in mTaskParams and is passed unchanged to setProperties on
            // replay.
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_SETPROPS, params, panelThingCallback, null);
            init(boneThing, iotId);
        }
    }

    public void callService(BoneThing boneThing, String iotId, String params, IPanelCallback panelThingCallback) {
        ALog.d(TAG, "callService iotId:" + iotId + " params:" + params + " callback:" + panelThingCallback);
        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.invokeService(params, panelThingCallback);
        } else {
            // As with setProps, params are kept in the task and given to invokeService when the
            // queue is replayed.
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_CALLSERVICE, params, panelThingCallback, null);
            init(boneThing, iotId);
        }
    }

    /**
     * Uninitialises each device and removes its entry through the iterator. Any Exception or
     * Throwable is only logged, so after a failure the loop stops and later entries may stay in
     * the map.
     */
    public synchronized void unInit() {
        ALog.d(TAG, "unInit");
        try {
            for (Iterator<Map.Entry<String, DeviceInfo>> iterator =
                 mDeviceList.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, DeviceInfo> entry = iterator.next();
                // unInit(String) is also synchronized on this manager; Java monitors are
                // reentrant, so the nested call does not block.
                unInit(entry.getKey());
                iterator.remove();
            }
            mDeviceList.clear();
        } catch (Exception e) {
            ALog.e(TAG, "unInit Exception :" + e.toString());
        } catch (Throwable e) {
            ALog.e(TAG, "unInit Throwable:" + e.toString());
        }
    }

    public void startLocalConnect(final BoneThing boneThing, String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "startLocalConnect() iotId：" + iotId + " boneCallback：" + boneCallback);
        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.startLocalConnect(boneCallback);
        } else {
            // Start and stop requests queued before init are replayed in the order they were made,
            // so a start followed by a stop keeps that order.
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_STARTLOCALCONNECT, null, boneCallback, null);
            init(boneThing, iotId);
        }
    }

    public void stopLocalConnect(final BoneThing boneThing, String iotId, final IPanelCallback boneCallback) {
        ALog.d(TAG, "stopLocalConnect() iotId：" + iotId + " boneCallback：" + boneCallback);
        if (isInited(iotId)) {
            mDeviceList.get(iotId).mDevice.stopLocalConnect(boneCallback);
        } else {
            cacheTask(boneThing, iotId, TaskInfo.TASK_TYPE_STOPLOCALCONNECT, null, boneCallback, null);
            init(boneThing, iotId);
        }
    }

    /**
     * A cache-style path like getTsl: the alias request goes straight to the device even if its
     * init is still running.
     */
    public void setPropertyAlias(final BoneThing boneThing, final String iotId, String params, final IPanelCallback boneCallback) {
        ALog.d(TAG, "setPropertyAlias iotId：" + iotId + " params:" + params + " boneCallback：" + boneCallback);
        DeviceInfo deviceInfo = mDeviceList.get(iotId);
        if (deviceInfo == null || deviceInfo.mDevice == null) {
            ALog.w(TAG, "setPropertyAlias() iotId：" + iotId + " deviceInfo empty");
            init(boneThing, iotId);
            deviceInfo = mDeviceList.get(iotId);
        }
        if (deviceInfo == null) {
            ALog.e(TAG, "setPropertyAlias() iotId：" + iotId + " deviceInfo empty");
            AError error = new AError();
            error.setCode(300);
            error.setMsg("deviceInfo empty");
            boneCallback.onComplete(false, error);
            return;
        }

        deviceInfo.mDevice.setPropertyAlias(params, boneCallback);

    }

    //设备状态变化通知到app层
    @Override
    public void onDevStateChange(String iotId, JSONObject jsonObject) {
        // Fires the event name "BoneThingLocalConnectionChange" with the device's JSON unchanged.
        // It is dropped when no entry exists for the iotId.
        DeviceInfo info = mDeviceList.get(iotId);
        ALog.d(TAG, "onDevStateChange iotId deviceInfo:" + info + " iotId:" + iotId + " jsonObject:" + jsonObject);
        if (info == null) {
            ALog.e(TAG, "onDevStateChange deviceInfo null iotId:" + iotId);
            return;
        }
        // This is the BoneThing given when the entry was first created; later calls with a
        // different BoneThing for the same iotId do not replace it.
        BoneThing boneThing = info.mBoneThingRef.get();
        if (boneThing == null) {
            ALog.e(TAG, "onDevStateChange boneThing null iotId:" + iotId);
            return;
        }
        boneThing.onDevStateChange(iotId, "BoneThingLocalConnectionChange", jsonObject);

    }

}

/*
 * Keeps one shared instance that sends service calls through the panel library to a single device,
 * to a device group, or to one device picked in turn or at random from a list.
 * initControlModeSequence builds that list from a per-group cache when one exists, then refreshes
 * it from the cloud: controlGroupLocalControlInfoGet looks up the local group id, and
 * localGroupDeviceQuery pages through its devices and saves them back to RhythmCache. initPanels
 * then creates the group and initialises each listed device, and reports success once two of them
 * are ready. Each invoke method maps applayWork to a channel strategy and sends every result
 * through the shared invokeServiceCallBack to serviceCallBack. stopSequence sets sequenceStop,
 * which makes pending cloud callbacks return without acting, and it also uninitialises and drops
 * the device list.
 */
package com.aliyun.alink.linksdk.rhythm.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.rhythm.RhythmCache;
import com.aliyun.alink.linksdk.rhythm.bean.DeviceData;
import com.aliyun.alink.linksdk.rhythm.bean.LocalcontrolinfoData;
import com.aliyun.alink.linksdk.rhythm.listener.GroupDeviceInitCallBack;
import com.aliyun.alink.linksdk.rhythm.listener.ServiceCallBack;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelGroupEventCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state lives in public fields of the one instance from getInstance, so every caller shares
 * the same devices, group, counters and callback.
 */
public class DeviceModelBusiness {
    /**
     * The single device created by initDeviceModelSDK; invokeService sends to it and reports
     * failure while it is null.
     */
    public PanelDevice panelDevice;
    /**
     * Filled by initControlModeSequence from the cache, or by localGroupDeviceQuery when a
     * callback is given. initPanels, the sequence and random invokers read it, and stopSequence
     * sets it back to null.
     */
    public List<PanelDevice> panelDeviceList;
    /**
     * Created by initPanels and set to null by stopSequence; while it is null, invokeGroupService
     * reports failure through invokeServiceCallBack.
     */
    public PanelGroup panelGroup;

    public static String TAG = "DeviceModelBusiness";

    /**
     * Created lazily by getInstance.
     */
    public static DeviceModelBusiness business;

    /**
     * Set true by stopSequence and reset to false by initControlModeSequence. While it is true,
     * the UI-thread handlers of both cloud queries and localGroupDeviceQuery itself return at
     * once, so late responses after a stop are dropped.
     */
    public boolean sequenceStop = false;

    /**
     * The class lock is taken only while no instance exists; the second null check inside it stops
     * two threads that both passed the first check from creating two instances.
     */
    public static DeviceModelBusiness getInstance() {
        if(business == null){
            synchronized (DeviceModelBusiness.class){
                if(business == null){
                    business = new DeviceModelBusiness();
                }
            }
        }
        return business;
    }

    /**
     * Replaces panelDevice with a new device for IotId and initialises it. The caller's callback
     * hears the init result first, and events are subscribed only when init succeeded.
     */
    public void initDeviceModelSDK(final Context context, String IotId, final IPanelCallback callback, final IPanelEventCallback eventCallback) {
        panelDevice = new PanelDevice(IotId);
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, @Nullable Object object) {
                callback.onComplete(isSuccess, object);
                if (!isSuccess) {
                    return;
                }
                panelDevice.subAllEvents(eventCallback, null);
            }
        });
    }

    public List<PanelDevice> getPanelDeviceList() {
        return panelDeviceList;
    }

    /**
     * panelInitSuccessCount counts successful inits until an outcome is reported, panelInitCount
     * counts every init callback, and panelInitOver marks that success was reported. initPanels
     * and stopSequence reset all three.
     */
    public AtomicInteger panelInitSuccessCount = new AtomicInteger(0);
    public AtomicBoolean panelInitOver = new AtomicBoolean(false);
    public AtomicInteger panelInitCount = new AtomicInteger(0);

    /**
     * Device records gathered across pages by localGroupDeviceQuery. cleanData empties it at the
     * start of each run, and the whole list is written to RhythmCache when paging ends.
     */
    public List<DeviceData> localDeviceData = new ArrayList<>();

    /**
     * Creates a new group for groupID, subscribes to its events, then starts init on every device
     * in panelDeviceList. The callback gets true as soon as two inits succeed, or false after
     * every init has answered with fewer than two successes. Example: with devices A fails, B
     * succeeds, C succeeds, C's callback raises the success count to 2 and reports true. With two
     * devices where one fails, the second callback sees count 2 equal to size and successes 1, so
     * it reports false.
     */
    public void initPanels(final Context context, String groupID, final IPanelCallback callback, IPanelGroupEventCallback eventCallback) {
        panelGroup = new PanelGroup(groupID);
        panelGroup.subAllEvents(eventCallback, null, null);

        try {
            panelGroup.setGroupId(groupID);
            // Counters are reset before any device init starts, so counts from an earlier run
            // cannot reach the threshold of two.
            panelInitOver.set(false);
            panelInitCount.set(0);
            panelInitSuccessCount.set(0);
        } catch (Exception ex) {
            callback.onComplete(false, "panelGroup init Exception");
        }
        // An empty or null list reports false and no device init starts, though the group was
        // already created and subscribed above.
        if (panelDeviceList == null || panelDeviceList.size() <= 0) {
            callback.onComplete(false, "panelDeviceList =null | size=0 ");
            return;
        }
        for (PanelDevice panelDevice : panelDeviceList) {
            panelDevice.init(context, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, @Nullable Object object) {
                    // Every answer counts toward the total, success or not, so the failure branch
                    // below can tell when the last device has replied.
                    panelInitCount.incrementAndGet();
                    if (isSuccess) {
                        // After success has been reported, further successes are no longer
                        // counted.
                        if (!panelInitOver.get()) {
                            panelInitSuccessCount.incrementAndGet();
                        }
                    }
                    // Two successful devices are enough to report success; this check runs on
                    // every callback, and the flag makes sure true is reported at most once.
                    if (panelInitSuccessCount.get() >= 2 && !panelInitOver.get()) {
                        panelInitOver.set(true);
                        callback.onComplete(true, null);
                    } else {
                        // Failure is reported only from the callback that brings panelInitCount up
                        // to the list size, and only if success was not reported first.
                        if (!panelInitOver.get() && panelInitCount.get() == panelDeviceList.size() &&
                                panelInitSuccessCount.get() < 2) {
                            callback.onComplete(false, "init success count < 2");
                        }
                    }
                }
            });
        }
    }

    /**
     * Next position in panelDeviceList for round-robin calls. initControlModeSequence resets it to
     * 0, and invokeGroupRandomService overwrites it with its random pick.
     */
    public int sequenceIndex = 0;


    /**
     * One callback shared by every invoke path. It logs each result and forwards it to
     * serviceCallBack when one is set, and it is also called directly to report the
     * not-initialised failures.
     */
    public IPanelCallback invokeServiceCallBack = new IPanelCallback() {
        @Override
        public void onComplete(boolean isSuccess, Object object) {
            ALog.d(TAG, isSuccess + "invokeServiceCallBack" + object);
            if (serviceCallBack != null) {
                serviceCallBack.serviceCallBack(isSuccess, object);
            }
        }
    };

    /**
     * applayWork 1 maps to local-first, 2 to local-only and 3 to cloud-only; any other value
     * leaves the strategy null, and that null is passed to PanelMethodExtraData. serviceTotal is
     * called before any check, so each request is counted even when it fails at once.
     */
    public void invokeService(int applayWork, String onCode) {
        if (serviceCallBack != null) {
            serviceCallBack.serviceTotal();
        }
        TmpEnum.ChannelStrategy channelStrategy = null;
        if (applayWork == 1) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST;
        } else if (applayWork == 2) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY;
        } else if (applayWork == 3) {
            channelStrategy = TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY;
        }
        ALog.d(TAG, "--链路选择--" + channelStrategy);
        PanelMethodExtraData data = new PanelMethodExtraData(channelStrategy, TmpEnum.QoSLevel.QoS_NON);
        data.mNeedRsp = false;
        if (panelDevice != null) {
            panelDevice.invokeService(onCode, invokeServiceCallBack, data);
        } else {
            invokeServiceCallBack.onComplete(false, "panelDevice has not initialized.");
        }
    }

    /**
     * Uses the same applayWork mapping as invokeService, but sends one call to the whole
     * panelGroup built by initPanels instead of to a single device.
     */
    public void invokeGroupService(int applayWork, final String onCode) {
        if (serviceCallBack != null) {
            serviceCallBack.serviceTotal();
        }
        TmpEnum.ChannelStrategy channelStrategy = null;
        if (applayWork == 1) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST;
        } else if (applayWork == 2) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY;
        } else if (applayWork == 3) {
            channelStrategy = TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY;
        }
        ALog.d(TAG, "--链路选择--" + channelStrategy);
        PanelMethodExtraData data = new PanelMethodExtraData(channelStrategy, TmpEnum.QoSLevel.QoS_NON);

        if (panelGroup != null) {
            ALog.d(TAG, "do all ");
            panelGroup.invokeGroupService(onCode, invokeServiceCallBack, data);//调用指定Service
        } else {
            invokeServiceCallBack.onComplete(false, "panelGroup has not initialized.");
        }
    }


    /**
     * Round-robin over panelDeviceList. Example with three devices: successive calls use index 0,
     * 1 and 2; on the fourth call sequenceIndex is 3, which is not below the size, so it wraps to
     * 0.
     */
    public void invokeGroupSequenceService(int applayWork, final String onCode) {
        if (serviceCallBack != null) {
            serviceCallBack.serviceTotal();
        }
        TmpEnum.ChannelStrategy channelStrategy = null;
        if (applayWork == 1) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST;
        } else if (applayWork == 2) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY;
        } else if (applayWork == 3) {
            channelStrategy = TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY;
        }
        ALog.d(TAG, "--链路选择--" + channelStrategy);
        PanelMethodExtraData data = new PanelMethodExtraData(channelStrategy, TmpEnum.QoSLevel.QoS_NON);
        data.mNeedRsp = false;
        if (panelDeviceList != null && panelDeviceList.size() > 0) {
            // The wrap is done before use, so the index stays in range even if the list got
            // shorter since the last call.
            if (sequenceIndex >= panelDeviceList.size()) {
                sequenceIndex = 0;
            }
            doInvokeService(sequenceIndex, onCode, data);
            ALog.d(TAG, "do sequence sequenceIndex->" + sequenceIndex);
            // The index moves on by one even when doInvokeService fell back to a different device.
            sequenceIndex += 1;
        } else {
            invokeServiceCallBack.onComplete(false, "panelDevice has not initialized.");
        }
    }

    /**
     * Picks a uniformly random index in 0..size-1 for each call and stores it in sequenceIndex, so
     * the next sequence call goes on from one past the random pick.
     */
    public void invokeGroupRandomService(int applayWork, final String onCode) {
        if (serviceCallBack != null) {
            serviceCallBack.serviceTotal();
        }
        TmpEnum.ChannelStrategy channelStrategy = null;
        if (applayWork == 1) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST;
        } else if (applayWork == 2) {
            channelStrategy = TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY;
        } else if (applayWork == 3) {
            channelStrategy = TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY;
        }
        ALog.d(TAG, "--链路选择--" + channelStrategy);
        PanelMethodExtraData data = new PanelMethodExtraData(channelStrategy, TmpEnum.QoSLevel.QoS_NON);
        if (panelDeviceList != null && panelDeviceList.size() > 0) {
            int random = randomIndexGet(0, panelDeviceList.size() - 1);
            sequenceIndex = random;
            doInvokeService(sequenceIndex, onCode, data);
            ALog.d(TAG, "do Random sequenceIndex->" + sequenceIndex);
        } else {
            ALog.d(TAG, "panelDeviceList =null|size=0");
            if (invokeServiceCallBack != null) {
                invokeServiceCallBack.onComplete(false, "panelDevice has not initialized.");
            }
        }
    }

    /**
     * Math.random gives a value in [0,1); multiplying by the count max-min+1 and truncating gives
     * min..max inclusive. Example: min 0, max 2, a random value of 0.99 gives 2.97, which
     * truncates to 2.
     */
    private int randomIndexGet(int min, int max) {
        int index = min + (int) (Math.random() * (max - min + 1));
        ALog.d(TAG, "random=" + index);
        return index;
    }


    /**
     * Needs index within list bounds, which both callers ensure. If the chosen device is not
     * initialised, the list is scanned from 0 and the first initialised device is used instead; if
     * none is found, failure is reported and nothing is sent. Example: index 2 not initialised and
     * device 0 initialised, so device 0 gets the call.
     */
    private void doInvokeService(int index, String onCode, PanelMethodExtraData data) {
        int doIndex = index;
        boolean findIsit = false;
        if (!panelDeviceList.get(doIndex).isInit()) {
            for (int i = 0; i < panelDeviceList.size(); i++) {
                if (panelDeviceList.get(i).isInit()) {
                    doIndex = i;
                    findIsit = true;
                    ALog.d(TAG, "sequenceIndex no init to i->" + i);
                    break;
                }
            }
            if (!findIsit) {
                ALog.d(TAG, "no seach inin over device");
                if (invokeServiceCallBack != null) {
                    invokeServiceCallBack.onComplete(false, "panelDevice has not initialized.");
                }
                return;
            }
        }
        panelDeviceList.get(doIndex).invokeService(onCode, invokeServiceCallBack, data);
    }


    /**
     * Resets the list, sequence index, stop flag and collected data before loading devices for
     * groupId. With cached devices, it builds local-only devices from the cache, reports success
     * at once, then refreshes from the cloud with a null callback; without a cache, the cloud
     * query gets the caller's callback and fills the list itself.
     */
    public void initControlModeSequence(Context context, String groupId, GroupDeviceInitCallBack back) {
        ALog.d(TAG, "controlgroupLocalcontrolinfoGet  groupId=" + groupId);
        if (panelDeviceList != null && panelDeviceList.size() > 0) {
            // A null list is left null here and created below only when the cache has entries.
            panelDeviceList.clear();
        }
        sequenceIndex = 0;
        sequenceStop = false;
        cleanData();

        List<DeviceData> cacheList = RhythmCache.getDeviceList(context, groupId);
        if (cacheList != null && cacheList.size() > 0) {
            ALog.d(TAG, "laod cach");
            // The list may be null after stopSequence or on first use.
            if (panelDeviceList == null) {
                panelDeviceList = new ArrayList<>();
            }
            for (DeviceData deviceData : cacheList) {
                PanelDevice panelDevice = new PanelDevice(deviceData.getIotId()
                        , new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY));
                panelDeviceList.add(panelDevice);
            }
            if (back != null) {
                back.initSuccess();
            }

            ALog.d(TAG, "do updata cach");
            // With a null callback the refresh only updates localDeviceData and the cache;
            // panelDeviceList keeps the devices built from the cache.
            controlGroupLocalControlInfoGet(context, groupId, null);

        } else {
            controlGroupLocalControlInfoGet(context, groupId, back);
        }
    }

    /**
     * Asks RhythmModel for the local control info of groupId. A 200 response with data is parsed
     * into LocalcontrolinfoData, and its local group id starts the paged device query at page 1
     * with 100 per page. Any other outcome reports initFailure when a callback is given.
     */
    private void controlGroupLocalControlInfoGet(final Context context, final String groupId, final GroupDeviceInitCallBack back) {
        RhythmModel.getInstance().controlgroupLocalcontrolinfoGet(groupId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                e.printStackTrace();
                // Results are handled on the UI thread, where the stop flag is checked before
                // anything else.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sequenceStop) {
                            return;
                        }
                        if (back != null) {
                            back.initFailure("controlgroupLocalcontrolinfoGet failure");
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sequenceStop) {
                            return;
                        }

                        if (ioTResponse != null && ioTResponse.getCode() == 200) {
                            if (ioTResponse.getData() != null) {
                                LocalcontrolinfoData localcontrolinfoData = JSON.parseObject(
                                        ioTResponse.getData().toString(), LocalcontrolinfoData.class);
                                if (localcontrolinfoData != null) {
                                    ALog.d(TAG, "localcontrolinfoData->" + localcontrolinfoData.toString());
                                    localGroupDeviceQuery(
                                            context
                                            , groupId
                                            , localcontrolinfoData.getLocalGroupId()
                                            , 1
                                            , 100
                                            , back);
                                } else {
                                    if (back != null) {
                                        back.initFailure("controlgroupLocalcontrolinfoGet to LocalcontrolinfoData =null");
                                    }
                                }
                            } else {
                                if (back != null) {
                                    back.initFailure("controlgroupLocalcontrolinfoGet data=null");
                                }
                            }
                        } else {
                            if (back != null) {
                                back.initFailure("controlgroupLocalcontrolinfoGet code="
                                        + ioTResponse.getCode() + " message=" + ioTResponse.getLocalizedMsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one page of devices in the local group. Items are appended to localDeviceData and,
     * when back is non-null, become local-only devices in panelDeviceList. A page under 100 items
     * ends paging: the data is saved and success is reported; a full page requests the next one.
     * Example: 230 devices come as pages of 100, 100 and 30, and after the third page all 230 are
     * saved.
     */
    final void localGroupDeviceQuery(final Context context, final String groupId, final String localGroupID, final int pageIndex,
                                     final int pageSize, final GroupDeviceInitCallBack back) {
        // Checked before the request too, so a stopped run does not chain more page requests.
        if (sequenceStop) {
            return;
        }
        // Only the first page clears earlier data; later pages add to what earlier pages
        // collected.
        if (pageIndex == 1) {
            cleanData();
        }
        RhythmModel.getInstance().localgroupDeviceQuery(localGroupID, pageIndex,
                pageSize, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        e.printStackTrace();
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sequenceStop) {
                                    return;
                                }
                                if (back != null) {
                                    back.initFailure("localgroupDeviceQuery onFailure");
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sequenceStop) {
                                    return;
                                }

                                if (ioTResponse != null && ioTResponse.getCode() == 200) {
                                    if (ioTResponse.getData() != null) {
                                        JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                                        // A missing items key fails on page 1, but on a later page
                                        // it ends paging with success, since earlier pages already
                                        // returned full pages of devices.
                                        if (!jsonObject.containsKey("items")) {
                                            if (pageIndex == 1) {
                                                if (back != null) {
                                                    back.initFailure("localgroupDeviceQuery list=null");
                                                }
                                            } else {
                                                RhythmCache.saveDeviceList(context, groupId, localDeviceData);
                                                if (back != null) {
                                                    back.initSuccess();
                                                }
                                            }
                                        } else {
                                            List<DeviceData> list = JSON.parseArray(jsonObject.get("items").toString(), DeviceData.class);
                                            if (list != null) {
                                                localDeviceData.addAll(list);
                                                // Devices are added to the list only on the callback
                                                // path; the cache-refresh path (back null) leaves
                                                // panelDeviceList as it is.
                                                if (back != null) { // panelDeviceList update
                                                    if (panelDeviceList == null) {
                                                        panelDeviceList = new ArrayList<PanelDevice>();
                                                    }
                                                    for (DeviceData deviceData : list) {
                                                        PanelDevice panelDevice = new PanelDevice(deviceData.getIotId()
                                                                , new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_ONLY));
                                                        panelDeviceList.add(panelDevice);
                                                    }
                                                }
                                                // The end test compares with 100, the page size
                                                // every call here passes. An empty items list has
                                                // size 0 and also ends paging.
                                                if (list.size() < 100) {
                                                    RhythmCache.saveDeviceList(context, groupId, localDeviceData);
                                                    if (back != null) {
                                                        back.initSuccess();
                                                    }
                                                } else {
                                                    // The next page is requested from the UI-thread
                                                    // handler, which keeps the same groupId, local group
                                                    // id and callback.
                                                    localGroupDeviceQuery(context, groupId, localGroupID, pageIndex + 1, 100, back);
                                                }
                                            } else {
                                                // A null parse result is handled like a missing
                                                // items key: failure on page 1, save and success on
                                                // later pages.
                                                if (pageIndex == 1) {
                                                    if (back != null) {
                                                        back.initFailure("localgroupDeviceQuery list=null");
                                                    }
                                                } else {
                                                    RhythmCache.saveDeviceList(context, groupId, localDeviceData);
                                                    if (back != null) {
                                                        back.initSuccess();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Null data follows the same rule: failure on the first
                                        // page, save what was gathered and report success on any
                                        // later page.
                                        if (pageIndex == 1) {
                                            if (back != null) {
                                                back.initFailure("localgroupDeviceQuery data=null");
                                            }
                                        } else {
                                            RhythmCache.saveDeviceList(context, groupId, localDeviceData);
                                            if (back != null) {
                                                back.initSuccess();
                                            }
                                        }
                                    }
                                } else {
                                    if (back != null) {
                                        back.initFailure("localgroupDeviceQuery code=" + ioTResponse.getCode() + " message=" + ioTResponse.getLocalizedMsg());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Empties the shared device data in place so its list object stays the same.
     */
    private void cleanData() {
        if (localDeviceData != null && localDeviceData.size() > 0) {
            localDeviceData.clear();
        }
    }

    /**
     * Sets the stop flag first so pending cloud responses are dropped, then uninitialises every
     * listed device, clears the list and sets it to null. The init counters are reset and the
     * group is dropped; panelDevice from initDeviceModelSDK is left as it is.
     */
    public void stopSequence() {
        sequenceStop = true;
        if (panelDeviceList != null && panelDeviceList.size() > 0) {
            for (PanelDevice panelDevice : panelDeviceList) {
                panelDevice.uninit();
            }
            panelDeviceList.clear();
            panelDeviceList = null;
        }
        panelInitOver.set(false);
        panelInitCount.set(0);
        panelInitSuccessCount.set(0);
        panelGroup = null;
        ALog.d(TAG, "do stopSequence");
    }

    /**
     * Gets serviceTotal at the start of each invoke call and serviceCallBack with each result;
     * while it is null, results are only logged.
     */
    public ServiceCallBack serviceCallBack;

    public void setServiceCallBack(ServiceCallBack serviceCallBack) {
        this.serviceCallBack = serviceCallBack;
    }

}

/*
 * Gives one shared entry point for IPC camera work. Each init overload stores the context, hands
 * it to the DevManager singleton and then configures the LinkVisionAPI singleton with the host.
 * getDevice calls go to DevManager's device cache. Each record-plan method passes its arguments
 * unchanged to LinkVisionAPI, and results come back through the given IoTCallback. DevManager
 * builds new devices with the context that init gave it, and that context is null until init has
 * run.
 */
package com.aliyun.iotx.linkvisual.api;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iotx.linkvisual.api.devmodel.DevManager;
import com.aliyun.iotx.linkvisual.api.devmodel.IPCDevice;
import com.aliyun.iotx.linkvisual.api.lvapi.LinkVisionAPI;
import com.aliyun.iotx.linkvisual.api.lvapi.bean.TimeSection;

import java.util.List;

public class IPCManager {

    private IPCManager() {
    }

    /**
     * Returns the instance held by IPCManagerHolder. The JVM creates it when the holder class is
     * first initialized, which is normally on the first call here.
     */
    public static IPCManager getInstance() {
        return IPCManagerHolder.ipcManager;
    }

    /**
     * Either init overload sets this, and it stays null until one of them runs.
     */
    public Context context;

    public void init(Context context, String host) {
        this.context = context;
        // DevManager gets the context before any device is requested, so devices that getDevice
        // creates later can use it.
        DevManager.getDevManager().init(context);
        LinkVisionAPI.getInstance().init(host);
    }



    /**
     * Works like the two-argument init, but also passes the given Scheme on to LinkVisionAPI.
     */
    public void init(Context context, String host, Scheme sheme) {
        this.context = context;
        DevManager.getDevManager().init(context);
        LinkVisionAPI.getInstance().init(host, sheme);
    }

    /**
     * Returns DevManager's cached IPCDevice for this name while that device reports isValid().
     * Otherwise it returns a newly built one that DevManager stores.
     */
    public com.aliyun.iotx.linkvisual.api.devmodel.IPCDevice getDevice(String deviceName) {
        return DevManager.getDevManager().getIPCDevice(deviceName);
    }

    /**
     * For a cached device, DevManager calls onComplete(true, "") on the callback at once. A device
     * built because none was cached receives the callback through its constructor instead of that
     * immediate call.
     */
    public com.aliyun.iotx.linkvisual.api.devmodel.IPCDevice getDevice(String deviceName, IPanelCallback callback) {
        return DevManager.getDevManager().getIPCDevice(deviceName, callback);
    }

    /**
     * get event record plan of a device
     */
    public void getEventRecordPlan( String iotId, IoTCallback callback) {
        LinkVisionAPI.getInstance().getEventRecordPlan(iotId, callback);
    }

    /**
     * set up event record plan
     */
    public void setEventRecordPlan(String iotId, List<Integer> eventList, int duration, int totalWidth, boolean repeat,
                                   List<TimeSection> timeSectionList, IoTCallback callback) {
        // duration, totalWidth and repeat are primitives here. updateEventRecordPlan takes boxed
        // types for the same values, so null can be passed there.
        LinkVisionAPI.getInstance().setEventRecordPlan(iotId, eventList, duration, totalWidth, repeat, timeSectionList, callback);
    }

    /**
     * 更新事件录制计划
     */
    public void updateEventRecordPlan(String iotId, String planId, List<Integer> eventList, Integer duration, Integer totalWidth, Boolean repeat, List<TimeSection> timeSectionList, IoTCallback callback) {
        LinkVisionAPI.getInstance().updateEventRecordPlan(iotId,planId, eventList, duration, totalWidth, repeat, timeSectionList, callback);
    }

    /**
     * 删除事件录制计划
     */
    public void deleteEventRecordPlan(String iotId, IoTCallback callback) {
        LinkVisionAPI.getInstance().deleteEventRecordPlan(iotId, callback);
    }

    /**
     * query event plan
     */
    public void queryEventRecordPlan(int pageNumber, int pageSize, IoTCallback callback) {
        // Pages through plans by page number and page size, and no iotId is sent.
        LinkVisionAPI.getInstance().queryEventRecordPlan(pageNumber, pageSize, callback);
    }

    /**
     * 查询绑定事件录制计划的设备列表
     */
    public void queryEventRecordPlanDeviceList(String eventRecordPlanId, int page,
                                               int size, IoTCallback callback) {
        // Forwards to LinkVisionAPI's queryEventRecordPlanBindDeviceList with page and size
        // unchanged.
        LinkVisionAPI.getInstance().queryEventRecordPlanBindDeviceList(eventRecordPlanId, page, size,callback);
    }


    /**
     * 获取连续录制计划 的详情
     */
    public void getRecordPlan(String iotId, IoTCallback callback) {
        LinkVisionAPI.getInstance().getRecordPlanByPlanId(iotId, callback);
    }

    /**
     * 设置连续录制计划
     */
    public void setRecordPlan(String iotId, boolean repeat,
                              List<TimeSection> timeSectionList, IoTCallback callback) {
        LinkVisionAPI.getInstance().setRecordPlan(iotId, repeat, timeSectionList, callback);
    }

    /**
     * 更新录制计划
     */
    public void updateRecordPlan(String iotId, String planId, Boolean repeat,
                                 List<TimeSection> timeSectionList, IoTCallback callback) {
        LinkVisionAPI.getInstance().updateRecordPlan(iotId, planId, repeat, timeSectionList, callback);
    }

    /**
     * 删除录制计划
     */
    public void deleteRecordPlan(String iotId, IoTCallback callback) {
        LinkVisionAPI.getInstance().deleteRecordPlan(iotId, callback);
    }


    /**
     * 查询记录计划列表
     */
    public void queryRecordPlanList(int pageNumber, int pageSize, IoTCallback callback) {
        LinkVisionAPI.getInstance().queryRecordPlanList(pageNumber, pageSize, callback);
    }

    /**
     * 查询绑定记录计划的设备列表
     */
    public void queryRecordPlanDeviceList(String recordPlanId, int pageNumber,
                                          int pageSize, IoTCallback callback) {
        LinkVisionAPI.getInstance().queryRecordPlanBindDeviceList(recordPlanId, pageNumber, pageSize,callback);
    }


    /**
     * Loaded on first reference, which defers building the manager until getInstance is first
     * called.
     */
    public static class IPCManagerHolder {
        public static IPCManager ipcManager = new IPCManager();
    }
}

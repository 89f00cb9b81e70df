/*
 * Each instance is tied to one device id. Device services are packed into one JSON request for the
 * panel device, whose answer comes back to the IPanelCallback. Plan, picture and recording calls
 * pass the id and their arguments to the LinkVisionAPI singleton, whose answer comes to the
 * IoTCallback. The panel device is created and its init started in the constructor, and isValid
 * reports its state.
 */
package com.aliyun.iotx.linkvisual.api.devmodel;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iotx.linkvisual.api.lvapi.LinkVisionAPI;

import java.util.List;

/**
 * One camera: its services (pan and tilt, card format, reboot, the card's recordings) go to the device through
 * its panel device; its cloud side (the plans bound to it, its pictures and cloud recordings) through
 * LinkVisionAPI.
 */
public class IPCDevice {

    public final Context context;
    public final String iotId;
    public final PanelDevice panelDevice;

    public IPCDevice(Context context, String iotId) {
        // With no callback, the caller does not hear how the panel device's start went and can
        // only check isValid later.
        this(context, iotId, null);
    }

    /** Starts the panel device at once; callback hears whether that worked. */
    public IPCDevice(Context context, String iotId, IPanelCallback callback) {
        this.context = context;
        this.iotId = iotId;
        this.panelDevice = new PanelDevice(iotId);
        this.panelDevice.init(context, callback);
    }

    /** Usable while its panel device is initialised; DevManager replaces a device that is not. */
    public boolean isValid() {
        return panelDevice.isInit();
    }

    public PanelDevice getPanelDevice() {
        return panelDevice;
    }

    // --- services of the device ---

    public void PTZActionControl(int action, int speed, IPanelCallback callback) {
        JSONObject args = new JSONObject();
        args.put("ActionType", action);
        args.put("Speed", speed);
        // No range check is made here; action and speed are sent as given in ActionType and Speed.
        invoke("PTZActionControl", args, callback);
    }

    public void ptzCalibrate(int ptzType, IPanelCallback callback) {
        JSONObject args = new JSONObject();
        args.put("PTZType", ptzType);
        invoke("PTZCalibrate", args, callback);
    }

    public void formatStorageMedium(IPanelCallback callback) {
        invoke("FormatStorageMedium", new JSONObject(), callback);
    }

    public void reboot(IPanelCallback callback) {
        invoke("Reboot", new JSONObject(), callback);
    }

    /** The card's recordings between the two times (seconds). */
    public void queryCardTimeList(long beginTime, long endTime, int querySize, int type, IPanelCallback callback) {
        JSONObject args = new JSONObject();
        args.put("BeginTime", beginTime);
        args.put("EndTime", endTime);
        args.put("QuerySize", querySize);
        args.put("Type", type);
        // Sent as the service QueryRecordTimeList, with the four values as BeginTime, EndTime,
        // QuerySize and Type.
        invoke("QueryRecordTimeList", args, callback);
    }

    private void invoke(String identifier, JSONObject args, IPanelCallback callback) {
        // Every service call goes out as one JSON string: for reboot on device "x" it is
        // {"iotId":"x","identifier":"Reboot","args":{}}.
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        params.put("identifier", identifier);
        params.put("args", args);
        panelDevice.invokeService(params.toJSONString(), callback);
    }

    // --- plans bound to the device ---

    public void addRecordPlanDevice(String planId, int force, IoTCallback callback) {
        // false picks the continuous recording plan paths, and true, used by the Event and 2Dev
        // methods, picks the event plan paths; force is sent unchanged.
        LinkVisionAPI.getInstance().bindPlanToDevice(false, iotId, planId, force, callback);
    }

    public void addEventRecordPlan2Dev(String planId, int force, IoTCallback callback) {
        LinkVisionAPI.getInstance().bindPlanToDevice(true, iotId, planId, force, callback);
    }

    public void deleteRecordPlanDevice(int streamType, IoTCallback callback) {
        // Unbinding names the stream type, not the plan id.
        LinkVisionAPI.getInstance().unbindPlanFromDevice(false, iotId, streamType, callback);
    }

    public void deleteEventRecordPlan2Dev(int streamType, IoTCallback callback) {
        LinkVisionAPI.getInstance().unbindPlanFromDevice(true, iotId, streamType, callback);
    }

    public void getRecordPlanByIotID(int streamType, IoTCallback callback) {
        LinkVisionAPI.getInstance().getPlanOfDevice(false, iotId, streamType, callback);
    }

    public void getEventRecordPlan2Dev(int streamType, IoTCallback callback) {
        LinkVisionAPI.getInstance().getPlanOfDevice(true, iotId, streamType, callback);
    }

    // --- pictures and cloud recordings ---

    public void queryDevPictureFileList(long beginTime, long endTime, int pageStart, int pageSize, int type, int eventType,
                                        IoTCallback callback) {
        LinkVisionAPI.getInstance().queryPictureList(iotId, beginTime, endTime, pageStart, pageSize, type, eventType, callback);
    }

    public void deleteDevPictureFile(String pictureId, IoTCallback callback) {
        // A single id is wrapped in a one-item list, so one picture and many go through the same
        // delete request.
        LinkVisionAPI.getInstance().deletePictures(iotId, java.util.Collections.singletonList(pictureId), callback);
    }

    public void batchDeleteDevPictureFile(List<String> pictureIds, IoTCallback callback) {
        LinkVisionAPI.getInstance().deletePictures(iotId, pictureIds, callback);
    }

    public void queryMonthVideos(String month, IoTCallback callback) {
        LinkVisionAPI.getInstance().queryMonthRecord(iotId, month, callback);
    }

    public void queryVideoLst(int startIndex, int beginTime, int endTime, int recordType, int pageStart, int pageSize,
                              IoTCallback callback) {
        // Times here are int, unlike the long times of the picture query; startIndex and pageStart
        // are both sent as given.
        LinkVisionAPI.getInstance().queryRecordList(iotId, startIndex, beginTime, endTime, recordType, pageStart, pageSize, callback);
    }
}

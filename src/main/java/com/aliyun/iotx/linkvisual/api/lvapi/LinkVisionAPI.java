/*
 * A singleton, built lazily through its Holder class, keeps the host and scheme that every call
 * shares. Each public method packs its arguments into a map with the helpers params, page,
 * putIfSet and sections, then picks a path. It hands both to send, which builds one request and
 * passes the answer to the caller's IoTCallback. The device-side methods take a boolean that
 * chooses between the paths of the two plan kinds. send reads host and scheme on every call, so
 * init must come before the first request that needs them.
 */
package com.aliyun.iotx.linkvisual.api.lvapi;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iotx.linkvisual.api.lvapi.bean.TimeSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera cloud's API: recording plans (continuous, 1010) and event recording plans (1011), the plans bound
 * to a device, the device's pictures and recordings. Each call is one request through the API client.
 */
public class LinkVisionAPI {

    /**
     * Every request carries this API version and auth type, whatever its path.
     */
    public static final String API_VERSION = "1.0.0";
    public static final String AUTH_TYPE = "iotAuth";

    public static final String PATH_RECORD_PLAN_CREATE = "/vision/recordplan/create";
    public static final String PATH_RECORD_PLAN_UPDATE = "/vision/recordplan/update";
    public static final String PATH_RECORD_PLAN_DELETE = "/vision/recordplan/delete";
    public static final String PATH_RECORD_PLAN_GET = "/vision/recordplan/get";
    public static final String PATH_RECORD_PLAN_LIST = "/vision/recordplan/list";
    public static final String PATH_RECORD_PLAN_DEVICES = "/vision/recordplan/device/list";
    public static final String PATH_RECORD_PLAN_BIND = "/vision/recordplan/device/bind";
    public static final String PATH_RECORD_PLAN_UNBIND = "/vision/recordplan/device/unbind";
    public static final String PATH_RECORD_PLAN_OF_DEVICE = "/vision/recordplan/device/get";
    public static final String PATH_EVENT_PLAN_CREATE = "/vision/eventrecordplan/create";
    public static final String PATH_EVENT_PLAN_UPDATE = "/vision/eventrecordplan/update";
    public static final String PATH_EVENT_PLAN_DELETE = "/vision/eventrecordplan/delete";
    public static final String PATH_EVENT_PLAN_GET = "/vision/eventrecordplan/get";
    public static final String PATH_EVENT_PLAN_LIST = "/vision/eventrecordplan/list";
    public static final String PATH_EVENT_PLAN_DEVICES = "/vision/eventrecordplan/device/list";
    public static final String PATH_EVENT_PLAN_BIND = "/vision/eventrecordplan/device/bind";
    public static final String PATH_EVENT_PLAN_UNBIND = "/vision/eventrecordplan/device/unbind";
    public static final String PATH_EVENT_PLAN_OF_DEVICE = "/vision/eventrecordplan/device/get";
    public static final String PATH_PICTURE_LIST = "/vision/picture/list";
    public static final String PATH_PICTURE_DELETE = "/vision/picture/delete";
    public static final String PATH_RECORD_MONTH = "/vision/record/month/query";
    public static final String PATH_RECORD_LIST = "/vision/record/list";

    /**
     * Read on each send: null or empty leaves the host to the request builder's default.
     */
    public String host;
    /**
     * HTTPS unless init is given another scheme.
     */
    public Scheme scheme = Scheme.HTTPS;

    private LinkVisionAPI() {
    }

    public static LinkVisionAPI getInstance() {
        return Holder.instance;
    }

    /**
     * Leaves the scheme as it is.
     */
    public void init(String host) {
        this.host = host;
    }

    public void init(String host, Scheme scheme) {
        this.host = host;
        // A null scheme keeps the current one, so init(host, null) changes only the host.
        if (scheme != null) {
            this.scheme = scheme;
        }
    }

    // --- event recording plans ---

    public void getEventRecordPlan(String planId, IoTCallback callback) {
        // Getting, deleting and listing send only the plan id or the page values.
        send(PATH_EVENT_PLAN_GET, params("planId", planId), callback);
    }

    public void setEventRecordPlan(String name, List<Integer> eventTypeList, int preRecordDuration, int recordDuration,
                                   boolean enabled, List<TimeSection> timeSectionList, IoTCallback callback) {
        // A null timeSectionList puts the key with a null value, whereas the update methods leave
        // it out.
        Map<String, Object> params = params("name", name);
        params.put("eventTypeList", eventTypeList);
        params.put("preRecordDuration", preRecordDuration);
        params.put("recordDuration", recordDuration);
        params.put("enabled", enabled);
        params.put("timeSectionList", sections(timeSectionList));
        send(PATH_EVENT_PLAN_CREATE, params, callback);
    }

    /** Null values are left out: the plan keeps what it had. */
    public void updateEventRecordPlan(String planId, String name, List<Integer> eventTypeList, Integer preRecordDuration,
                                      Integer recordDuration, Boolean enabled, List<TimeSection> timeSectionList, IoTCallback callback) {
        Map<String, Object> params = params("planId", planId);
        // Example: updateEventRecordPlan("p1", null, null, null, null, false, null, cb) sends only
        // {planId=p1, enabled=false}.
        putIfSet(params, "name", name);
        putIfSet(params, "eventTypeList", eventTypeList);
        putIfSet(params, "preRecordDuration", preRecordDuration);
        putIfSet(params, "recordDuration", recordDuration);
        putIfSet(params, "enabled", enabled);
        putIfSet(params, "timeSectionList", sections(timeSectionList));
        send(PATH_EVENT_PLAN_UPDATE, params, callback);
    }

    public void deleteEventRecordPlan(String planId, IoTCallback callback) {
        send(PATH_EVENT_PLAN_DELETE, params("planId", planId), callback);
    }

    public void queryEventRecordPlan(int pageStart, int pageSize, IoTCallback callback) {
        // params() with no pairs gives an empty map, so the list request carries only pageStart
        // and pageSize.
        send(PATH_EVENT_PLAN_LIST, page(params(), pageStart, pageSize), callback);
    }

    public void queryEventRecordPlanBindDeviceList(String planId, int pageStart, int pageSize, IoTCallback callback) {
        send(PATH_EVENT_PLAN_DEVICES, page(params("planId", planId), pageStart, pageSize), callback);
    }

    // --- recording plans ---

    public void getRecordPlanByPlanId(String planId, IoTCallback callback) {
        send(PATH_RECORD_PLAN_GET, params("planId", planId), callback);
    }

    public void setRecordPlan(String name, boolean enabled, List<TimeSection> timeSectionList, IoTCallback callback) {
        Map<String, Object> params = params("name", name);
        params.put("enabled", enabled);
        params.put("timeSectionList", sections(timeSectionList));
        send(PATH_RECORD_PLAN_CREATE, params, callback);
    }

    /** Null values are left out: the plan keeps what it had. */
    public void updateRecordPlan(String planId, String name, Boolean enabled, List<TimeSection> timeSectionList, IoTCallback callback) {
        Map<String, Object> params = params("planId", planId);
        putIfSet(params, "name", name);
        putIfSet(params, "enabled", enabled);
        putIfSet(params, "timeSectionList", sections(timeSectionList));
        send(PATH_RECORD_PLAN_UPDATE, params, callback);
    }

    public void deleteRecordPlan(String planId, IoTCallback callback) {
        send(PATH_RECORD_PLAN_DELETE, params("planId", planId), callback);
    }

    public void queryRecordPlanList(int pageStart, int pageSize, IoTCallback callback) {
        send(PATH_RECORD_PLAN_LIST, page(params(), pageStart, pageSize), callback);
    }

    public void queryRecordPlanBindDeviceList(String planId, int pageStart, int pageSize, IoTCallback callback) {
        send(PATH_RECORD_PLAN_DEVICES, page(params("planId", planId), pageStart, pageSize), callback);
    }

    // --- a device's plans, pictures and recordings ---

    public void bindPlanToDevice(boolean event, String iotId, String planId, int force, IoTCallback callback) {
        Map<String, Object> params = params("iotId", iotId);
        params.put("planId", planId);
        params.put("force", force);
        // Both plan kinds take the same parameters; only the path differs, chosen by event.
        send(event ? PATH_EVENT_PLAN_BIND : PATH_RECORD_PLAN_BIND, params, callback);
    }

    public void unbindPlanFromDevice(boolean event, String iotId, int streamType, IoTCallback callback) {
        Map<String, Object> params = params("iotId", iotId);
        params.put("streamType", streamType);
        send(event ? PATH_EVENT_PLAN_UNBIND : PATH_RECORD_PLAN_UNBIND, params, callback);
    }

    public void getPlanOfDevice(boolean event, String iotId, int streamType, IoTCallback callback) {
        Map<String, Object> params = params("iotId", iotId);
        params.put("streamType", streamType);
        send(event ? PATH_EVENT_PLAN_OF_DEVICE : PATH_RECORD_PLAN_OF_DEVICE, params, callback);
    }

    public void queryPictureList(String iotId, long beginTime, long endTime, int pageStart, int pageSize, int type,
                                 int eventType, IoTCallback callback) {
        // The page values go in first, then the time range and the two filters; times are long
        // here.
        Map<String, Object> params = page(params("iotId", iotId), pageStart, pageSize);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("type", type);
        params.put("eventType", eventType);
        send(PATH_PICTURE_LIST, params, callback);
    }

    public void deletePictures(String iotId, List<String> pictureIds, IoTCallback callback) {
        Map<String, Object> params = params("iotId", iotId);
        // The ids are copied into a new ArrayList; a null list throws NullPointerException here,
        // before anything is sent.
        params.put("pictureIdList", new ArrayList<>(pictureIds));
        send(PATH_PICTURE_DELETE, params, callback);
    }

    /** month: "yyyyMM"; the answer's recordFlags has one 0/1 per day of the month. */
    public void queryMonthRecord(String iotId, String month, IoTCallback callback) {
        Map<String, Object> params = params("iotId", iotId);
        params.put("month", month);
        send(PATH_RECORD_MONTH, params, callback);
    }

    /** Times in seconds; the answer's recordFileList holds the recordings that overlap them. */
    public void queryRecordList(String iotId, int startIndex, int beginTime, int endTime, int recordType, int pageStart,
                                int pageSize, IoTCallback callback) {
        Map<String, Object> params = page(params("iotId", iotId), pageStart, pageSize);
        params.put("startIndex", startIndex);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("recordType", recordType);
        send(PATH_RECORD_LIST, params, callback);
    }

    private void send(String path, Map<String, Object> params, IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setScheme(scheme)
                .setPath(path)
                .setApiVersion(API_VERSION)
                .setAuthType(AUTH_TYPE)
                .setParams(params);
        // TextUtils.isEmpty is true for both null and "", so neither one replaces the builder's
        // host.
        if (!TextUtils.isEmpty(host)) {
            builder.setHost(host);
        }
        // Each request gets its client from a new factory; the callback receives the response or
        // the failure.
        new IoTAPIClientFactory().getClient().send(builder.build(), callback);
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Reads the arguments two at a time as key then value: params("iotId", "d1", "planId",
        // "p2") gives {iotId=d1, planId=p2}. A trailing key with no value is dropped, and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static Map<String, Object> page(Map<String, Object> params, int pageStart, int pageSize) {
        // Adds to the map passed in and returns that same map, so a call can wrap params(...)
        // directly.
        params.put("pageStart", pageStart);
        params.put("pageSize", pageSize);
        return params;
    }

    private static void putIfSet(Map<String, Object> params, String key, Object value) {
        // A null value leaves the key out entirely, which lets the update methods send only the
        // fields that change.
        if (value != null) {
            params.put(key, value);
        }
    }

    private static List<Map<String, Object>> sections(List<TimeSection> timeSections) {
        // Null stays null, so putIfSet can leave the field out of an update.
        if (timeSections == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>(timeSections.size());
        for (TimeSection section : timeSections) {
            // Each section becomes its own map, in list order: dayOfWeek 1, begin 0, end 3600
            // turns into {dayOfWeek=1, begin=0, end=3600}. A null item throws
            // NullPointerException.
            Map<String, Object> one = new HashMap<>(3);
            one.put("dayOfWeek", section.getDayOfWeek());
            one.put("begin", section.getBegin());
            one.put("end", section.getEnd());
            list.add(one);
        }
        return list;
    }

    /**
     * The nested class is initialised, and instance created, only on the first getInstance. Class
     * initialisation runs once, so every caller shares one object.
     */
    public static class Holder {
        public static final LinkVisionAPI instance = new LinkVisionAPI();
    }
}

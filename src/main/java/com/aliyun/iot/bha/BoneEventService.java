/*
 * Keeps one map, shared by all instances, of which page contexts listen to each event name.
 * subscribe and unsubscribe edit that map, and post delivers a JSON payload to a snapshot of the
 * listeners. onDestroy removes the contexts this instance subscribed.
 */
package com.aliyun.iot.bha;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneFactory;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneMethod;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneService;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.ServiceMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An event bus between plugin pages: a page subscribes to an event name, and an event any page posts
 * under that name reaches every page subscribed to it (as a bridge event of that name).
 */
@BoneService(name = BoneEventService.SERVICE_NAME, mode = ServiceMode.DEFAULT)
@BoneFactory(name = "BoneEventBusFactory", sdkName = BoneEventService.SDK_NAME)
public class BoneEventService extends BaseBoneService {
    public static final String SERVICE_NAME = "BoneEventBus";
    public static final String SDK_NAME = "BoneEventBusSDK";

    /**
     * Subscribed pages of every bridge, by event name.
     */
    private static final Map<String, List<JSContext>> subscribers = new HashMap<>();

    /**
     * The pages this bridge subscribed, dropped when it ends.
     */
    private final List<JSContext> ownContexts = new ArrayList<>();

    @BoneMethod
    public void subscribe(JSContext context, String eventName, JSONObject options, BoneCallback callback) {
        if (TextUtils.isEmpty(eventName)) {
            callback.failed("400", "Bad Request", "eventName is empty");
            return;
        }
        // Locks the shared map, and ownContexts is also updated under this lock.
        synchronized (subscribers) {
            List<JSContext> list = subscribers.get(eventName);
            if (list == null) {
                list = new ArrayList<>();
                subscribers.put(eventName, list);
            }
            // A context that subscribes twice to one name is stored once, so it receives each post
            // only once.
            if (!list.contains(context)) {
                list.add(context);
            }
            if (!ownContexts.contains(context)) {
                ownContexts.add(context);
            }
        }
        callback.success();
    }

    @BoneMethod
    public void unsubscribe(JSContext context, String eventName, JSONObject options, BoneCallback callback) {
        // There is no empty-name check here. An unknown name, or a context that is not subscribed,
        // simply reports success, and the context stays in ownContexts.
        synchronized (subscribers) {
            List<JSContext> list = subscribers.get(eventName);
            if (list != null) {
                list.remove(context);
                // Lists that become empty are dropped, so the map never keeps a name with no
                // listeners.
                if (list.isEmpty()) {
                    subscribers.remove(eventName);
                }
            }
        }
        callback.success();
    }

    /**
     * The posting page gets the event too when it subscribed to it.
     */
    @BoneMethod
    public void post(JSContext context, String eventName, JSONObject data, BoneCallback callback) {
        if (TextUtils.isEmpty(eventName)) {
            callback.failed("400", "Bad Request", "eventName is empty");
            return;
        }
        List<JSContext> receivers;
        synchronized (subscribers) {
            List<JSContext> list = subscribers.get(eventName);
            // Copies the listeners under the lock and emits outside it, so a receiver that
            // subscribes or unsubscribes meanwhile does not change this delivery.
            receivers = list == null ? new ArrayList<JSContext>() : new ArrayList<>(list);
        }
        for (JSContext receiver : receivers) {
            // A null payload is sent as an empty JSON object.
            receiver.emitter(eventName, data == null ? new JSONObject() : data);
        }
        JSONObject result = new JSONObject();
        try {
            // The callback gets the number of contexts emitted to, for example {"receivers": 2}
            // with two subscribed pages, or 0 when nobody listens.
            result.put("receivers", receivers.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.success(result);
    }

    @Override
    public void onDestroy() {
        synchronized (subscribers) {
            Iterator<Map.Entry<String, List<JSContext>>> iterator = subscribers.entrySet().iterator();
            while (iterator.hasNext()) {
                List<JSContext> list = iterator.next().getValue();
                // Removes this instance's contexts from every event list and drops lists left
                // empty, all before the base class tears down.
                list.removeAll(ownContexts);
                if (list.isEmpty()) {
                    iterator.remove();
                }
            }
            ownContexts.clear();
        }
        super.onDestroy();
    }
}

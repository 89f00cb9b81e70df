/*
 * Keeps one shared instance that talks to the cloud's property API and caches what it learns per
 * iotId in nested maps. A read (fetchPropertiesWithCallback) parses the answer with valuesOf,
 * stores it, copies the device's known switches and storage figures into AppPreferences with keep,
 * and only then tells the callback through changed. A write (setProperties) stores the values it
 * sent once the cloud answers 200, without touching AppPreferences. A failed request, a bad status
 * or an unreadable body goes to failed instead, which reports keys as unchanged.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes a camera's properties in the cloud (/thing/properties/get and /set) and keeps
 * the last values read per device. A callback names the properties it waits for (none: all of
 * them); it hears each such property's value, or, when the request fails, that it is unchanged.
 */
public class DevicePropertyManager {

    /**
     * Sent with every request that send builds.
     */
    public static final String AUTH_TYPE = "iotAuth";
    public static final String API_VERSION = "1.0.2";

    /**
     * Told of the properties named at construction (all properties when none is named).
     */
    public abstract static class PropertyCallback {
        /**
         * An empty list means every key; changed and failed also walk this list to report the keys
         * a request left as they were.
         */
        public List<String> keys;

        public PropertyCallback(String... keys) {
            this.keys = Arrays.asList(keys);
        }

        /** The keys heard from now on; null or empty: all of them. */
        public void setKeys(java.util.Collection<String> keys) {
            // Copied into a new list, so later changes to the caller's collection have no effect
            // here.
            this.keys = keys == null ? new ArrayList<String>() : new ArrayList<>(keys);
        }

        public boolean accepts(String key) {
            // Example: keys ["MicSwitch"] accept only MicSwitch; an empty list accepts any key.
            return keys.isEmpty() || keys.contains(key);
        }

        public abstract void onChanged(String key, Object value);

        public abstract void onUnchanged(String key);
    }

    /**
     * The callback the settings and plan pages pass; the same contract as PropertyCallback.
     */
    public abstract static class Callback2 extends PropertyCallback {
        public Callback2(String... keys) {
            super(keys);
        }
    }

    /**
     * Maps an iotId to that device's property map; the inner maps are concurrent too, as store
     * creates them.
     */
    public final Map<String, Map<String, Object>> properties = new ConcurrentHashMap<>();

    private DevicePropertyManager() {
    }

    public static DevicePropertyManager getInstance() {
        return Holder.instance;
    }

    /**
     * The values last read or written for the device; empty before the first read.
     */
    public Map<String, Object> getProperties(String iotId) {
        Map<String, Object> values = properties.get(iotId);
        // A known device gets the live map, which later reads and writes keep filling; an unknown
        // one gets a fresh empty map that nothing else holds, so writes to it are not kept.
        return values != null ? values : new HashMap<String, Object>();
    }

    public void fetchProperties(String iotId) {
        // Refreshes the cache and AppPreferences with no one to tell.
        fetchPropertiesWithCallback(iotId, null);
    }

    public void fetchPropertiesWithCallback(final String iotId, final PropertyCallback callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("iotId", iotId);
        send("/thing/properties/get", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                failed(callback, null);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A 200 without data counts as a failure too; failed with null keys tells only the
                // keys the callback names.
                if (response.getCode() != 200 || response.getData() == null) {
                    failed(callback, null);
                    return;
                }
                Map<String, Object> values;
                try {
                    // The data is read through its text form, so any object whose text is JSON can
                    // be parsed here.
                    values = valuesOf(new JSONObject(response.getData().toString()));
                } catch (JSONException e) {
                    failed(callback, null);
                    return;
                }
                // The cache and AppPreferences are updated before the callback runs, so a callback
                // that reads them sees the new values.
                store(iotId, values);
                keep(values);
                changed(callback, values);
            }
        });
    }

    public void setProperties(final String iotId, final Map<String, ?> values, final PropertyCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("iotId", iotId);
        // The values go up as one JSON text under "items"; for example {"MicSwitch": 1} is sent as
        // the string {"MicSwitch":1}.
        params.put("items", new JSONObject(values).toString());
        send("/thing/properties/set", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // When the callback names no keys, the keys being written are the ones reported
                // unchanged.
                failed(callback, values.keySet());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200) {
                    failed(callback, values.keySet());
                    return;
                }
                // Only the in-memory map takes what was sent; AppPreferences gets it on the next
                // read.
                store(iotId, values);
                changed(callback, values);
            }
        });
    }

    private void send(String path, Map<String, Object> params, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(API_VERSION)
                .setAuthType(AUTH_TYPE)
                .setParams(params)
                .build();
        // A new factory for each request; the answer comes back through the given callback.
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * The cloud answers each property as {"value": ..., "time": ...}; a bare value is taken as is.
     */
    private static Map<String, Object> valuesOf(JSONObject data) {
        Map<String, Object> values = new HashMap<>();
        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object item = data.opt(key);
            // Example: a MicSwitch entry {"value": 1, "time": ...} gives MicSwitch -> 1; a bare 2
            // stays 2.
            if (item instanceof JSONObject && ((JSONObject) item).has("value")) {
                item = ((JSONObject) item).opt("value");
            }
            // a structured value (a plan's array) reaches the pages as its JSON text, which they parse
            if (item instanceof JSONObject || item instanceof org.json.JSONArray) {
                item = item.toString();
            }
            values.put(key, item);
        }
        return values;
    }

    private void store(String iotId, Map<String, ?> values) {
        Map<String, Object> stored = properties.get(iotId);
        if (stored == null) {
            // A device's first store creates its map; later stores merge into it, overwriting only
            // the keys they carry.
            stored = new ConcurrentHashMap<>();
            properties.put(iotId, stored);
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // A ConcurrentHashMap accepts no null values, so a null is skipped and the stored
            // value stays.
            if (entry.getValue() != null) {
                stored.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The values the device reports, kept where the camera pages read them: AppPreferences, whose keys are the
     * properties' identifiers. Only a value that differs is written, as each write tells the pages.
     */
    private static void keep(Map<String, Object> values) {
        AppPreferences preferences = AppPreferences.getInstance();
        // When AppPreferences holds no preferences object yet, this whole step is skipped.
        if (preferences.preferences == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Texts and nulls are skipped; only numbers and booleans map onto these settings.
            if (!(value instanceof Number) && !(value instanceof Boolean)) {
                continue;
            }
            // Every value is read three ways: as a float, truncated to an int, and as on when
            // nonzero. Example: true gives 1, 1 and on; 2.7 gives 2.7, 2 and on; 0 gives off.
            float number = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).floatValue();
            int whole = (int) number;
            boolean on = number != 0;
            String key = entry.getKey();
            // Each known key writes only when its stored form differs; unknown keys fall through
            // every branch.
            if ("StorageStatus".equals(key) && preferences.getStorageStatus() != whole) {
                preferences.setStorageStatus(whole);
            } else if ("StorageTotalCapacity".equals(key) && preferences.getStorageTotalCapacity() != number) {
                preferences.setStorageTotalCapacity(number);
            } else if ("StorageRemainCapacity".equals(key) && preferences.getStorageRemainCapacity() != number) {
                preferences.setStorageRemainCapacity(number);
            } else if ("StorageRecordMode".equals(key) && preferences.getStorageRecordMode() != whole) {
                preferences.setStorageRecordMode(whole);
            } else if ("MicSwitch".equals(key) && preferences.isMicSwitchOn() != on) {
                preferences.setMicSwitch(on);
            } else if ("SpeakerSwitch".equals(key) && preferences.isSpeakerSwitchOn() != on) {
                preferences.setSpeakerSwitch(on);
            } else if ("StatusLightSwitch".equals(key) && preferences.isStatusLightSwitchOn() != on) {
                preferences.setStatusLightSwitch(on);
            } else if ("AlarmSwitch".equals(key) && preferences.isAlarmSwitchOn() != on) {
                preferences.setAlarmSwitch(on);
            } else if ("DayNightMode".equals(key) && preferences.getDayNightMode() != whole) {
                preferences.setDayNightMode(whole);
            } else if ("ImageFlipState".equals(key) && preferences.getImageFlipStatus() != whole) {
                preferences.setImageFlipStatus(whole);
            }
        }
    }

    private static void changed(PropertyCallback callback, Map<String, ?> values) {
        if (callback == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Example: keys [MicSwitch, DayNightMode] and values {MicSwitch: 1, AlarmSwitch: 0}
            // give onChanged(MicSwitch, 1) and, below, onUnchanged(DayNightMode); AlarmSwitch is
            // not heard.
            if (callback.accepts(entry.getKey())) {
                callback.onChanged(entry.getKey(), entry.getValue());
            }
        }
        // a property the callback names that the device has no value for stays as it was
        for (String key : callback.keys) {
            if (!values.containsKey(key)) {
                callback.onUnchanged(key);
            }
        }
    }

    private static void failed(PropertyCallback callback, Iterable<String> keys) {
        if (callback == null) {
            return;
        }
        List<String> unchanged = new ArrayList<>();
        // Named keys come first; without them a failed read reports nothing and a failed write
        // reports the keys it tried to set.
        if (!callback.keys.isEmpty()) {
            unchanged.addAll(callback.keys);
        } else if (keys != null) {
            for (String key : keys) {
                unchanged.add(key);
            }
        }
        for (String key : unchanged) {
            callback.onUnchanged(key);
        }
    }

    public static class Holder {
        /**
         * Created when Holder is first loaded, which the first call to getInstance triggers.
         */
        public static DevicePropertyManager instance = new DevicePropertyManager();
    }
}

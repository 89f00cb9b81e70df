/*
 * Builds and sends an updated countdown schedule for one device or a control group, and reports
 * the outcome to a caller. The constructor sets up the panel device, the target ids and an
 * optional disk cache. updateCountDownList rebuilds the comma-joined contents string, then
 * setProperties wraps it with the target id and setPropertiesInternally sends it through either
 * the device or the group panel. The result comes back through onSetPropertiesResult, which caches
 * the sent JSON on success. merge is a static helper that combines two lists by identifier.
 */
package com.aliyun.iot.ilop.page.device.countdown.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.countdown.CountDown;
import com.aliyun.iot.ilop.page.device.countdown.CountDownList;
import com.aliyun.iot.ilop.page.device.countdown.CountdownDiskCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CountdownViewModel {

    public static final String TAG = "CountdownViewModel";

    public final String controlGroupId;
    public final String iotId;
    public final PanelDevice panelDevice;

    public PanelGroup panelGroup;
    public CountDownList countDownList;
    public CountdownDiskCache diskCache = null;

    public CountdownViewModel(Context context, String iotId, @Nullable String controlGroupId, CountDownList countDownList, IPanelCallback callback) {
        ILog.i(TAG, "iotId: " + iotId + ", controlGroupId: " + controlGroupId);
        this.iotId = iotId;
        this.panelDevice = new PanelDevice(iotId);
        // A literal "null" string, in any case, is treated as no group, so every later request
        // goes by iotId instead.
        if ("null".equalsIgnoreCase(controlGroupId)) {
            this.controlGroupId = null;
        } else {
            this.controlGroupId = controlGroupId;
        }
        this.countDownList = countDownList;
        // The disk cache is optional; if it cannot be opened the field stays null and successful
        // updates are simply not cached.
        try {
            this.diskCache = new CountdownDiskCache(context.getApplicationContext());
        } catch (IOException ignored) {
        }
        this.panelDevice.init(context, callback);
    }

    /**
     * Walks the old list in order. When the new list has an entry with the same identifier, that
     * new entry is kept with the old name, type and specs copied onto it. Old entries with no
     * match are kept as they are. New-only entries are dropped. The objects in newInfo are changed
     * in place.
     */
    public static ArrayList<CountDown> merge(CountDownList oldInfo, CountDownList newInfo) {
        if (oldInfo == null) {
            return new ArrayList<>();
        }
        if (newInfo == null) {
            return oldInfo.list;
        }

        ArrayList<CountDown> mergedCountDown = new ArrayList<>();
        for (int i = 0; i < oldInfo.list.size(); i++) {
            CountDown old = oldInfo.list.get(i);
            boolean find = false;
            for (int j = 0; j < newInfo.list.size(); j++) {
                CountDown tmp = newInfo.list.get(j);
                if (tmp.identifier.equals(old.identifier)) {
                    find = true;
                    tmp.name = old.name;
                    tmp.type = old.type;
                    tmp.specs = old.specs;
                    mergedCountDown.add(tmp);
                    break;
                }
            }
            if (find == false) {
                mergedCountDown.add(old);
            }
        }
        return mergedCountDown;
    }

    /**
     * 有效的 content 由 '-' 分隔为 5 段
     */
    private boolean isContentDeprecated(String content) {
        try {
            // A null content throws inside the try and counts as deprecated. Because split drops
            // trailing empty parts, "a-1-2-3-" yields 4 parts and is deprecated too.
            return content.split("-").length != 5;
        } catch (Exception ignored) {
        }
        return true;
    }


    /**
     * 合并content
     */
    public void updateCountDownList(String identifier, String content, Callback callback) {
        // Only the copy is edited and sent; countDownList itself is not reassigned here.
        CountDownList newInfo = countDownList.copy();
        // With no existing contents the result is just the new content.
        String[] contents = newInfo.contents != null ? newInfo.contents.split(",") : new String[0];
        ILog.d(TAG, "oldContents: " + Arrays.toString(contents));

        List<String> newContents = new ArrayList<>();
        // The new content goes first. Existing entries whose first dash-separated part equals
        // identifier are removed. Entries without 5 dash-separated parts are also
        // removed.
        newContents.add(content);
        for (String s : contents) {
            if (isContentDeprecated(s) || s.split("-")[0].equals(identifier)) {
                continue;
            }
            newContents.add(s);
        }
        // Example: contents "a-1-2-3-4,b-1-2-3-4" with identifier "a" and content "a-5-6-7-8"
        // becomes "a-5-6-7-8,b-1-2-3-4".
        newInfo.contents = TextUtils.join(",", Objects.requireNonNull(newContents.toArray()));
        newInfo.target = identifier;
        setProperties(newInfo.contents, newInfo.target, newInfo.toJson(), callback);
    }


    private void setProperties(String contents, String target, JSONObject newCountDown, Callback callback) {
        ILog.d(TAG, "newContents: " + newCountDown);
        Map<String, Object> params = new HashMap<>(1);
        params.put("CountDownList", newCountDown);

        Map<String, Object> map = new HashMap<>(2);
        // The payload names iotId or controlGroupId by the same test that setPropertiesInternally
        // uses to pick the device or group channel.
        if (TextUtils.isEmpty(controlGroupId)) {
            map.put("iotId", iotId);
        } else {
            map.put("controlGroupId", controlGroupId);
        }
        map.put("items", params);

        String consumeProperties = "";
        try {
            // If serialization throws, the error is swallowed and the request still goes out with
            // the initial value.
            consumeProperties = JSON.toJSONString(map);
        } catch (Exception ignored) {
        }

        setPropertiesInternally(consumeProperties, (success, result) ->
                onSetPropertiesResult(callback, newCountDown, contents, target, success, result)
        );
    }

    private void onSetPropertiesResult(Callback callback, JSONObject newCountDown, String contents, String identifier, boolean success, Object result) {
        // With no callback the result is ignored entirely, including the disk-cache write.
        if (callback == null) {
            return;
        }
        if (success) {
            if (diskCache != null) {
                // The key is the decimal hashCode of iotId, the same key LoadingActivity's debug
                // check reads.
                diskCache.put(String.valueOf(iotId.hashCode()), newCountDown);
            }
            callback.onCompleted(contents, identifier);
        } else {
            String localizedMsg = "";
            try {
                // The failure result is parsed as JSON for a "localizedMsg" field; a null or
                // unparsable result leaves the message as the empty string.
                JSONObject obj = JSON.parseObject(Objects.requireNonNull(result).toString());
                localizedMsg = obj.getString("localizedMsg");
            } catch (Exception ignored) {

            }
            callback.onFailed(localizedMsg);
        }
    }

    public interface Callback {
        void onCompleted(String content, String target);

        void onFailed(String localizedMsg);
    }


    private void setPropertiesInternally(String consumeProperties, IPanelCallback callback) {
        ILog.w(TAG, "setPropertiesInternally: controlGroupId: " + controlGroupId + ", iotId:" + iotId);
        if (TextUtils.isEmpty(controlGroupId)) {
            panelDevice.setProperties(consumeProperties, callback);
        } else {
            // The group panel is created on first use and reused after that, with its group id set
            // again on each call.
            if (panelGroup == null) {
                panelGroup = new PanelGroup(controlGroupId);
            } else {
                panelGroup.setGroupId(controlGroupId);
            }
            panelGroup.setGroupProperties(consumeProperties, callback, null);
        }
    }


}

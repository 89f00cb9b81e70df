/*
 * Connects a native wheel picker to React Native as the view "BoneOptionPicker". It also adds a
 * companion native module, "BoneOptionPickerManager", for direct calls from JS. JS props come in
 * through the two @ReactProp setters, which pass the groups and indices to PickerView. Wheel
 * selections go back to JS as the "onIdxChange" direct event, which carries every wheel's index.
 * The module finds a picker by its view id in the current activity, either to read its indices or
 * to replace a wheel's options. It does nothing when the activity or the view is absent.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.apicker;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class PickerAndroidViewManager extends SimpleViewManager<PickerView> {

    /**
     * Used both as the native event name and as its JS registration name, so a picker's
     * onIdxChange prop receives the event.
     */
    public static final String CHANGE_EVENT = "onIdxChange";

    /**
     * 返回组件名
     */
    @Override
    public String getName() {
        return "BoneOptionPicker";
    }

    /**
     * 向JS发送事件
     */
    public static void sendIdxChangeEvent(ReactContext reactContext, int nativeViewId, String eventName, WritableMap event) {
        // The event is addressed by the picker's view id, so only the JS component behind that
        // view receives it.
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(nativeViewId, eventName, event);
    }

    /**
     * 返回PickerView需要导出的Native事件列表
     */
    public static Map<String, Object> createExportedCustomDirectEventTypeConstants() {
        // Maps the native event name to a registrationName holding the same string, which is the
        // form React Native expects for direct events.
        return MapBuilder.<String, Object>builder()
                .put(PickerAndroidViewManager.CHANGE_EVENT, MapBuilder.of("registrationName", PickerAndroidViewManager.CHANGE_EVENT))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return createExportedCustomDirectEventTypeConstants();
    }

    /**
     * 设置PickerView列表
     */
    @ReactProp(name = "groups")
    public void setGroup(PickerView pickerView, ReadableArray groups) {
        // A null groups value is ignored and the existing wheels stay; otherwise PickerView
        // removes and rebuilds all wheels.
        if (groups != null) {
            pickerView.setData(groups);
        }
    }

    /**
     * 设置PickerView选中项
     */
    @ReactProp(name = "idxs")
    public void setUpdateIdxs(PickerView pickerView, ReadableMap idxs) {
        // Only keys that match an existing wheel move that wheel; null is ignored.
        if (idxs != null) {
            pickerView.notifyIdxsChanged(idxs);
        }
    }

    @Override
    public PickerView createViewInstance(final ThemedReactContext context) {
        final PickerView pickerView = new PickerView(context);
        // The listener ignores its key and position and sends the whole index map. For example, it
        // sends {hour: 3, minute: 15} even when only the minute wheel changed.
        pickerView.setOnWheelChangedLister(new PickerView.OnWheelChangedListener() {
            @Override
            public void onItemChanged(String key, int position) {
                WritableMap map = pickerView.getCurrentData();
                PickerAndroidViewManager.sendIdxChangeEvent(context, pickerView.getId(), PickerAndroidViewManager.CHANGE_EVENT, map);
            }
        });
        return pickerView;
    }

    /**
     * The module is registered under its own name, separate from the view's "BoneOptionPicker".
     */
    @ReactModule(name = "BoneOptionPickerManager")
    public static class PickerModule extends ReactContextBaseJavaModule {

        public PickerModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @ReactMethod
        public void getIdx(int id, Callback callback) {
            WritableMap data = Arguments.createMap();
            // If there is no attached activity or no matching PickerView, the callback still
            // fires, but with an empty map.
            if (getCurrentActivity() != null) {
                View view = getCurrentActivity().findViewById(id);
                if (view instanceof PickerView) {
                    data = ((PickerView) view).getCurrentData();
                }
            }
            // The callback is invoked exactly once on every path.
            callback.invoke(data);
        }

        @Override
        public String getName() {
            return "BoneOptionPickerManager";
        }

        @ReactMethod
        public void setSource(int id, final ReadableMap source) {
            // Each guard below returns without a callback or error, so a bad id or a null source
            // is dropped silently.
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            View view = activity.findViewById(id);
            if (!(view instanceof PickerView)) {
                return;
            }
            final PickerView pickerView = (PickerView) view;
            if (source == null) {
                return;
            }
            // PickerView posts the actual change to the main thread, so it takes effect after this
            // method returns.
            pickerView.notifyDataSetChanged(source);
        }
    }
}

/*
 * Registers the "BoneRecyclerViewCell" native component. Each instance is a RecyclerViewCell whose
 * indexPath prop stores section and item. A click or long click on the cell sends onCellClick or
 * onCellLongClick as a direct event to JavaScript, carrying those indices. The names exported in
 * getExportedCustomDirectEventTypeConstants must match the names passed to sendEvent for
 * JavaScript to receive the events.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class RecyclerViewCellViewManager extends ViewGroupManager<RecyclerViewCell> {

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each entry maps a native event name to the JavaScript prop that receives it; here both
        // names are the same.
        return MapBuilder.<String, Object>builder()
            .put("onCellClick", MapBuilder.of("registrationName", "onCellClick"))
            .put("onCellLongClick", MapBuilder.of("registrationName", "onCellLongClick"))
            .build();
    }

    @Override
    public String getName() {
        return "BoneRecyclerViewCell";
    }

    /**
     * receiveEvent delivers the event to the JavaScript component whose React tag is target;
     * params may be null.
     */
    public static void sendEvent(ReactContext reactAppContext, int target, String eventName, @Nullable WritableMap params) {
        reactAppContext.getJSModule(RCTEventEmitter.class)
            .receiveEvent(target, eventName, params);
    }

    @ReactProp(name = "indexPath")
    public void setIndexPath(RecyclerViewCell view, ReadableMap indexPath) {
        // Both keys are read on every prop update. The values are only stored here and are read
        // when a click happens.
        view.section = indexPath.getInt("section");
        view.item = indexPath.getInt("item");
    }

    @Override
    public RecyclerViewCell createViewInstance(final ThemedReactContext context) {
        final RecyclerViewCell cell = new RecyclerViewCell(context);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WritableMap event = Arguments.createMap();
                event.putInt("section", cell.section);
                // item is sent under the key "row". For example, indexPath {section: 1, item: 4}
                // produces {section: 1, row: 4}.
                event.putInt("row", cell.item);
                // For views created by a view manager, getId returns the React tag, which routes
                // the event to this cell's component.
                sendEvent(context, view.getId(), "onCellClick", event);
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WritableMap event = Arguments.createMap();
                event.putInt("section", cell.section);
                event.putInt("row", cell.item);
                sendEvent(context, view.getId(), "onCellLongClick", event);
                // Returning true consumes the long press, so no click follows when the finger
                // lifts.
                return true;
            }
        });
        return cell;
    }
}

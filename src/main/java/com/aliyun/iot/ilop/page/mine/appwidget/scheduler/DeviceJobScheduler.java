/*
 * Keeps the device widget in step with the cloud and forwards switch taps to devices. A refresh
 * fetches the widget's device list, queries each device's properties in parallel, waits for every
 * reply, and then redraws the widget. The redraw is skipped if a click came in within the last 800
 * ms. A click sets one property through a PanelDevice and waits up to 10 s. A failed set sends a
 * broadcast asking the provider to put the switch back. The static lastClickTime links clicks to
 * refreshes.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.BaseWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.provider.DeviceWidgetProvider;
import com.aliyun.iot.ilop.page.mine.appwidget.rest.AppWidgetModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceJobScheduler extends BaseJobScheduler {

    /**
     * Both enqueueWork overloads use this id, so all device work shares one job queue.
     */
    public static final int JOB_ID = 1594370546;
    /**
     * Static, so every instance of the service sees the same value; it is written on each click
     * intent and read at the end of each refresh.
     */
    public static long lastClickTime;

    public final AppWidgetModule module = new AppWidgetModule();

    /**
     * On success the refresh moves on to the per-device property queries; only 400 and 401 clear
     * the widget, and any other failure leaves the widget as it was.
     */
    private AppWidgetModule.MyCallback<List<AppWidgetDevice>> onWidgetsUpdated(Context context) {
        return new AppWidgetModule.MyCallback<List<AppWidgetDevice>>() {
            @Override
            public void onSucceed(List<AppWidgetDevice> data) {
                queryWidgetProperties(data, context);
            }

            @Override
            public void onFailed(int code, String message) {
                if (code == 400 || code == 401) clearWidgetData();
            }
        };
    }

    private void queryWidgetProperties(List<AppWidgetDevice> data, Context context) {
        // One count per device; each property callback counts down once, on success or failure.
        // For an empty list the count is 0, await returns at once, and the widget is updated with
        // no devices.
        CountDownLatch countDownLatch = new CountDownLatch(data.size());
        for (AppWidgetDevice device : data) {
            updatePropertyAttrs(context, countDownLatch, device);
        }
        try {
            // Waits with no timeout; if interrupted, it logs and still goes on to the redraw
            // check.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Skip the refresh when a click happened within the last 800 ms
        if (System.currentTimeMillis() - lastClickTime >= 800L) {
            BaseWidgetProvider.updateManually(context, DeviceWidgetProvider.class, new ArrayList<>(data));
        } else {
            ALog.w(TAG, "intercept lastClickTime");
        }
    }

    private void clearWidgetData() {
        // An empty list makes the provider show no devices.
        BaseWidgetProvider.updateManually(getApplicationContext(), DeviceWidgetProvider.class, new ArrayList<>());
    }

    @SuppressLint("DefaultLocale")
    private void setProperties(Context context, @NonNull String iotId, String identifier, boolean isChecked) {
        // Two counts: one from the init callback, whatever its result, and one from the
        // set-properties result.
        CountDownLatch countDownLatch = new CountDownLatch(2);

        PanelDevice panelDevice = new PanelDevice(iotId);
        Map<String, Object> propertyMap = new LinkedHashMap<>();
        // The switch is sent as 1 or 0, so turning it on gives the request {"iotId": id, "items":
        // {identifier: 1}}.
        propertyMap.put(identifier, isChecked ? 1 : 0);

        Map<String, Object> setPropertyRequest = new LinkedHashMap<>();
        setPropertyRequest.put("iotId", iotId);
        setPropertyRequest.put("items", propertyMap);

        panelDevice.init(context, (isSuccess, arg) -> { countDownLatch.countDown(); });
        panelDevice.setProperties(JSON.toJSONString(setPropertyRequest), (isSuccess, callback) -> {
            onSetPropertiesResult(identifier, isChecked, countDownLatch, context, iotId, isSuccess, callback);
        });

        try {
            // A timeout returns quietly after 10 s; finally always releases the panel device, even
            // if the replies are still pending.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ALog.e(TAG, "setProperties failed!\n InterruptedException: " + e.getMessage());
        } finally {
            panelDevice.uninit();
        }
    }

    private void onSetPropertiesResult(String identifier, boolean isChecked, CountDownLatch countDownLatch, Context context, String iotID, boolean isSuccess, Object callback) {
        // A null callback sends no broadcast and only counts down at the end.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // If parsing fails the object stays empty, so code stays -1 and the failure path
                // runs.
                jsonObject = JSON.parseObject(callback.toString());
            } catch (Exception e) {
                // intentionally ignore
            }

            Integer code = -1;
            if (jsonObject.containsKey("code")) {
                code = jsonObject.getInteger("code");
            }

            if (code == 200) {
                ALog.w(TAG, String.format("setProperties succeed; %s => %d", identifier, isChecked ? 1 : 0));
                // Returns here so the latch is counted down only once on success.
                countDownLatch.countDown();
                return;
            }

            ALog.e(TAG, "setProperties failed!");
            String localizedMsg = null;
            try {
                ALog.e(TAG, "callback: " + JSON.toJSONString(callback));
                if (jsonObject.containsKey("localizedMsg")) {
                    localizedMsg = jsonObject.getString("localizedMsg");
                }
            } catch (Exception e) {
                // intentionally ignore
            }

            // The failure broadcast carries the opposite of the requested value so the provider
            // can restore the switch; a failed turn-on sends value false.
            Intent failureBroadcast = new Intent(context, DeviceWidgetProvider.class);
            failureBroadcast.setAction(context.getString(R.string.ACTION_DEVICE_WIDGET_SWITCH_UPDATE));
            failureBroadcast.putExtra("iotId", iotID);
            failureBroadcast.putExtra("identifier", identifier);
            failureBroadcast.putExtra("value", !isChecked);
            failureBroadcast.putExtra("code", code);
            if (localizedMsg != null) {
                failureBroadcast.putExtra("localizedMsg", localizedMsg);
            }

            // Sets the intent's data to its own URI form, which includes its action, component and
            // extras, so broadcasts for different devices or identifiers carry different data.
            Uri data = Uri.parse(failureBroadcast.toUri(Intent.URI_INTENT_SCHEME));
            failureBroadcast.setData(data);

            sendBroadcast(failureBroadcast);
        }

        // Reached on every non-200 result and on a null callback.
        countDownLatch.countDown();
    }

    private void updatePropertyAttrs(Context context, CountDownLatch countDownLatch, AppWidgetDevice item) {
        // Writes the result into the passed item in place; on failure the item keeps its earlier
        // switch list, and both paths count the latch down.
        module.queryComponentProperty(item.getProductKey(), item.getIotId(), item, new AppWidgetModule.MyCallback<List<PropertyBean>>() {
            @Override
            public void onSucceed(List<PropertyBean> data) {
                item.setSwitchList(data);
                countDownLatch.countDown();
            }

            @Override
            public void onFailed(int code, String message) {
                countDownLatch.countDown();
            }
        });
    }

    /**
     * Any exception from enqueueing is swallowed, so a failed enqueue does nothing.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, DeviceJobScheduler.class, JOB_ID, work);
        } catch (Exception e) {
            // intentionally ignore
        }
    }

    /**
     * An empty Intent has no action or extras, so the base class routes it to scheduleUpdating;
     * exceptions here are not caught.
     */
    public static void enqueueWork(Context context) {
        JobIntentService.enqueueWork(context, DeviceJobScheduler.class, JOB_ID, new Intent());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        super.onHandleWork(intent);
        // The click time is recorded before validation, so even a click that is rejected holds
        // back refreshes for 800 ms.
        if (Objects.equals(intent.getAction(), getString(R.string.ACTION_WIDGET_CLICK))) {
            lastClickTime = System.currentTimeMillis();
            String iotId = intent.getStringExtra("iotId");
            String identifier = intent.getStringExtra("identifier");
            boolean isChecked = intent.getBooleanExtra("value", false);

            // getBooleanExtra defaults to false, so hasExtra tells a missing value apart from a
            // false one.
            if (!intent.hasExtra("value") || TextUtils.isEmpty(identifier) || TextUtils.isEmpty(iotId)) {
                return;
            }

            setProperties(getApplicationContext(), iotId, identifier, isChecked);
        }
    }

    @Override
    public void scheduleUpdating() {
        // Only starts the request; the property queries and the redraw run from the
        // onWidgetsUpdated callback.
        module.queryComponentProduct(onWidgetsUpdated(getApplicationContext()));
    }

}

/*
 * Receives device push messages through the panel event callback and passes them to both the
 * device list screen and its model. Status pushes carry one integer per device. Property pushes
 * carry an items map, which is matched against the properties the model already holds for that
 * device. The view is held weakly and may be gone, so the model is updated whether or not a view
 * receives the change. setDeviceView can swap in a new view at any time.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.mydevice.model.IMyDeviceModel;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.IMyDeviceView;

import java.lang.ref.WeakReference;

public class DeviceStatusAndProChangeNotifier implements IPanelEventCallback {
    public static final String TAG = "[PageDevice]DeviceStatusAndProChangeNotifier";

    /**
     * Held weakly so this callback does not keep a closed screen alive; get() may return null, and
     * each branch checks for that before calling the view.
     */
    public WeakReference<IMyDeviceView> mMyDeviceViewRef;
    public IMyDeviceModel mMyDeviceModel;

    public DeviceStatusAndProChangeNotifier(IMyDeviceView myDeviceView, IMyDeviceModel myDeviceModel) {
        mMyDeviceModel = myDeviceModel;
        mMyDeviceViewRef = new WeakReference<>(myDeviceView);
    }

    @Override
    public void onNotify(String iotId, String topic, Object msg) {
        ALog.d(TAG,"onNotify iotId:"+iotId+" path:"+topic+" data:"+msg);

        // Read once per message, so the rest of the message is handled against one snapshot of the
        // view.
        IMyDeviceView myDeviceView = mMyDeviceViewRef.get();

        // Topics are compared ignoring case, and a message on any other topic is logged and then
        // dropped.
        if (topic.equalsIgnoreCase("/app/down/thing/status")) {

            JSONObject jsonObject = null;
            try {
                // msg is first turned into a string, so a payload that is not a string is parsed
                // from its toString form. A parse failure is logged and leaves jsonObject null,
                // which ends the handling.
                jsonObject = JSON.parseObject(String.valueOf(msg));
            } catch (Exception e) {
                ALog.e(TAG, "onNotify status notify parseObject error: " + e.toString());
            }
            if (jsonObject != null) {
                String notifyIotId = jsonObject.getString("iotId");
                JSONObject status = jsonObject.getJSONObject("status");
                if (status != null) {
                    // getIntValue yields 0 when "value" is absent, so a status object with no
                    // value is reported as 0.
                    int value = status.getIntValue("value");
                    ALog.d(TAG, "refreshDeviceStatus notifyIotId:" + notifyIotId + " value:" + value);
                    if (myDeviceView != null) {
                        myDeviceView.refreshDeviceStatus(notifyIotId, value);
                    } else {
                        ALog.e(TAG, "onNotify myDeviceView empty");
                    }
                    // Runs even when the view is gone, so the model's cached status stays current
                    // for the next time the list is drawn.
                    mMyDeviceModel.updateDeviceStatus(notifyIotId, value);
                }
            }
        } else if (topic.equalsIgnoreCase("/app/down/thing/properties")) {

            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(String.valueOf(msg));
            } catch (Exception e) {
                ALog.e(TAG, "onNotify status notify parseObject error: " + e.toString());
            }
            if (jsonObject != null) {
                String notifyIotId = jsonObject.getString("iotId");
                JSONObject items = jsonObject.getJSONObject("items");
                // 遍历属性列表, 看看哪一个和identifier相符合, 符合的话执行刷新
                ListDevicesResponse.Device device = mMyDeviceModel.getDevice(iotId);
                // The device is looked up by the iotId passed to onNotify. If there is no such
                // device, or it has no properties, nothing is refreshed.
                if (device == null || device.propertyList == null || device.propertyList.isEmpty()) {
                    ALog.e(TAG, "properties notify device or propertylist empty");
                    return;
                }
                for (ListDevicesResponse.DeviceProperty propertyElem : device.propertyList) {
                    if (propertyElem == null) {
                        continue;
                    }
                    // Only identifiers that the model already lists are checked; any extra keys in
                    // items are ignored.
                    JSONObject status = items.getJSONObject(propertyElem.identifier);
                    if (status != null) {
                        Integer value = status.getInteger("value");
                        // Example: items {"powerstate":{"value":1}} with a stored value of "0"
                        // refreshes the view with 1 and stores "1". If "1" was already stored,
                        // only a warning is logged. The comparison is on strings, ignoring case,
                        // and a missing value also takes the warning path.
                        if (value != null && !value.toString().equalsIgnoreCase(propertyElem.value)) {
                            ALog.d(TAG, "refreshDeviceSwitchValue notifyIotId:" + notifyIotId + " identifier:" + propertyElem.identifier + " value:" + value);
                            if (myDeviceView != null) {
                                myDeviceView.refreshDeviceSwitchValue(notifyIotId, propertyElem.identifier, value);
                            } else {
                                ALog.e(TAG, "onNotify refreshDeviceSwitchValue myDeviceView empty");
                            }
                            // Stored in string form so that the next push is compared against it.
                            mMyDeviceModel.updateDeviceSwitchValue(notifyIotId, propertyElem.identifier, value.toString());
                        } else {
                            ALog.w(TAG, "properties notify equalsIgnoreCase identifier:" + propertyElem.identifier + " value:" + value);
                        }

                    }
                }
            }
        }
    }

    /**
     * Replaces the weak reference with a new one; passing null means later pushes update only the
     * model.
     */
    public void setDeviceView(IMyDeviceView myDeviceView) {
        mMyDeviceViewRef = new WeakReference<>(myDeviceView);
    }

}

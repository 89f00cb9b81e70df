/*
 * Caches device-list responses in a memory map and a disk LRU store, both keyed by the request's
 * formatted key, and keeps panel devices in memory only, keyed by iotId. Reads try memory first,
 * then parse JSON from disk and promote the result to memory. Removal and updates scan only the
 * in-memory responses, edit the matching Device objects in place, and write the whole response
 * back through the String-keyed saveDevcieAndGroupList, which refreshes both memory and disk.
 * Device iotIds are compared case-insensitively, while panel devices need an exact key.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyDeviceModelImpl implements IMyDeviceModel {

    public static final String     TAG                     = "[PageDevice]MyDeviceModelImpl";
    public static final String     MYDEVICE_MODEL_CACHE_FILE = "mydevicemodel_cache";
    /**
     * Passed with the file name to DiskLruHelper.
     */
    public static final int        MYDEVICE_MODEL_VERSION  = 1;

    public DiskLruHelper                                   mDiskLruHelper;
    /**
     * Request key to response; the loops below read and write these same objects, so edits are
     * visible to any holder of a returned response.
     */
    public Map<String, ListDevicesResponse>                mDevicesResponseList;
    /**
     * Never written to disk, so panel devices last only as long as this instance.
     */
    public Map<String, PanelDevice>                        mDevicesList;

    public MyDeviceModelImpl() {
        // ConcurrentHashMap lets the update loops put back into the map while iterating it without
        // a ConcurrentModificationException, and rejects null keys and values, which the guards
        // below avoid.
        mDevicesResponseList = new ConcurrentHashMap<String, ListDevicesResponse>();
        mDevicesList = new ConcurrentHashMap<String, PanelDevice>();
        mDiskLruHelper = new DiskLruHelper(MYDEVICE_MODEL_CACHE_FILE, MYDEVICE_MODEL_VERSION);
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCache() {
        ALog.d(TAG, "clearCache");
        // Only the disk store is cleared; both memory maps keep their entries, so
        // getDevcieAndGroupList can still return responses from memory.
        mDiskLruHelper.clearCache();
    }

    /**
     * 获取缓存数据
     */
    @Override
    public ListDevicesResponse getDevcieAndGroupList(ListDevicesRequest listDevicesRequest) {
        ALog.d(TAG, "getDevcieAndGroupList request:" + listDevicesRequest);
        if (null == listDevicesRequest) {
            return null;
        }

        ListDevicesResponse listDevicesResponse = null;

        if (null != mDevicesResponseList && !mDevicesResponseList.isEmpty() ) {
            // The same formatted key is used for the memory map and the disk store.
            listDevicesResponse = mDevicesResponseList.get(listDevicesRequest.formatRequestKey());
        }

        if (null != listDevicesResponse) {
            return listDevicesResponse;
        }

        //查询缓存
        String jsonStr = mDiskLruHelper.getString(listDevicesRequest.formatRequestKey());

        try {
            // An empty or null string skips parsing and leaves the result null.
            if (!TextUtils.isEmpty(jsonStr)) {
                listDevicesResponse = JSON.parseObject(jsonStr, ListDevicesResponse.class);
            }

            //缓存结果到内存
            if (null != listDevicesResponse) {
                // Promoting to memory lets later calls and the update methods find this response
                // without reading disk again.
                mDevicesResponseList.put(listDevicesRequest.formatRequestKey(), listDevicesResponse);
            }
        } catch (Exception e) {
            // A parse failure is logged and the method returns null, because the assignment never
            // completed.
            ALog.e(TAG, "getDevcieAndGroupList parseObject e:" + e.toString());
        }

        return listDevicesResponse;
    }

    /**
     * 获取设备信息
     */
    @Override
    public ListDevicesResponse.Device getDevice(String iotId) {
        ALog.d(TAG, "getDevice iotId:" + iotId);

        // Searches only responses already in memory and returns the first match in the map's
        // iteration order, so a device present in several responses yields whichever entry is
        // visited first.
        for (Map.Entry<String, ListDevicesResponse> entry : mDevicesResponseList.entrySet()) {
            if (null == entry) {
                continue;
            }
            ListDevicesResponse listDevicesResponse = entry.getValue();
            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.deviceList &&
                    !listDevicesResponse.data.deviceList.isEmpty()) {
                List<ListDevicesResponse.Device> deviceList = listDevicesResponse.data.deviceList;
                for (ListDevicesResponse.Device item : deviceList) {
                    if (item != null &&
                            !item.iotId.isEmpty() &&
                            item.iotId.equalsIgnoreCase(iotId)) {

                        return item;
                    }
                }
            }
        }
        return null;
    }



    @Override
    public PanelDevice getPanelDevice(String deviceIotId) {
        ALog.d(TAG, "getPanelDevice iotId:" + deviceIotId);
        if (TextUtils.isEmpty(deviceIotId)) {
            ALog.e(TAG, "getPanelDevice iotId empty");
            return null;
        }
        // Exact, case-sensitive key lookup, unlike the iotId matching used for Device objects.
        return mDevicesList.get(deviceIotId);
    }


    /**
     * 删除设备
     */
    @Override
    public void removeDevice(String iotId) {
        ALog.d(TAG, "removeDevice iotId:" + iotId);
        if (TextUtils.isEmpty(iotId)) {
            ALog.e(TAG, "removeDevice iotId empty");
            return;
        }

        // Every in-memory response is checked, because the same device can appear in the responses
        // of several requests.
        for (Map.Entry<String, ListDevicesResponse> entry : mDevicesResponseList.entrySet()) {
            if (null == entry) {
                continue;
            }
            boolean uppdate = false;
            ListDevicesResponse listDevicesResponse = entry.getValue();

            //1 将设备从deviceList[]中清除
            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.deviceList &&
                    !listDevicesResponse.data.deviceList.isEmpty()) {

                List<ListDevicesResponse.Device> deviceList = listDevicesResponse.data.deviceList;

                // Iterator.remove is the only way to delete from the list while walking it; the
                // loop does not stop at the first hit, so duplicate entries are all removed.
                Iterator<ListDevicesResponse.Device> itRemove = deviceList.iterator();
                while (itRemove.hasNext()) {
                    ListDevicesResponse.Device item = itRemove.next();
                    if (item != null &&
                            !item.iotId.isEmpty() &&
                            item.iotId.equalsIgnoreCase(iotId)) {

                        itRemove.remove();
                        uppdate = true;
                    }
                }
            }

            //2 将设备从groupList[]中清除
            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.groupList &&
                    !listDevicesResponse.data.groupList.isEmpty()) {
                // The device's id is also removed from each group's member list, so groups do not
                // keep pointing at a removed device.
                List<ListDevicesResponse.DeviceGroup> eviceGroupList = listDevicesResponse.data.groupList;
                for (ListDevicesResponse.DeviceGroup item : eviceGroupList) {
                    if (null == item || null == item.iotIdList || item.iotIdList.isEmpty()) {
                        continue;
                    }

                    Iterator<String> itRemove = item.iotIdList.iterator();
                    while (itRemove.hasNext()) {
                        String tmp = itRemove.next();
                        if (!TextUtils.isEmpty(iotId) && tmp.equalsIgnoreCase(iotId)) {
                            itRemove.remove();
                            uppdate = true;
                        }
                    }
                }
            }

            // Only responses that actually changed are rewritten to memory and disk.
            if (uppdate) {
                saveDevcieAndGroupList(entry.getKey(), listDevicesResponse);
            }
        }
    }



    /**
     * 保存设备列表上下文
     */
    @Override
    public boolean saveDevcieAndGroupList(ListDevicesRequest listDevicesRequest, ListDevicesResponse listDevicesRsp) {
        ALog.d(TAG, "saveDevcieAndGroupList request :" + listDevicesRequest + " response:" + listDevicesRsp);

        if (null == listDevicesRequest ||
                null == listDevicesRsp) {
            ALog.e(TAG, "saveDevcieAndGroupList request empty error");
            return false;
        }

        // Delegates with the request's formatted key, so the save lands under the key that
        // getDevcieAndGroupList looks up.
        return saveDevcieAndGroupList(listDevicesRequest.formatRequestKey(), listDevicesRsp);
    }

    @Override
    public void setPanelDevice(String deviceIotId, PanelDevice device) {
        ALog.d(TAG, "setPanelDevice iotId:" + deviceIotId + " panelDevice:" + device);
        // Both checks are needed because ConcurrentHashMap.put throws on a null key or value.
        if (TextUtils.isEmpty(deviceIotId) ||
                null == device) {
            ALog.e(TAG, "setPanelDevice iotId panelDevice empty");
            return;
        }

        mDevicesList.put(deviceIotId, device);
    }

    @Override
    public void updateDeviceNickName(String iotId, String nickName) {
        ALog.d(TAG, "updateDeviceNickName iotId:" + iotId + " newNickName:" + nickName);

        for (Map.Entry<String, ListDevicesResponse> entry : mDevicesResponseList.entrySet()) {
            if (null == entry) {
                continue;
            }
            ListDevicesResponse listDevicesResponse = entry.getValue();
            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.deviceList &&
                    !listDevicesResponse.data.deviceList.isEmpty()) {
                List<ListDevicesResponse.Device> list = listDevicesResponse.data.deviceList;
                // Every match is renamed, and the response is saved once per matching device
                // rather than once per response.
                for (ListDevicesResponse.Device item : list) {
                    if (item != null &&
                            !item.iotId.isEmpty() &&
                            item.iotId.equalsIgnoreCase(iotId)) {

                        item.nickName = nickName;

                        saveDevcieAndGroupList(entry.getKey(), listDevicesResponse);
                    }
                }
            }
        }
    }

    @Override
    public void updateDeviceStatus(String iotId, int status) {
        ALog.d(TAG, "updateDeviceStatus iotId:" + iotId + " value:" + status);

        for (Map.Entry<String, ListDevicesResponse> entry : mDevicesResponseList.entrySet()) {
            if (null == entry) {
                continue;
            }
            ListDevicesResponse listDevicesResponse = entry.getValue();
            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.deviceList &&
                    !listDevicesResponse.data.deviceList.isEmpty()) {
                List<ListDevicesResponse.Device> list = listDevicesResponse.data.deviceList;
                // Same pattern as the nickname update: each matching device in each cached
                // response gets the new status and triggers a save.
                for (ListDevicesResponse.Device item : list) {
                    if (item != null &&
                            !item.iotId.isEmpty() &&
                            item.iotId.equalsIgnoreCase(iotId)) {

                        item.status = status;

                        saveDevcieAndGroupList(entry.getKey(), listDevicesResponse);
                    }
                }
            }
        }
    }

    @Override
    public void updateDeviceSwitchValue(String iotId, String identifier, String newSwitchValue) {
        ALog.d(TAG, "updateDeviceSwitchValue iotId:" + iotId + " attrName:" + identifier + " value:" + newSwitchValue);

        for (Map.Entry<String, ListDevicesResponse> entry : mDevicesResponseList.entrySet()) {
            if (null == entry) {
                continue;
            }
            ListDevicesResponse listDevicesResponse = entry.getValue();

            if (null != listDevicesResponse &&
                    null != listDevicesResponse.data &&
                    null != listDevicesResponse.data.deviceList &&
                    !listDevicesResponse.data.deviceList.isEmpty()) {
                List<ListDevicesResponse.Device> deviceList = listDevicesResponse.data.deviceList;
                for (ListDevicesResponse.Device item : deviceList) {
                    if (item != null &&
                            !item.iotId.isEmpty() &&
                            item.iotId.equalsIgnoreCase(iotId)) {

                        List<ListDevicesResponse.DeviceProperty> propertyList = item.propertyList;
                        if (null != propertyList &&
                                !propertyList.isEmpty()) {
                            // The first property whose identifier matches, ignoring case, takes
                            // the new value.
                            for (ListDevicesResponse.DeviceProperty item1 : item.propertyList) {
                                if (null != item1 &&
                                        !TextUtils.isEmpty(item1.identifier) &&
                                        item1.identifier.equalsIgnoreCase(identifier)) {

                                    ALog.d(TAG, "updateDeviceSwitchValue iotId:" + item.iotId + " identifier:" + item1.identifier + " oldvalue:" + item1.value);
                                    item1.value = newSwitchValue;

                                    saveDevcieAndGroupList(entry.getKey(), listDevicesResponse);
                                    // Returning after the first update means only one device in
                                    // one cached response changes, even when other responses hold
                                    // the same device.
                                    return;
                                }
                            }
                            // no matching property on this device, keep looking
                            continue;
                        }
                        // Reached when the matched device has no property list; this ends the
                        // whole search.
                        return;
                    }
                }
            }
        }
    }



    /**
     * 缓存页面上下文
     */
    public boolean saveDevcieAndGroupList(String key, ListDevicesResponse value) {
        ALog.d(TAG, "saveDevcieAndGroupList key :" + key + " response:" + value);

        // An empty key or null response is refused before touching either store.
        if (TextUtils.isEmpty(key) || null == value) {
            ALog.e(TAG, "saveDevcieAndGroupList key or response empty ");
            return false;
        }

        //内存缓存
        mDevicesResponseList.put(key, value);
        String json = null;
        try {
            //JSON序列化
            json = JSON.toJSONString(value);
        } catch (Exception e) {
            // On failure json stays null, and that value is still passed to the disk store.
            ALog.e(TAG, "saveDevcieAndGroupList e:" + e.toString());
        }
        //磁盘缓存
        mDiskLruHelper.saveValue(key, json);

        // True once the guard passes, whether or not serialization succeeded.
        return true;
    }

}

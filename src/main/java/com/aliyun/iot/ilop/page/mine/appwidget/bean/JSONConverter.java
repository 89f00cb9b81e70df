/*
 * Turns server JSON strings into AppWidgetDevice, PropertyBean and AppWidgetScene lists for the
 * widget pages. getAppWidgetDevice and getAppWidgetScene read a bare JSON array, while
 * getDeviceList and getSceneList read an object that wraps the array under a key. Both scene
 * readers hand each element to parseScene, and getAppWidgetDevice hands each device's properties
 * string to getPropertyBeans. Each list-returning method catches any exception, prints it and
 * returns what it has built so far, so bad input gives a short or empty list rather than null.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class JSONConverter {

    /**
     * 把JSON串，转成设备 {@link AppWidgetDevice}相关集合
     *
     * @param json JSONArray
     * @return 集合
     */
    @WorkerThread
    public static ArrayList<AppWidgetDevice> getAppWidgetDevice(@NonNull String json) {
        ArrayList<AppWidgetDevice> deviceList = new ArrayList<>();
        JSONArray results = null;
        try {
            results = JSON.parseArray(json);
            // A failure on any element stops the loop, so only the devices before it are returned.
            // For example, a missing deviceStatus gives a null Integer that cannot unbox into
            // setStatus(int).
            for (int i = 0; i < results.size(); i++) {
                JSONObject device = results.getJSONObject(i);
                AppWidgetDevice bean = new AppWidgetDevice();
                bean.setProductKey(device.getString("productKey"));
                bean.setDeviceName(device.getString("deviceName"));
                bean.setIotId(device.getString("iotId"));
                bean.setNickName(device.getString("nickName"));
                bean.setProductName(device.getString("productName"));
                // This format carries the image under iconUrl, while getDeviceList reads
                // productImage.
                bean.setProductImage(device.getString("iconUrl"));
                bean.setStatus(device.getInteger("deviceStatus"));
                // Passing null means no earlier switch states are carried over. The switch list
                // comes back empty when properties is missing or unparsable, because
                // getPropertyBeans catches its own exceptions.
                bean.setSwitchList(getPropertyBeans(device.getString("properties"), null));
                deviceList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceList;
    }

    /**
     * 把JSON串，转成场景 {@link AppWidgetScene}相关集合
     *
     * @param json JSONArray
     * @return 集合
     * @note 该方法只从 JSONArray 中解析
     */
    @WorkerThread
    public static ArrayList<AppWidgetScene> getAppWidgetScene(@NonNull String json) {
        ArrayList<AppWidgetScene> sceneList = new ArrayList<>();
        JSONArray results = null;
        try {
            results = JSON.parseArray(json);
            for (int i = 0; i < results.size(); i++) {
                JSONObject scene = results.getJSONObject(i);
                // Elements that parseScene rejects are skipped rather than ending the loop.
                AppWidgetScene bean = parseScene(scene);
                if (bean != null) {
                    sceneList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sceneList;
    }

    /**
     * 获取设备Bean，封装成集合
     *
     * @return 集合
     */
    @WorkerThread
    public static ArrayList<AppWidgetDevice> getDeviceList(@NonNull String json) {
        ArrayList<AppWidgetDevice> deviceList = new ArrayList<>();
        try {
            // 外部对象
            JSONObject jsonObject = JSON.parseObject(json);
            // When the key is absent, results is null and the size() call throws; the catch below
            // then returns an empty list.
            JSONArray results = jsonObject.getJSONArray("accountDevDTOList");
            for (int i = 0; i < results.size(); i++) {
                JSONObject device = results.getJSONObject(i);

                AppWidgetDevice bean = new AppWidgetDevice();

                bean.setIotId(device.getString("iotId"));

                bean.setNetType(device.getString("netType"));

                bean.setThingType(device.getString("thingType"));
                bean.setProductKey(device.getString("productKey"));
                // 设备昵称
                bean.setNickName(device.getString("nickName"));
                // deviceName
                bean.setDeviceName(device.getString("deviceName"));
                bean.setProductName(device.getString("productName"));
                bean.setProductImage(device.getString("productImage"));
                Integer status = device.getInteger("status");
                // 没有状态字段时默认为1
                if (status == null) {
                    status = 1;
                }
                // switchList is not filled here, so these devices keep their empty default list.
                // Only this reader sets netType, thingType and categoryImage.
                bean.setStatus(status);
                bean.setCategoryImage(device.getString("categoryImage"));

                deviceList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceList;
    }

    /**
     * 去掉非开关类型
     */
    @WorkerThread
    public static ArrayList<PropertyBean> getPropertyBeans(@NonNull String properties, AppWidgetDevice appWidgetDevice) {
        // Keeps only properties whose type is bool, compared case-insensitively, and whose
        // identifier is not heartbeat. For example,
        // {"dataType":"BOOL","propertyIdentifier":"powerSwitch","propertyValue":"1"} yields one
        // bean with check true and isAddedComponent false. The same input with
        // "propertyValue":"0", or any value other than "1", gives check false. iotId is never set
        // on these beans.
        ArrayList<PropertyBean> result = new ArrayList<>();
        try {
            JSONArray results = JSON.parseArray(properties);
            for (int i = 0; i < results.size(); i++) {
                JSONObject obj = results.getJSONObject(i);
                String dataType;
                if (obj.containsKey("dataType")) {
                    dataType = obj.getString("dataType");
                } else {
                    // 没有dataType时取propertyDataType
                    dataType = obj.getString("propertyDataType");
                }
                // key stays null when propertyIdentifier is absent, and such a property still
                // passes the heartbeat test.
                String key = null;
                if (obj.containsKey("propertyIdentifier")) {
                    key = obj.getString("propertyIdentifier");
                }
                if ("bool".equalsIgnoreCase(dataType) //是开关类型
                        && !("heartbeat".equalsIgnoreCase(key))) { //不是心跳属性
                    PropertyBean switchStatusBean = new PropertyBean();
                    switchStatusBean.setDataType(dataType);
                    // 没获取到属性值，默认是false
                    switchStatusBean.setCheck(false);
                    switchStatusBean.setIsAddedComponent(false);
                    switchStatusBean.setProductKey(obj.getString("productKey"));
                    switchStatusBean.setPropertyId(obj.getString("propertyId"));
                    switchStatusBean.setPropertyIdentifier(key);
                    // 属性名称
                    switchStatusBean.setPropertyName(obj.getString("propertyName"));
                    // propertyValue takes precedence over added_component: when both keys exist,
                    // the added flag stays false and the value alone sets check.
                    if (obj.containsKey("propertyValue")) {
                        // propertyValue为"1"时为开，否则为关
                        if (!("1".equals(obj.getString("propertyValue")))) {
                            switchStatusBean.setCheck(false);
                        } else {
                            switchStatusBean.setCheck(true);
                        }
                    } else if (obj.containsKey("added_component")) {
                        Boolean ac = obj.getBoolean("added_component");
                        // 沿用传入设备中同名开关的选中状态
                        if (appWidgetDevice != null) {
                            // Every switch with the same propertyName overwrites check, so with
                            // duplicate names the last match wins, and with no match check stays
                            // false. A null name in the passed device throws and ends parsing with
                            // the properties collected so far.
                            for (int j = 0; j < appWidgetDevice.getSwitchList().size(); j++) {
                                if (appWidgetDevice.getSwitchList().get(j).getPropertyName().equals(switchStatusBean.getPropertyName())) {
                                    switchStatusBean.setCheck(appWidgetDevice.getSwitchList().get(j).isCheck());
                                }
                            }
                        }
                        // An added_component key mapped to null counts as false.
                        switchStatusBean.setIsAddedComponent(ac == null ? false : ac);
                    }
                    result.add(switchStatusBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 从scenes字段中解析场景集合
     */
    @VisibleForTesting
    @WorkerThread
    public static ArrayList<AppWidgetScene> getSceneList(@NonNull String json) {
        ArrayList<AppWidgetScene> sceneList = new ArrayList<>();
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            JSONArray results = jsonObject.getJSONArray("scenes");
            for (int i = 0; i < results.size(); i++) {
                JSONObject scene = results.getJSONObject(i);
                AppWidgetScene bean = parseScene(scene);
                if (bean != null) {
                    sceneList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sceneList;
    }

    /**
     * 从JSON转成 场景 {@link AppWidgetScene}
     *
     * @param scene 场景JSONObject
     * @return 场景，数据无效时为null
     */
    @Nullable
    @VisibleForTesting
    public static AppWidgetScene parseScene(JSONObject scene) {
        // Returns null for a null or empty object and for one without an id key. An id key mapped
        // to null still passes and gives a scene whose id is null. An absent enable or valid reads
        // as false through getBooleanValue.
        if (scene == null || scene.isEmpty()) {
            return null;
        } else if (!scene.containsKey("id")) { // 包含id时，才认为是合法场景数据
            return null;
        }
        AppWidgetScene bean = new AppWidgetScene();
        bean.id = scene.getString("id");
        bean.name = scene.getString("name");
        bean.description = scene.getString("description");
        bean.enable = scene.getBooleanValue("enable");
        bean.icon = scene.getString("icon");
        bean.iconColor = scene.getString("iconColor");
        bean.valid = scene.getBooleanValue("valid");
        return bean;
    }
}

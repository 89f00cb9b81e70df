/*
 * Decides whether a device is powered on and whether a widget switch can be tapped, by matching
 * property identifiers against a fixed list of power-switch names.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;

import java.util.List;

/**
 * 设备工具类，提供设备相关的方法
 */
public class DeviceUtils {

    public static final DeviceUtils ourInstance = new DeviceUtils();
    /**
     * Matched case-insensitively by isPowerSwitch, so "lightswitch" also counts.
     */
    public static final String[] POWER_PROPERTIES = {"LightSwitch", "WorkSwitch", "PowerSwitch"
            , "allPowerstate"
            , "powerstate"
            , "powerstate1"
            , "powerstate2"
            , "powerstate3"};

    public static DeviceUtils getInstance() {
        return ourInstance;
    }

    /**
     * 判断属性名是否为电源开关
     *
     * Check Whether the prop is a power on key.
     */
    public static boolean isPowerSwitch(@Nullable String prop) {
        if (TextUtils.isEmpty(prop))
            return false;
        for (String property : POWER_PROPERTIES)
            if (property.equalsIgnoreCase(prop))
                return true;
        return false;
    }

    public static boolean isSwitchClickable(PropertyBean property, AppWidgetDevice deviceBean) {
        // A power-switch property is always clickable; any other switch is clickable only while
        // isPowerOn holds for the device.
        return  isPowerSwitch(property.getPropertyIdentifier()) || isPowerOn(deviceBean);
    }

    public static boolean isPowerOn(@Nullable AppWidgetDevice deviceBean) {
        if (deviceBean == null) return false;
        ALog.w("AppWidget", "isPowerOn: "+ JSON.toJSONString(deviceBean));
        // Status 2 gives false. Status 1 gives false only if some power-switch property is
        // unchecked. Any other status, or an online device with no power switch, counts as on.
        if (deviceBean.getStatus() == 2)
            return false;          //device is off-line  设备离线
        if (deviceBean.getStatus() == 1) { //device is on-line    设备在线
            List<PropertyBean> productProps = deviceBean.getSwitchList();
            for (int i = 0; i < productProps.size(); i++)
                if (isPowerSwitch(productProps.get(i).getPropertyIdentifier()) && !productProps.get(i).isCheck())  //device is power-off    设备电源关闭
                    return false;
        }
        return true;    // device is power-on   设备电源打开
    }

}

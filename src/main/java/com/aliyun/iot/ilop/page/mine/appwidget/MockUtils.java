/*
 * Generates fake widget data for testing: lists of devices, properties and scenes of a requested
 * size, filled with random labels. Every label comes from getRandomPrefix, so each call gives a
 * fresh random string even for the same index. roll returns a random int in [0, val).
 */
package com.aliyun.iot.ilop.page.mine.appwidget;

import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MockUtils {

    /**
     * Returns the seed, a slash and four characters picked at random from the table, e.g. seed 3
     * might give "3/aZ9k". The multiplier 61 equals the table length, so indices run from 0 to 60.
     */
    public static String getRandomPrefix(int seed) {
        StringBuilder uuid = new StringBuilder(4);
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        for (int i = 0; i < 4; i++) {
            uuid.append(str.charAt((int) (61 * Math.random())));
        }
        return seed + "/" + uuid.toString();
    }

    public static int roll(int val) {
        // val must be positive, or nextInt throws IllegalArgumentException.
        return new Random().nextInt(val);
    }

    /**
     * A count of zero or less returns an empty list. The two image fields get the same fixed
     * address on every device.
     */
    public static List<AppWidgetDevice> mockDevices(int count) {
        List<AppWidgetDevice> devices = new ArrayList<AppWidgetDevice>();
        for (int i = 0; i < count; i++) {
            AppWidgetDevice device = new AppWidgetDevice();
            device.setIotId(System.currentTimeMillis() / 1000 + " / " + i);
            device.setDeviceName(getRandomPrefix(i) + "");
            device.setNickName(getRandomPrefix(i) + "");
            device.setIotId(getRandomPrefix(i) + "");
            device.setProductKey(getRandomPrefix(i) + "");
            device.setProductImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            device.setCategoryImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            devices.add(device);
        }
        return devices;
    }


    public static List<PropertyBean> mockProperties(String productKey, String iotId, int count) {
        List<PropertyBean> beans = new ArrayList<PropertyBean>();
        for (int i = 0; i < count; i++) {
            PropertyBean b = new PropertyBean();
            b.setIotId(iotId);
            // Even indices are checked and odd ones unchecked; every property has data type BOOL.
            b.setCheck(i % 2 == 0);
            b.setProductKey(productKey);
            b.setDataType("BOOL");
            b.setPropertyId(getRandomPrefix(i) + "");
            b.setPropertyIdentifier(getRandomPrefix(i) + "");
            b.setPropertyName(getRandomPrefix(i) + "");
            beans.add(b);
        }
        return beans;
    }

    public static List<AppWidgetScene> mockScenes(int count) {
        List<AppWidgetScene> scenes = new ArrayList<AppWidgetScene>();
        for (int i = 0; i < count; i++) {
            AppWidgetScene scene = new AppWidgetScene();
            scene.id = getRandomPrefix(i) + "";
            scene.name = getRandomPrefix(i) + "";
            // valid and enable both follow index parity: indices 0, 2 and 4 are true, while 1, 3
            // and 5 are false.
            scene.valid = i % 2 == 0;
            scene.enable = i % 2 == 0;
            scene.icon = "https://icons.example/images/baby-blue-heart-clipart-5.png";
            scene.description = getRandomPrefix(i) + "";
            scene.iconColor = "";
            scenes.add(scene);
        }
        return scenes;
    }


}

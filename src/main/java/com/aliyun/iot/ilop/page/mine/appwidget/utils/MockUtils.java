/*
 * Builds fake devices, switch properties and scenes filled with random text, for filling widget
 * lists without real data. Every text field comes from getRandomPrefix, so values differ on each
 * call while the leading index shows the item's position. A count of zero yields an empty list.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
public class MockUtils {

    public static int roll(int ceiling) {
        // Returns a value from 0 to ceiling minus 1; nextInt throws IllegalArgumentException if
        // ceiling is not positive.
        return new Random().nextInt(ceiling);
    }

    public static String getRandomPrefix(int idx) {
        int codeLength = 4;
        String RANDOM_CODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        StringBuilder randomCode = new StringBuilder(codeLength);
        for (int i = 0; i < codeLength; i++) {
            // Math.random is below 1, so the index always falls within 0 to length minus 1.
            int index = (int) (RANDOM_CODE.length() * Math.random());
            randomCode.append(RANDOM_CODE.charAt(index));
        }

        // For idx 3 this gives "3/" followed by four random characters.
        return idx + "/" + randomCode;
    }

    public static List<AppWidgetDevice> mockDevices(int count) {
        List<AppWidgetDevice> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {

            AppWidgetDevice device = new AppWidgetDevice();
            // Epoch seconds joined to the loop index with " / ".
            String prefix = System.currentTimeMillis() / 1000 + " / " + i;
            device.setIotId(prefix);
            device.setDeviceName(getRandomPrefix(i));
            device.setNickName(getRandomPrefix(i));
            device.setIotId(getRandomPrefix(i));
            device.setProductKey(getRandomPrefix(i));
            device.setProductImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            device.setCategoryImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            list.add(device);
        }

        return list;
    }

    public static List<PropertyBean> mockProperties(String productKey, String iotId, int count) {
        List<PropertyBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PropertyBean switchInfoModel = new PropertyBean();
            switchInfoModel.setIotId(iotId);
            // Even positions are checked and odd ones unchecked, so a list of two holds one on and
            // one off switch.
            switchInfoModel.setCheck(i % 2 == 0);
            switchInfoModel.setProductKey(productKey);
            switchInfoModel.setDataType("BOOL");
            switchInfoModel.setPropertyId(getRandomPrefix(i));
            switchInfoModel.setPropertyIdentifier(getRandomPrefix(i));
            switchInfoModel.setPropertyName(getRandomPrefix(i));
            list.add(switchInfoModel);
        }

        return list;
    }

    public static List<AppWidgetScene> mockScenes(int count) {
        List<AppWidgetScene> list = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            AppWidgetScene scene = new AppWidgetScene();

            scene.id = getRandomPrefix(i) + "";
            scene.name = getRandomPrefix(i) + "";
            // valid and enable follow the same even/odd pattern, giving alternating usable and
            // unusable scenes.
            scene.valid = i % 2 == 0;
            scene.enable = i % 2 == 0;
            scene.icon = "https://images.example/images/baby-blue-heart-clipart-5.png";
            scene.description = getRandomPrefix(i) + "";
            scene.iconColor = "";
            list.add(scene);
        }

        return list;
    }


}

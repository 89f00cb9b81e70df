/*
 * Parses and writes the app's beans with fastjson to check how their fields map to JSON keys. OTA
 * list entries accept either of two keys for several fields when read, but write only the primary
 * key. Plugin info carries its package object under the key "package", both when read and when
 * written.
 */
package com.aliyun.iot.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app's beans read and written by their @JSONField keys, as the OTA list and the plugin cache do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonBeansTest {

    @Test
    public void otaListEntriesReadEitherKeyAndWriteThePrimaryOne() {
        // The first entry uses the primary keys and the second the alternates deviceStatus,
        // deviceNetType, deviceIcon and deviceDisplayName; both must fill the same fields.
        List<OTADeviceSimpleInfo> list = JSON.parseArray("["
                + "{\"iotId\":\"d1\",\"status\":1,\"netType\":\"NET_WIFI\",\"image\":\"a.png\",\"deviceName\":\"Lamp\",\"size\":\"1024\"},"
                + "{\"iotId\":\"d2\",\"deviceStatus\":3,\"deviceNetType\":\"NET_BT\",\"deviceIcon\":\"b.png\",\"deviceDisplayName\":\"Plug\"}"
                + "]", OTADeviceSimpleInfo.class);

        assertEquals(2, list.size());
        assertEquals(1, list.get(0).status);
        assertEquals("Lamp", list.get(0).deviceName);
        // size stays the string "1024" and is not turned into a number.
        assertEquals("1024", list.get(0).size);
        OTADeviceSimpleInfo second = list.get(1);
        assertEquals(3, second.status);
        assertEquals("NET_BT", second.netType);
        assertEquals("b.png", second.image);
        assertEquals("Plug", second.deviceName);

        // Writing the second entry, which was read from alternate keys, must give status and
        // deviceName and leave out the alternate keys.
        JSONObject written = JSON.parseObject(JSON.toJSONString(second));
        assertEquals(3, written.getIntValue("status"));
        assertEquals("Plug", written.getString("deviceName"));
        assertFalse(written.containsKey("deviceStatus"));
        assertFalse(written.containsKey("deviceDisplayName"));
    }

    @Test
    public void pluginInfoKeepsItsPackageUnderTheKeyItsAccessorsName() {
        // "package" is a reserved word in Java, so no field can carry that name; the key is
        // reached through getPackage() and must be written back as "package".
        PluginInfo info = JSON.parseObject(
                "{\"boneConfig\":{\"name\":\"light\"},\"package\":{\"zipUrl\":\"http://127.0.0.1/p.zip\",\"md5\":\"abc\"}}",
                PluginInfo.class);

        // Nested objects come back as fastjson JSONObject values and are read with getString.
        assertEquals("http://127.0.0.1/p.zip", info.getPackage().getString("zipUrl"));
        assertEquals("light", info.getBoneConfig().getString("name"));
        JSONObject written = JSON.parseObject(JSON.toJSONString(info));
        assertTrue(written.containsKey("package"));
        assertEquals("abc", written.getJSONObject("package").getString("md5"));
    }
}

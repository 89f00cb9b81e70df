package com.aliyun.alink.linksdk.logextra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.alink.linksdk.tmp.extbone.PageBridge;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.StartActivity;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceOffLogHelper;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.LogConfig;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.LogFileUtil;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.LogBean;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cloudstandin.CloudStandIn;

/**
 * The device log a provisioning diagnosis kept (encrypted on the phone) goes up with the app's log when the add-device
 * page asks for the upload: decrypted, into the file store the cloud gives for it, and reported done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceLogUpdateCloudTest {
    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void theDiagnosedDevicesLogIsUploadedWithTheAppLog() throws Exception {
        // what the diagnosis of a device that failed to join left: its log file and the device's signed name for it
        String log = "wifi: join ap failed, reason 15\n";
        LogFileUtil.getInstance().saveLogMessage(log.getBytes(StandardCharsets.UTF_8));
        String path = LogFileUtil.getInstance().saveLogFile("a1Plug00002_plug07_log.txt", "a1Plug00002", "plug07", "1.2.0");
        assertFalse("kept encrypted", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains(log));
        LogBean bean = new LogBean();
        bean.setLogName("a1Plug00002_plug07_log.txt");
        bean.setLogNameSign("5f2c9e");
        bean.setSignSecretType(1);
        DeviceOffLogHelper.getInstance().setLogBean(bean);
        DeviceOffLogHelper.getInstance().saveDeviceLogInfo("a1Plug00002", "plug07");

        // the user leaves the home for the add-device page, whose bridge asks for the upload
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        ActivityController<HomeActivity> homePage = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // the user goes on once the home shows the account's home (the cloud's credential, the log's identity, is in)
        SignedInStart.waitFor(() -> !UserHomeCachHelper.userSelectHomeId().isEmpty());
        homePage.pause();
        JSONObject uploaded = new PageBridge().call("deviceadd@BoneDeviceAddManager", "BoneUploadLogcat", "{}");
        JsonObject store = cloud.state().getAsJsonObject("deviceFiles").getAsJsonObject(uploaded.getString("deviceLog"));
        assertEquals("done", store.get("status").getAsString());
        assertEquals("5f2c9e", store.getAsJsonObject("request").get("sign").getAsString());
        JsonObject stored = cloud.state().getAsJsonArray("storedObjects").get(0).getAsJsonObject();
        assertEquals("devicelog/a1Plug00002/plug07/a1Plug00002_plug07_log.txt", stored.get("object").getAsString());
        String header = "productKey:a1Plug00002\ndeviceName:plug07\nfwVersion:1.2.0\n-------------\n";
        assertEquals((header + log).getBytes(StandardCharsets.UTF_8).length, stored.get("size").getAsInt());
        assertNotEquals("", uploaded.getString("appLog"));
        assertFalse("the phone's copy is gone", new File(LogConfig.DEVICE_LOG_FILEPath, "a1Plug00002_plug07_log.txt").exists());
    }
}

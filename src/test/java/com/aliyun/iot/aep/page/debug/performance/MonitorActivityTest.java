package com.aliyun.iot.aep.page.debug.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.debug.DebugMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * The performance monitor: with device logging on, "update" needs an interval and a frequency;
 * then the account's online devices (from the cloud) are handed to the monitor service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MonitorActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void updateChecksItsInputThenMonitorsTheOnlineDevices() throws Exception {
        MonitorActivity page = Robolectric.buildActivity(MonitorActivity.class, DebugMenu.openTool(4, true)).setup().get();
        // Update's input checks are tested with device logging on, so the switch is set before any
        // press.
        page.device_sv.setChecked(true);

        // An empty interval is the case refused first.
        page.ed_interval.setText("");
        page.btn_update.performClick();
        assertEquals(page.getString(R.string.log_update_error1), ShadowToast.getTextOfLatestToast());

        page.ed_interval.setText("5");
        page.ed_frequency.setText("2");
        page.btn_update.performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent service = null;
        // Up to 500 rounds 10 ms apart, roughly five seconds, running posted main-thread work each
        // round while the device list comes back from the cloud. If no service starts, service
        // stays null and the next assertion fails with a NullPointerException.
        for (int i = 0; i < 500 && service == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
        List<String> iotIds = new ArrayList<>();
        // Each ParcelableData in the extra carries an iotId; all of them are collected so a
        // failing assertion prints the whole list.
        for (ParcelableData device : service.<ParcelableData>getParcelableArrayListExtra("deviceList")) {
            iotIds.add(device.iotId);
        }
        assertTrue(iotIds.toString(), iotIds.contains("iot-light-1"));
        assertTrue(iotIds.toString(), !iotIds.contains("iot-thermo-1"));
    }
}

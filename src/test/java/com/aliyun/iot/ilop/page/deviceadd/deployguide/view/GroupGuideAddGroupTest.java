/*
 * Opens the group guide for two new device ids and waits for its home name. It then taps the group
 * row, takes the intent started for a result, and builds the add-group activity from that intent.
 * The test types a name and confirms, then hands the add-group page's result code and intent back
 * to the guide with receiveResult. The guide's group name then shows the chosen name. waitFor
 * advances the main looper 100 ms per round within a 20 s real-time limit.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * Making a group of the devices just added, from the group guide, under the program's own start: the guide's
 * group row opens page/device/group/deploy/addgroup with the new devices, and the name chosen there comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupGuideAddGroupTest {
    /**
     * Started before the test and stopped after it. No wait for the module scan here; the
     * home-name wait below covers the page's loading.
     */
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
    public void theGroupRowOpensTheGroupPageWithTheNewDevicesAndTakesBackItsName() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("DEVICE_BIND_SUCCESS", new ArrayList<>(Arrays.asList("iot-light-1", "iot-plug-1")));
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/page/device/group/deploy/guide"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(bundle);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        DeployDeviceGroupGuideSuccessActivity guide = Robolectric.buildActivity(DeployDeviceGroupGuideSuccessActivity.class, intent).setup().get();
        // The home name arriving shows that the page has loaded from the cloud before the group
        // row is tapped.
        waitFor(() -> "My home".equals(((TextView) guide.findViewById(R.id.tv_home_name)).getText().toString()));

        guide.findViewById(R.id.ll_group).performClick();
        ShadowActivity.IntentForResult opened = waitForStarted(shadowOf(guide));
        assertEquals(DeployDeviceAddGroupActivity.class.getName(), opened.intent.getComponent().getClassName());
        // A copy of the started intent, so the group page works on its own intent while
        // opened.intent stays as started for receiveResult below.
        DeployDeviceAddGroupActivity group = Robolectric.buildActivity(DeployDeviceAddGroupActivity.class, new Intent(opened.intent)).setup().get();
        // Two entries, one for each iot id in the bundle.
        assertEquals(2, group.mAddDeviceDataList.size());

        group.mEditDeviceGroup.setText("Evening lights");
        group.mOkImg.performClick();
        // OK finishes the page, after which its shadow holds the result code and intent handed
        // back below.
        assertTrue(group.isFinishing());
        // Delivers the group page's result to the guide as the answer to the request it started.
        shadowOf(guide).receiveResult(opened.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        assertEquals("Evening lights", ((TextView) guide.findViewById(R.id.tv_group_name)).getText().toString());
    }

    private static ShadowActivity.IntentForResult waitForStarted(ShadowActivity activity) {
        // A one-element array lets the lambda keep what it polled. Each
        // getNextStartedActivityForResult call takes the intent off the queue, so it must be
        // stored on the same call that sees it.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = activity.getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

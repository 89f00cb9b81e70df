/*
 * Opens each deploy-guide activity from an intent resolved through the manifest for a page URL,
 * then polls until the page's views or the cloud's JSON state show the expected values. setUp
 * starts the cloud and waits for ModuleManager to hold IHomeModule and IUserDeviceModule, because
 * the module scan runs in the background. nickName looks a device up in cloud.state(). waitFor
 * runs the main looper and real time together, so the page's tasks and the network work both move
 * on.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The deploy guides after adding: the page a URL opens shows the new device's name and the home from the cloud;
 * after a batch add it also names the new devices in the cloud after the first one, numbered.
 */
@RunWith(RobolectricTestRunner.class)
public class DeployGuidePagesTest {
    /**
     * Started before each test and stopped after it; its state() JSON is where the tests read the
     * nicknames the pages wrote.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // the program has started; its module scan (ModuleManager.init) runs in the background
        waitFor(() -> ModuleManager.getInstance().getModule(IHomeModule.class) != null
                && ModuleManager.getInstance().getModule(IUserDeviceModule.class) != null);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theGroupGuideShowsTheNewDevicesAndNamesThemInTheCloud() {
        Bundle bundle = new Bundle();
        // The iot ids of the devices just bound; the guide counts and renames these.
        bundle.putStringArrayList("DEVICE_BIND_SUCCESS",
                new ArrayList<>(Arrays.asList("iot-light-1", "iot-plug-1")));
        DeployDeviceGroupGuideSuccessActivity page = Robolectric.buildActivity(DeployDeviceGroupGuideSuccessActivity.class,
                open("https://com.aliyun.iot.ilop/page/device/group/deploy/guide", bundle)).setup().get();

        // Numbering gives the plug "- 01" and the light "- 02", the reverse of their order in the
        // list. The wait is on the plug's name, and the light's is then read once.
        waitFor(() -> "Living room light - 01".equals(nickName("iot-plug-1")));
        assertEquals("Living room light - 02", nickName("iot-light-1"));
        assertEquals("My home", ((TextView) page.findViewById(R.id.tv_home_name)).getText().toString());
        // The count string is formatted with 2, the size of the list passed in.
        assertEquals(page.getString(R.string.devices_added_num, 2), ((TextView) page.findViewById(R.id.tv_device_num)).getText().toString());
        // Only the base name is checked, as a prefix.
        assertTrue(((TextView) page.findViewById(R.id.tv_device_name)).getText().toString().startsWith("Living room light"));
    }

    @Test
    public void theGuideOfANewDeviceShowsItsNameAndHomeFromTheCloud() {
        Bundle bundle = new Bundle();
        bundle.putString("IOTID", "iot-plug-1");
        bundle.putString("PK", "a1Plug00001");
        bundle.putString("DN", "plug01");
        DeployDeviceGuideSuccessActivity page = Robolectric.buildActivity(DeployDeviceGuideSuccessActivity.class,
                open("https://com.aliyun.iot.ilop/page/device/deploy/guide", bundle)).setup().get();

        // the plug has no nickname: the product's name stands for it
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_device_name)).getText().toString().startsWith("Smart plug")
                && "My home".equals(((TextView) page.findViewById(R.id.tv_home_name)).getText().toString()));
    }

    @Test
    public void aNewNameWithAFullStopKeepsTheLetterAfterIt() {
        Bundle bundle = new Bundle();
        bundle.putString("IOTID", "iot-plug-1");
        bundle.putString("PK", "a1Plug00001");
        bundle.putString("DN", "plug01");
        DeployDeviceGuideSuccessActivity page = Robolectric.buildActivity(DeployDeviceGuideSuccessActivity.class,
                open("https://com.aliyun.iot.ilop/page/device/deploy/guide", bundle)).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_device_name)).getText().toString().startsWith("Smart plug"));

        // The name row opens an input dialog, which ShadowDialog.getLatestDialog returns.
        page.findViewById(R.id.ll_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(com.aliyun.iot.link.ui.component.R.id.link_alert_dialog_input);
        input.setText("Plug.2");
        // The input drops the full stop as it is set but keeps the "2" after it, so "Plug.2" reads
        // back as "Plug2".
        assertEquals("Plug2", input.getText().toString());
        // The positive button sends the name; success shows only in the cloud's state, which the
        // wait polls.
        dialog.findViewById(com.aliyun.iot.link.ui.component.R.id.link_alert_dialog_positive).performClick();
        waitFor(() -> "Plug2".equals(nickName("iot-plug-1")));
    }

    /** The intent the program's router sends for a page of the page configuration, resolved through the manifest. */
    private static Intent open(String url, Bundle bundle) {
        Intent intent = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(bundle);
        // With flags 0, this finds the activity whose intent filter matches the action, the
        // default category and the URL, or gives null. The assertion below names the URL when
        // nothing answers.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers " + url, info);
        // An explicit component lets Robolectric.buildActivity start exactly the activity the
        // manifest picked.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return intent;
    }

    private String nickName(String iotId) {
        // Scans the devices array in order and returns the first device with that iotId; it
        // returns null when none matches.
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject().get("nickName").getAsString();
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) {
        // The limit is 20 s of real time, checked before each round.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock 100 ms but takes only about 20 ms of real
            // time, so the page's clock runs about five times as fast as the wall clock. This lets
            // delayed posts fire while background threads keep their real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}

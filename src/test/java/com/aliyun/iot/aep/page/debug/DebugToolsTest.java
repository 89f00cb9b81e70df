/*
 * Opens two debug tools through DebugMenu.openTool and drives them through their views: the
 * provisioning stress test with the user signed in, and the language tool with only the welcome
 * agreement. A CloudStandIn server runs for each test, and any device adding still in progress is
 * stopped before the server is shut down.
 */
package com.aliyun.iot.aep.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.iot.aep.page.debug.distribution.DistributionDebugActivity;
import com.aliyun.iot.aep.page.debug.language.LanguageActivity;
import com.aliyun.iot.aep.sdk.IoTSmart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

import cloudstandin.CloudStandIn;
import devicestandin.WifiDeviceStandIn;

/**
 * The debug tools the debug menu opens, on input, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DebugToolsTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        // AddDeviceBiz is a singleton, so a provisioning round left running would outlive the
        // test. It is stopped before the server it talks to goes away.
        AddDeviceBiz.getInstance().stopAddDevice();
        cloud.stop();
    }

    @Test
    public void theProvisioningStressTestChecksItsInputThenCountsEachRound() throws Exception {
        DistributionDebugActivity page = Robolectric.buildActivity(DistributionDebugActivity.class, DebugMenu.openTool(7, true)).setup().get();
        page.findViewById(R.id.debug_distribution_start).performClick();
        // Start with empty fields reports that input is required, and this happens synchronously
        // on the click.
        assertEquals(page.getString(R.string.debug_distribution_input_required), page.resultView.getText().toString());

        page.productKeyView.setText("a1Light0001");
        page.deviceNameView.setText("light02");
        page.ssidView.setText("home");
        page.passwordView.setText("secret");
        page.roundsView.setText("2");
        // the light waits on the network "home" for its Wi-Fi
        try (WifiDeviceStandIn network = new WifiDeviceStandIn("home", "secret").point().waiting("a1Light0001", "light02")) {
            page.findViewById(R.id.debug_distribution_start).performClick();
            // Waits at most 600 passes of 20 ms, about 12 s, while page.running is set. The loop
            // itself never fails, so a run still going at that point is caught by the result
            // assertion.
            for (int i = 0; i < 600 && page.running; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Two rounds were asked for, and the result string is expected to be formatted with 2, 2,
        // 2 and 0.
        assertEquals(page.getString(R.string.debug_distribution_result, 2, 2, 2, 0), page.resultView.getText().toString());
    }

    @Test
    public void theLanguageTestSwitchesTheProgramsLanguage() throws Exception {
        LanguageActivity page = Robolectric.buildActivity(LanguageActivity.class, DebugMenu.openTool(14, false)).setup().get();
        // The program-wide value from IoTSmart and the page label must both show the chosen
        // language, the label marking it as manual.
        page.choose("en-US");
        assertEquals("en-US", IoTSmart.getLanguage());
        assertTrue(page.currentView.getText().toString().contains("en-US (manual)"));
        // The auto row is found by its position in LANGUAGES rather than a fixed index, then
        // clicked on the list so the label switches to (auto).
        int auto = Arrays.asList(LanguageActivity.LANGUAGES).indexOf("auto");
        ListView list = page.findViewById(R.id.debug_language_list);
        shadowOf(list).performItemClick(auto);
        assertTrue(page.currentView.getText().toString().endsWith("(auto)"));
    }
}

package com.aliyun.iot.aep.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.iot.aep.page.debug.distribution.DistributionDebugActivity;
import com.aliyun.iot.aep.page.debug.language.LanguageActivity;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cloudstandin.CloudStandIn;

/**
 * The debug tools the debug menu opens, on input, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugToolsTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        AConfigure.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AddDeviceBiz.getInstance().stopAddDevice();
        cloud.stop();
    }

    @Test
    public void theProvisioningStressTestChecksItsInputThenCountsEachRound() throws Exception {
        DistributionDebugActivity page = Robolectric.buildActivity(DistributionDebugActivity.class).setup().get();
        page.findViewById(R.id.debug_distribution_start).performClick();
        assertEquals(page.getString(R.string.debug_distribution_input_required), page.resultView.getText().toString());

        page.productKeyView.setText("a1Light0001");
        page.deviceNameView.setText("light02");
        page.ssidView.setText("home");
        page.passwordView.setText("secret");
        page.roundsView.setText("2");
        page.findViewById(R.id.debug_distribution_start).performClick();
        for (int i = 0; i < 600 && page.running; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page.getString(R.string.debug_distribution_result, 2, 2, 2, 0), page.resultView.getText().toString());
    }

    @Test
    @Config(application = AApplication.class)
    public void theLanguageTestSwitchesTheProgramsLanguage() {
        LanguageActivity page = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        page.choose("en-US");
        assertEquals("en-US", IoTSmart.getLanguage());
        assertTrue(page.currentView.getText().toString().contains("en-US (manual)"));
        int auto = Arrays.asList(LanguageActivity.LANGUAGES).indexOf("auto");
        ListView list = page.findViewById(R.id.debug_language_list);
        shadowOf(list).performItemClick(auto);
        assertTrue(page.currentView.getText().toString().endsWith("(auto)"));
    }
}

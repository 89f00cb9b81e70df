package com.aliyun.iot.aep.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.page.debug.plugin.IPluginCallBack;
import com.aliyun.iot.aep.page.debug.plugin.PluginBusiness;
import com.aliyun.iot.aep.page.debug.plugin.PluginData;
import com.aliyun.iot.ilop.EarlierRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * Plugin debugging: the versions of a product's plugin come from the cloud (the page lists them to
 * choose the one its plugin route opens).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginVersionsTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // the program starts (MyApplication), a new user signs in on the pages (the SDK starts with the agreement)
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aProductsPluginVersionsComeFromTheCloud() throws Exception {
        final Object[] answer = new Object[1];
        PluginBusiness.getInstance().getPluginInfo("a1Light0001", new IPluginCallBack<List<PluginData>>() {
            @Override
            public void onSuccess(List<PluginData> plugins) {
                answer[0] = plugins;
            }

            @Override
            public void onFail(int code, String msg) {
                answer[0] = code + " " + msg;
            }
        });
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        @SuppressWarnings("unchecked")
        List<PluginData> plugins = (List<PluginData>) answer[0];
        assertEquals(1, plugins.size());
        assertEquals("1.0.0", plugins.get(0).version);
    }
}

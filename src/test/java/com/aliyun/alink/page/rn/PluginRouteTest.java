package com.aliyun.alink.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.iot.ilop.mc.router.MCRouterUrlHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import cloudstandin.CloudStandIn;

/**
 * A device's plugin route from the program's start: "link://router/<product>" goes through the
 * Router to the MC router's MCRouterUrlHandler (its module URL, a pattern), which asks the cloud for
 * the product's route; the cloud has none, so it takes the React Native route (RNRouterUrlHandler,
 * the plugin router set up by the React Native SDK's setup that SDKHelper runs), which asks the
 * cloud for the plugin's URL and opens it through the Router again, in the React Native page
 * (ReactUrlHandler), which takes the page's parameters and starts loading the plugin's bundle.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PluginRouteTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Intent awaitStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void aRouterCodeOpensThePluginPageTheCloudNames() throws Exception {
        // the program starts with the agreement accepted on an earlier run (SDKHelper runs)
        EarlierRun.agreementAccepted();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());

        assertEquals(MCRouterUrlHandler.class, Router.getInstance().findHandler("link://router/a1Light0001").getClass());

        Bundle state = new Bundle();
        state.putString("iotId", "light-1");
        Router.getInstance().toUrl(app, "link://router/a1Light0001", state);

        Intent started = awaitStarted(app);
        assertNotNull("no page opened", started);
        assertEquals(RNActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://plugin.vapp.cloudhost.link/pluginid/a1Light0001", started.getDataString());
        assertEquals("light-1", started.getStringExtra("iotId"));

        // the page: its parameters, then the bundle load through the plugin cache, which asks the
        // cloud for the plugin's detail; the cloud stand-in's plugin has no package (zip) to
        // download, so the page shows the download error (past it, React Native's bridge is native)
        RNActivity page = Robolectric.buildActivity(RNActivity.class, started).setup().get();
        assertEquals("https://plugin.vapp.cloudhost.link/pluginid/a1Light0001", page.pluginUrl);
        assertEquals("light-1", page.params.getString("iotId"));
        assertEquals("en-US", page.params.getString("language"));
        for (int i = 0; i < 300 && page.loadingView.loadError.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, page.loadingView.loadError.getVisibility());
        assertEquals(page.getString(R.string.pagern_load_error_code, "B40005"), page.loadingView.errorCodeView.getText().toString());
    }
}

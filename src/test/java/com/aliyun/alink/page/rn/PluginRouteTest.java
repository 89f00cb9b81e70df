package com.aliyun.alink.page.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.iot.aep.component.bundlemanager.PluginCacheManager;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.rn.PreloadTracker;
import com.aliyun.iot.aep.page.rn.StatusBarHelper;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.iot.ilop.mc.router.MCRouterUrlHandler;
import com.aliyun.iot.sdk.tools.Monitor;
import com.aliyun.iot.sdk.tools.MonitorHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstandin.CloudStandIn;

/**
 * A device's plugin route from the program's start: "link://router/<product>" goes through the
 * Router to the MC router's MCRouterUrlHandler (its module URL, a pattern), which asks the cloud for
 * the product's route; the cloud has none, so it takes the React Native route (RNRouterUrlHandler,
 * the plugin router set up by the React Native SDK's setup that SDKHelper runs), which asks the
 * cloud for the plugin's URL and opens it through the Router again, in the React Native page
 * (ReactUrlHandler), which takes the page's parameters and loads the plugin's bundle: the plugin
 * cache downloads the package the cloud names and unpacks it, the container takes the base JS SDK
 * and has the instance pool create a React instance, which stops at React Native's native bridge.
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

    private static Intent awaitStarted(Application app) throws InterruptedException {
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

    /**
     * The plugin page a route opened: RNActivity on the plugin's URL, its package (the seed folder of the URL's
     * plugin) downloaded and unpacked into the cache, stopped at React Native's bridge (B40010).
     */
    public static RNActivity loaded(Application app, String pluginUrl) throws Exception {
        Intent started = awaitStarted(app);
        assertNotNull("no page opened", started);
        assertNotNull("no page for " + started, started.getComponent());
        assertEquals(RNActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pluginUrl, started.getDataString());
        RNActivity page = Robolectric.buildActivity(RNActivity.class, started).setup().get();
        for (int i = 0; i < 6000 && page.loadingView.loadError.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PluginEntry entry = PluginCacheManager.getInstance().getPluginEntries().get(pluginUrl);
        assertNotNull("the plugin was not cached", entry);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloudstandin/plugins", pluginUrl.substring(pluginUrl.lastIndexOf('/') + 1), "index.js")),
                Files.readAllBytes(Paths.get(entry.getPluginPath(), "index.js")));
        assertEquals(page.getString(R.string.pagern_load_error_code, "B40010"), page.loadingView.errorCodeView.getText().toString());
        return page;
    }

    @Test
    public void aRouterCodeOpensThePluginPageTheCloudNames() throws Exception {
        // a new user agrees and signs in on the pages (SDKHelper runs)
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        EarlierRun.signInOnThePages(app, "13800000000", "demo1234");

        assertEquals(MCRouterUrlHandler.class, Router.getInstance().findHandler("link://router/a1Light0001").getClass());

        // the instance pool reports how each preload of a React instance ended
        final List<Map<String, String>> preloads = new ArrayList<>();
        MonitorHandler preloadReports = new MonitorHandler() {
            @Override
            public void handle(byte level, String event, Map<String, String> args) {
                preloads.add(new HashMap<>(args));
            }

            @Override
            public boolean support(byte level, String event) {
                return PreloadTracker.EVENT.equals(event);
            }
        };
        Monitor.registerHandler(preloadReports);

        Bundle state = new Bundle();
        state.putString("iotId", "light-1");
        Router.getInstance().toUrl(app, "link://router/a1Light0001", state);

        Intent started = awaitStarted(app);
        assertNotNull("no page opened", started);
        assertEquals(RNActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://plugin.vapp.cloudhost.link/pluginid/a1Light0001", started.getDataString());
        assertEquals("light-1", started.getStringExtra("iotId"));

        // the page: its parameters, then the bundle load through the plugin cache, which asks the
        // cloud for the plugin's detail, downloads its package and unpacks it into the cache
        RNActivity page = Robolectric.buildActivity(RNActivity.class, started).setup().get();
        assertEquals("https://plugin.vapp.cloudhost.link/pluginid/a1Light0001", page.pluginUrl);
        assertEquals("light-1", page.params.getString("iotId"));
        assertEquals("en-US", page.params.getString("language"));
        // the container then takes the base JS SDK (a plugin of its own) and asks the instance
        // pool for a React instance; its ReactInstanceManager starts the React context, whose
        // bridge (SoLoader: libreactnativejni, the JS engine) is native and does not load on the
        // JVM: the wait for the context runs out and the page shows "no React instance"
        for (int i = 0; i < 6000 && page.loadingView.loadError.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PluginEntry entry = PluginCacheManager.getInstance().getPluginEntries().get(page.pluginUrl);
        assertNotNull("the plugin was not cached", entry);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloudstandin/plugins/a1Light0001/index.js")),
                Files.readAllBytes(Paths.get(entry.getPluginPath(), "index.js")));
        JSONObject spec = JSON.parseObject(PluginCacheManager.getInstance().getPluginDescription(page.pluginUrl).result);
        assertEquals("bone-aep-rn", spec.getString("runtime"));
        assertEquals(cloud.base() + "/rn/a1Light0001/index.js", spec.getString("entryUrl"));
        Monitor.unregisterHandler(preloadReports);
        assertFalse("the failed preload was not reported", preloads.isEmpty());
        Map<String, String> preload = preloads.get(preloads.size() - 1);
        assertEquals("failed", preload.get("result"));
        assertTrue("the React context was not started", preload.containsKey(StateTracker.KEY_LOAD));
        assertFalse(preload.containsKey(StateTracker.KEY_WAITING_SDK_READY));
        assertEquals(LoadingStatus.GetInstanceError, page.container.loadingStatus);
        assertNull(page.container.instanceManager);
        assertEquals(View.VISIBLE, page.loadingView.loadError.getVisibility());
        assertEquals(page.getString(R.string.pagern_load_error_code, "B40010"), page.loadingView.errorCodeView.getText().toString());
    }

    @Test
    public void anImmersedPluginPageThatCannotLoadShowsItsTitleAndErrorPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EarlierRun.signInOnThePages(app, "13800000000", "demo1234");
        Bundle state = new Bundle();
        state.putString("iotId", "iot-plug-1");
        state.putString("dsl", "{\"extraInfo\":{\"isImmersed\":true,\"title\":{\"values\":[{\"language\":\"en-US\",\"value\":\"Desk plug\"}]}}}");
        Router.getInstance().toUrl(app, "link://router/a1Light0001", state);
        RNActivity page = Robolectric.buildActivity(RNActivity.class, awaitStarted(app)).setup().get();

        // the title bar under the status bar (the loading view's title frame, as adjustTitleHeight sizes it)
        int titleHeight = (int) (StatusBarHelper.getStatusBarHeight(page) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                page.getResources().getDisplayMetrics()));
        assertEquals(titleHeight, page.loadingView.titleLayout.getLayoutParams().height);
        assertEquals("Desk plug", page.loadingView.titleView.getText().toString());
        for (int i = 0; i < 6000 && page.loadingView.loadError.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // (the code: B40010 as above, or B40005 where an earlier test's plugin cache, kept in this JVM, lost its files)
        assertEquals(View.GONE, page.loadingView.progressView.getVisibility());
        assertTrue("the error code is laid out to be read", page.loadingView.errorCodeView.getWidth() > 0
                && page.loadingView.errorCodeView.getText().length() > 0);
        assertTrue(page.loadingView.errorBackButton.getWidth() > 0 && page.loadingView.errorBackButton.getHeight() > 0);
        page.loadingView.errorBackButton.performClick();
        assertTrue(page.isFinishing());
    }
}

package com.aliyun.iot.aep.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.debug.alog.ALogActivity;
import com.aliyun.iot.aep.page.debug.bone.BoneActivity;
import com.aliyun.iot.aep.page.debug.coap.CoapNewActivity;
import com.aliyun.iot.aep.page.debug.crash.CrashActivity;
import com.aliyun.iot.aep.page.debug.distribution.DistributionDebugActivity;
import com.aliyun.iot.aep.page.debug.helper.HelperActivity;
import com.aliyun.iot.aep.page.debug.language.LanguageActivity;
import com.aliyun.iot.aep.page.debug.mesh.MeshScenesAPITestActivity;
import com.aliyun.iot.aep.page.debug.performance.MonitorActivity;
import com.aliyun.iot.aep.page.debug.plugin.PluginDebugActivity;
import com.aliyun.iot.aep.page.debug.provision.ProductListAct;
import com.aliyun.iot.aep.page.debug.record.PluginRecordActivity;
import com.aliyun.iot.aep.page.debug.rhythm.GroupRhythmActivity;
import com.aliyun.iot.aep.page.debug.rhythm.RhythmActivity;
import com.aliyun.iot.aep.page.debug.scan.ScanTestActivity;
import com.aliyun.iot.aep.page.debug.sdk.DiscoveryDebugActivity;
import com.aliyun.iot.aep.page.debug.sdk.InitSdkDebugActivity;
import com.aliyun.iot.aep.page.debug.web.WebActivity;
import com.aliyun.iot.debug.DebugForPublishAppActivity;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.iot.ilop.WelcomePage;
import com.aliyun.iot.utils.EditionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import cloudstandin.CloudStandIn;

/**
 * The debug entry: the debug button's Router URL "ilop://func" opens the debug menu
 * (FunctionActivity, through the manifest), which lists the tools; each tool item opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {

    private CloudStandIn cloud;
    /**
     * The value of the static EditionUtil.APP_BUILD_TYPE before the test, put back in tearDown so
     * a change made during one test does not reach the next, whatever order they run in.
     */
    private String edition;

    @Before
    public void setUp() throws Exception {
        edition = EditionUtil.APP_BUILD_TYPE;
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        EditionUtil.APP_BUILD_TYPE = edition;
        cloud.stop();
    }

    @Test
    public void theDebugEntryListsTheToolsAndEachToolPageOpens() throws Exception {
        // the program starts for a new user, who agrees on the welcome page (SDKHelper sets up the
        // SDKs the tools work on); a debug build, whose home and welcome pages show the debug button
        Application app = RuntimeEnvironment.getApplication();
        // The running application must be MyApplication, since the tools work on what it and the
        // welcome page set up.
        assertEquals(MyApplication.class, app.getClass());
        WelcomePage.open();
        EditionUtil.setEditionDetermine(EditionUtil.DEBUG);
        // the debug button's page routes from itself
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is only built, never shown, so the intent Router starts is captured from the
        // page's shadow instead of being launched.
        Router.getInstance().toUrl(page, "ilop://func");
        Intent entry = shadowOf(page).getNextStartedActivity();
        assertNotNull("the debug URL opened nothing", entry);
        // Resolving through the package manager checks that the manifest maps this intent to
        // FunctionActivity. The menu is then built with that same intent.
        ResolveInfo target = app.getPackageManager().resolveActivity(entry, 0);
        assertNotNull("no page for " + entry.getData(), target);
        assertEquals(FunctionActivity.class.getName(), target.activityInfo.name);

        FunctionActivity menu = Robolectric.buildActivity(FunctionActivity.class, entry).setup().get();
        ListView list = menu.lv_function;
        // Every entry of functions must appear as a list row, and item 2 is checked by its label
        // to pin the order.
        assertEquals(menu.functions.length, list.getAdapter().getCount());
        assertEquals("Bone调试", list.getAdapter().getItem(2));

        // LinkedHashMap keeps insertion order, so the items are clicked from 0 upward. Rows 9, 10
        // and 19 have no entry and are never clicked.
        Map<Integer, Class<? extends Activity>> tools = new LinkedHashMap<>();
        tools.put(0, DebugForPublishAppActivity.class);
        tools.put(1, WebActivity.class);
        tools.put(2, BoneActivity.class);
        tools.put(3, ALogActivity.class);
        tools.put(4, MonitorActivity.class);
        tools.put(5, RhythmActivity.class);
        tools.put(6, CoapNewActivity.class);
        tools.put(7, DistributionDebugActivity.class);
        tools.put(8, PluginDebugActivity.class);
        tools.put(11, InitSdkDebugActivity.class);
        tools.put(12, CrashActivity.class);
        tools.put(13, HelperActivity.class);
        tools.put(14, LanguageActivity.class);
        tools.put(15, GroupRhythmActivity.class);
        tools.put(16, PluginRecordActivity.class);
        tools.put(17, ScanTestActivity.class);
        tools.put(18, DiscoveryDebugActivity.class);
        tools.put(20, MeshScenesAPITestActivity.class);
        tools.put(21, ProductListAct.class);
        for (Map.Entry<Integer, Class<? extends Activity>> tool : tools.entrySet()) {
            shadowOf(list).performItemClick(tool.getKey());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertNotNull("item " + tool.getKey() + " opened nothing", opened);
            assertEquals(tool.getValue().getName(), opened.getComponent().getClassName());
            // Each page is built and the main looper idled so work it posts during startup runs. A
            // page that finishes during that is reported by its simple name.
            Activity toolPage = Robolectric.buildActivity(tool.getValue(), opened).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(tool.getValue().getSimpleName() + " closed", toolPage.isFinishing());
        }
    }

    @Test
    public void aPublicEditionClosesTheDebugMenuAtOnce() {
        // the program as built: MyApplication makes it the public edition
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        // No edition is set in this test, so the public edition here comes from the application
        // itself, with tearDown restoring the build type after the other test.
        assertTrue(EditionUtil.isPublicEdition());
        FunctionActivity menu = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        // Built without an intent, the menu finishes during setup, before showing any tool.
        assertTrue(menu.isFinishing());
    }
}

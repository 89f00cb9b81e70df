/*
 * Exercises the singleton Router, which maps URLs to handlers. Pages that BundleManager reads from
 * the page configuration open as activities. Handlers registered by URL, by module pattern and by
 * regex are chosen in a fixed order. A URL that nothing matches, or that an async handler
 * declines, is started as an activity with the URL as its data. All registrations go straight to
 * Router.getInstance(), and each test uses URLs of its own.
 */
package com.aliyun.iot.aep.component.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.IBundleRegister;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pages registered from the page configuration open through Router by URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class RouterTest {

    @Test
    public void bundleManagerRegistersTheConfiguredPagesAndRouterOpensThem() {
        final List<String> urls = new ArrayList<>();
        // init passes the page configuration to this callback. The callback collects every
        // navigation URL and registers one BaseUrlHandler for them all, so opening any of them
        // should start an activity.
        BundleManager.init(RuntimeEnvironment.getApplication(), new IBundleRegister() {
            @Override
            public void registerPage(Application application, PageConfigure configure) {
                for (PageConfigure.NavigationConfigure item : configure.navigationConfigures) {
                    urls.add(item.navigationIntentUrl);
                }
                Router.getInstance().registerModuleUrlHandler(urls, new BaseUrlHandler() {
                });
            }
        });
        assertTrue(urls.contains("https://com.aliyun.iot.ilop/page/home"));
        assertTrue(urls.contains("https://com.aliyun.iot.ilop/page/loginWelcome"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("homeId", "h1");
        Router.getInstance().toUrl(activity, "https://com.aliyun.iot.ilop/page/home", bundle);

        // The handler started the activity with the URL as data and the bundle as extras, as the
        // two checks show.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://com.aliyun.iot.ilop/page/home", started.getDataString());
        assertEquals("h1", started.getStringExtra("homeId"));
    }

    /**
     * Records every URL it receives, and the request code of the latest call, or -1 when that call
     * did not ask for a result.
     */
    private static final class Recording implements IUrlHandler {
        final List<String> urls = new ArrayList<>();
        int requestCode = -1;

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
            urls.add(url);
            this.requestCode = forResult ? requestCode : -1;
        }
    }

    @Test
    public void exactUrlThenModulePatternThenWholeUrlPatternThenDefault() {
        Recording module = new Recording();
        Recording modulePattern = new Recording();
        Recording ota = new Recording();
        Recording otaDown = new Recording();
        Router.getInstance().registerModuleUrlHandler("https://com.aliyun.iot.ilop/page/test/module", module);
        Router.getInstance().registerRegexUrlHandler(".*?page/test/ota", ota);
        Router.getInstance().registerRegexUrlHandler(".*?page/test/ota/down", otaDown);
        // a module URL given as a pattern (as the MC router registers its plugin route)
        Router.getInstance().registerModuleUrlHandler("link://test/(router|plugin){1}/\\w+$", modulePattern);
        // This exact module URL also fits the module pattern registered above; the test expects
        // the exact registration to receive it.
        Router.getInstance().registerModuleUrlHandler("link://test/router/exact", module);
        Router.getInstance().registerRegexUrlHandler("link://test/plugin/\\w+$", ota);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Expected routes: the module URL with a query string still reaches the exact module
        // handler. ota/down reaches only otaDown, since ota's pattern would need to match the
        // whole URL. The bare page/test/ota reaches ota. The example.invalid URL matches nothing
        // and is started as an activity. plugin/abc goes to the module pattern, and router/exact
        // to its exact handler.
        Router.getInstance().toUrl(activity, "https://com.aliyun.iot.ilop/page/test/module?from=home");
        Router.getInstance().toUrlForResult(activity, "https://com.aliyun.iot.ilop/page/test/ota/down", 7);
        Router.getInstance().toUrl(activity, "page/test/ota");
        Router.getInstance().toUrl(activity, "https://example.invalid/page/test/elsewhere");
        Router.getInstance().toUrl(activity, "link://test/plugin/abc");
        Router.getInstance().toUrl(activity, "link://test/router/exact");

        assertEquals(2, module.urls.size());
        assertEquals("link://test/router/exact", module.urls.get(1));
        assertEquals(1, modulePattern.urls.size());
        assertEquals("link://test/plugin/abc", modulePattern.urls.get(0));
        assertEquals(1, ota.urls.size());
        assertEquals(1, otaDown.urls.size());
        // toUrlForResult set forResult, so the Recording kept 7 and did not reset it to -1.
        assertEquals(7, otaDown.requestCode);
        assertEquals("page/test/ota", ota.urls.get(0));
        Intent byDefault = shadowOf(activity).getNextStartedActivity();
        assertNotNull(byDefault);
        assertEquals("https://example.invalid/page/test/elsewhere", byDefault.getDataString());
        // Only the unmatched URL started an activity; the URLs that handlers received started
        // none.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRequestCodeAsksForAResultOnlyFromAnActivity() {
        Recording country = new Recording();
        Router.getInstance().registerModuleUrlHandler("https://com.aliyun.iot.ilop/page/test/country", country);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The same URL and request code are sent first from an activity, then from the
        // application. Only the activity call reaches the handler with forResult set, so the
        // Recording holds 0x511 after the first call and -1 after the second.
        Router.getInstance().toUrl(activity, "https://com.aliyun.iot.ilop/page/test/country", new Bundle(), 0x511);
        assertEquals(0x511, country.requestCode);
        Router.getInstance().toUrl(RuntimeEnvironment.getApplication(), "https://com.aliyun.iot.ilop/page/test/country", new Bundle(), 0x511);
        assertEquals(-1, country.requestCode);
        assertEquals(2, country.urls.size());
    }

    @Test
    public void anAsyncHandlerThatCannotOpenHandsTheUrlToTheDefault() {
        // An AsyncUrlHandler answers through its callback; passing false declines the URL, and the
        // test expects Router then to start an activity on it.
        Router.getInstance().registerRegexUrlHandler("link://test/\\w+$", new AsyncUrlHandler() {
            @Override
            public void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int requestCode, IAsyncHandlerCallback callback) {
                callback.asyncHandle(false);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(activity, "link://test/abc");
        assertEquals("link://test/abc", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

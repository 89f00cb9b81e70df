/*
 * Sets up a signed-in app with a running cloud, writes a small HTML page into the app's files
 * directory, and opens hybrid URLs through the Router. The container does its work across threads,
 * so the tests repeatedly idle the main looper and poll for the started intent, the web view or
 * the script sent back. openThroughRouter covers the direct open of a local page. awaitScript
 * reads a bridge answer by its callback token. The manifest tests serve the manifest and offline
 * files from a loopback HttpServer on a free port and stop it in a finally block.
 */
package com.aliyun.sdk.lighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.sdk.lighter.bridge.BHABridgeEngine;
import com.aliyun.sdk.lighter.enhance.BHAOfflineResourceManager;
import com.aliyun.sdk.lighter.runtime.BHAManifestManager;
import com.aliyun.sdk.lighter.runtime.activity.BHARootActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cloudstandin.CloudStandIn;

/**
 * The H5 container: the Router hands a hybrid page URL to BHARouterUrlHandler, which opens the
 * local page in BHARootActivity; the page shows it in the BHA web view; a call of the page's bridge ("bha".nativeCall) reaches the plugin and the
 * answer comes back to the page as window.bha.onSuccess / onFailure. A manifest page (served on
 * loopback) is preloaded first - its manifest and offline resources - then opened the same way. Robolectric's WebView runs no
 * script: the test makes the call the page's script makes and reads the script handed back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BHAContainerPageTest {

    private File page;

    /**
     * Started first in setUp, before signing in, and stopped in tearDown.
     */
    private CloudStandIn cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // a new user agrees and signs in on the pages: SDKHelper sets up the
        // H5 container (BHAInitializer, which hands the Router its "ilop://hybrid" handler) and
        // registers the bone services
        Application app = RuntimeEnvironment.getApplication();
        // Checking the class shows that the app's own startup ran, which is what set up the H5
        // container and the Router handler.
        assertEquals(MyApplication.class, app.getClass());
        EarlierRun.signInOnThePages(app, "13800000000", "demo1234");
        assertNotNull(SDKHelper.getIotContext());

        page = new File(app.getFilesDir(), "plugin/index.html");
        // The "plugin" directory is created first, because FileWriter cannot create missing parent
        // directories.
        page.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(page)) {
            writer.write("<html><body>plugin</body></html>");
        }
    }

    /**
     * Puts the page URL, URL-encoded, into the "page" parameter of the hybrid URL and routes it
     * from the application. It then checks that the started intent targets BHARootActivity and
     * carries the page URL decoded back as its data. Finally it builds the activity through setup
     * and idles the looper so the work the page posts has run.
     */
    private BHARootActivity openThroughRouter(String pageUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getInstance().toUrl(app, "ilop://hybrid?page=" + URLEncoder.encode(pageUrl, "UTF-8"), new Bundle());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BHARootActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pageUrl, started.getDataString());
        BHARootActivity root = Robolectric.buildActivity(BHARootActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /**
     * Polls up to 200 times with a 10 ms sleep, idling the looper each round, and fails if no
     * answer appears. Only the last evaluated script is read, so each call must be awaited before
     * the next one. The token is matched inside quotes, so "r1" does not match a longer token.
     */
    private String awaitScript(WebView webView, String token) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.contains("'" + token + "'")) {
                return script;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + token);
    }

    @Test
    public void aHybridUrlOpensTheLocalPageAndItsBridgeCallsReachThePlugin() throws Exception {
        String url = "file://" + page.getAbsolutePath();
        BHARootActivity root = openThroughRouter(url);

        assertEquals(url, root.getContainer().getPageUri().toString());
        // The container's web view is found by its tag under the page root view.
        WebView webView = root.findViewById(R.id.bha_view_page_root_view).findViewWithTag("BHAH5WebView");
        assertNotNull(webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The object registered as the "bha" JavaScript interface is the bridge, so calling
        // nativeCall on it stands in for the page script's call.
        BHABridgeEngine bridge = (BHABridgeEngine) shadowOf(webView).getJavascriptInterface("bha");
        // The arguments are the bridge method, JSON params naming the service, method and args,
        // and the callback token the answer is keyed by.
        bridge.nativeCall("BHAWebViewBridgeCall.callService",
                "{\"serviceId\":\"BoneStatusBarSDK@BoneStatusBarService\",\"methodName\":\"currentHeight\",\"args\":[]}",
                "r1", null);
        String answer = awaitScript(webView, "r1");
        assertTrue(answer, answer.startsWith("window.bha&&window.bha.onSuccess"));
        // The JSON result is the text between the first "','" and the last "')", so an answer
        // shaped like onSuccess('r1','{...}') yields the object in the second argument.
        String json = answer.substring(answer.indexOf("','") + 3, answer.lastIndexOf("')"));
        JSONObject result = new JSONObject(json);
        assertEquals("BHA_SUCCESS", result.getString("ret"));
        assertTrue(result.has("height"));

        // The service exists but the method does not, which gives a failure with code 501 and the
        // container's "method not implemented" message.
        bridge.nativeCall("BHAWebViewBridgeCall.callService",
                "{\"serviceId\":\"BoneStatusBarSDK@BoneStatusBarService\",\"methodName\":\"noSuchMethod\",\"args\":[]}",
                "r2", null);
        String failure = awaitScript(webView, "r2");
        assertTrue(failure, failure.startsWith("window.bha&&window.bha.onFailure"));
        assertTrue(failure, failure.contains("\"code\":\"501\""));
        assertTrue(failure, failure.contains(root.getString(
                com.aliyun.iot.aep.sdk.h5.R.string.jsbridge_core_error_message_method_not_implemented)));

        // No plugin answers to this name, so the answer carries BHA_NO_HANDLER.
        bridge.nativeCall("NoSuchPlugin.call", "{}", "r3", null);
        String noHandler = awaitScript(webView, "r3");
        assertTrue(noHandler, noHandler.contains("BHA_NO_HANDLER"));
    }

    @Test
    public void aPageAskingForAManifestItWasNotOpenedWithStillOpens() throws Exception {
        // The page's own query asks for a manifest, but the hybrid URL has no manifest=true, so
        // nothing was preloaded.
        String url = "file://" + page.getAbsolutePath() + "?bha_manifest=true";
        BHARootActivity root = openThroughRouter(url);

        WebView webView = root.findViewById(R.id.bha_view_page_root_view).findViewWithTag("BHAH5WebView");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The preload view stays hidden and the page loads directly, without waiting for a
        // manifest.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.bha_preload_view).getVisibility());
    }

    @Test
    public void aPageAddressWithEscapesOpensAsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "%2B" must survive: URLEncoder turns it into "%252B" inside the hybrid URL, and the
        // intent data must come back as "a%2Bb", decoded once and no more.
        String url = "file://" + page.getAbsolutePath() + "?name=a%2Bb";
        Router.getInstance().toUrl(app, "ilop://hybrid?page=" + URLEncoder.encode(url, "UTF-8"), new Bundle());
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aManifestPageLoadsItsManifestAndOfflineResourcesBeforeItOpens() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address, and base reads that
        // port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final Map<String, String> files = new HashMap<String, String>();
        // The manifest lists one offline resource by its full URL, so preloading must also fetch
        // app.js from this server.
        files.put("/offlineapp/light/manifest.json", "{\"title\":\"Light\",\"dataPrefetch\":[],\"offlineResources\":[\"" + base + "/offlineapp/light/source/app.js\"]}");
        files.put("/offlineapp/light/source/app.js", "var light = 1;");
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            // An unknown path gets 404. A length of -1 tells HttpServer that no body follows,
            // which is why empty bodies are never written.
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        try {
            String pageUrl = base + "/offlineapp/light/source/index.html";
            // A plain activity is the caller, so the intent the router starts after preloading is
            // recorded on it.
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            Router.getInstance().toUrl(home, "ilop://hybrid?manifest=true&page=" + URLEncoder.encode(pageUrl, "UTF-8"), new Bundle());

            Intent started = null;
            // Preloading runs off the main thread, so the test polls for up to about 5 s, idling
            // the looper each round.
            for (int i = 0; i < 500 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(home).getNextStartedActivity();
                Thread.sleep(10);
            }
            assertNotNull("the page did not open", started);
            assertEquals(BHARootActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(pageUrl, started.getDataString());
            // The extra marks that the page was opened with a preloaded manifest, and the next
            // line checks that app.js is now in the offline cache.
            assertTrue(started.getBooleanExtra("bha_is_manifest", false));
            assertTrue(BHAOfflineResourceManager.getInstance().checkOfflineResourceCacheCompleted(
                    new ArrayList<String>(Collections.singletonList(base + "/offlineapp/light/source/app.js"))));

            // the container takes the manifest the router loaded and shows its page
            BHARootActivity root = Robolectric.buildActivity(BHARootActivity.class, started).setup().get();
            // The container shows its page root and web view only after it takes the manifest, so
            // this is polled the same way.
            WebView webView = null;
            for (int i = 0; i < 500 && webView == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                View pageRoot = root.findViewById(R.id.bha_view_page_root_view);
                webView = pageRoot == null ? null : (WebView) pageRoot.findViewWithTag("BHAH5WebView");
                Thread.sleep(10);
            }
            assertNotNull("no page in the container", webView);
            assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aManifestThatDoesNotFitTheModelFailsWithItsCode() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://localhost:" + server.getAddress().getPort();
        // the one offline resource is written as a text, not a list: the manifest has no model
        final byte[] manifest = ("{\"title\":\"Light\",\"offline_resources\":\"" + base + "/offlineapp/light/source/app.js\"}").getBytes("UTF-8");
        // Only the manifest path is served here; no other path is registered.
        server.createContext("/offlineapp/light/manifest.json", exchange -> {
            exchange.sendResponseHeaders(200, manifest.length);
            exchange.getResponseBody().write(manifest);
            exchange.close();
        });
        server.start();
        try {
            String hybrid = "ilop://hybrid?manifest=true&page=" + URLEncoder.encode(base + "/offlineapp/light/source/index.html", "UTF-8");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            // the first time fetched, the second time from the cache
            for (int open = 0; open < 2; open++) {
                // Resetting first makes sure the toast checked below comes from this open and not
                // from the previous one.
                ShadowToast.reset();
                Router.getInstance().toUrl(home, hybrid, new Bundle());
                EarlierRun.await(() -> ShadowToast.getLatestToast() != null);
                String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
                // Both opens end in a toast that ends with the failure code 40000, and neither
                // starts the page.
                assertTrue(toast, toast.endsWith("40000"));
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aManifestIsAskedForOnThePageHostEvenWhenTheHostNamesTheApp() {
        // Only the path is rewritten: the manifest sits two levels above "source/index.html", as
        // "/offlineapp/light/manifest.json" on the page's own host.
        Uri pageUri = Uri.parse("https://light.example.com/offlineapp/light/source/index.html");
        assertEquals("https://light.example.com/offlineapp/light/manifest.json",
                BHAManifestManager.parseManifestUri(pageUri).toString());
    }
}

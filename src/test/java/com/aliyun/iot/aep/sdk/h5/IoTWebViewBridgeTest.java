/*
 * Drives IoTWebView's chrome client directly with bridge prompt messages and reads back two kinds
 * of answer: the value put into the prompt result at once, and the scripts the view later
 * evaluates on its WebView. Before each test the CloudStandIn server starts and a user signs in
 * through EarlierRun; only then are the activity and a fresh view built, and the server is stopped
 * afterwards. Asynchronous answers and events are queued on the main looper, so tests idle it
 * before reading the last evaluated script. The view field is switched between two pages to choose
 * which one sends a prompt and whose scripts are read.
 */
package com.aliyun.iot.aep.sdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.aliyun.iot.ilop.EarlierRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

/**
 * An H5 page in IoTWebView talks to native services through prompts "bone://{...}"; here the test
 * sends the prompts a page's bridge script sends. The services are the ones the program's start
 * registers (SDKHelper, once a new user has agreed and signed in on the pages).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IoTWebViewBridgeTest {

    private CloudStandIn cloud;
    private Activity activity;
    /**
     * The page that prompt() and lastScript() work on; the event test points it at a second view
     * and back again.
     */
    private IoTWebView view;

    /** What the page's prompt() gets back. */
    private static class PromptAnswer implements BoneJsPromptResult {
        String value;

        @Override
        public void confirm(String value) {
            this.value = value;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void confirm() {
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // Done before the activity and view are built, so the bridge's service lookups below find
        // the registered services.
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new IoTWebView(activity);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private String prompt(String message) {
        PromptAnswer answer = new PromptAnswer();
        // The URL is a fixed page address and the default value is empty; true means the chrome
        // client took the prompt as a bridge call.
        boolean handled = view.chromeClientWrapper.onJsPrompt(view, "https://plugin.example/index.html", message, "", answer);
        assertTrue(handled);
        return answer.value;
    }

    /**
     * The shadow keeps only the most recently evaluated script, so it has to be read right after
     * the action that produced it.
     */
    private String lastScript() {
        WebView webView = (WebView) view.getView();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void syncCallReachesThePluginAndTheAnswerComesBackToThePrompt() throws Exception {
        // The serviceId has the form sdkName@serviceName; a call without a callbackId returns its
        // result straight into the prompt as JSON.
        String answer = prompt("bone://{\"action\":\"callService\",\"serviceId\":\"BoneStatusBarSDK@BoneStatusBarService\","
                + "\"methodName\":\"currentHeight\",\"args\":[]}");
        assertTrue(new JSONObject(answer).has("height"));
    }

    @Test
    public void unknownMethodAnswersTheBridgeErrorMessage() throws Exception {
        JSONObject answer = new JSONObject(prompt("bone://{\"action\":\"callService\","
                + "\"serviceId\":\"BoneStatusBarSDK@BoneStatusBarService\",\"methodName\":\"noSuchMethod\",\"args\":[]}"));
        // A known service with an unknown method answers "501", and the unknown service below
        // answers "404"; both carry a localized message from the h5 resources.
        assertEquals("501", answer.getString("code"));
        assertEquals(activity.getString(com.aliyun.iot.aep.sdk.h5.R.string.jsbridge_core_error_message_method_not_implemented),
                answer.getString("localMsg"));

        JSONObject noService = new JSONObject(prompt("bone://{\"action\":\"callService\","
                + "\"serviceId\":\"NoSDK@NoService\",\"methodName\":\"x\",\"args\":[]}"));
        assertEquals("404", noService.getString("code"));
        assertEquals(activity.getString(com.aliyun.iot.aep.sdk.h5.R.string.jsbridge_core_error_message_no_handler),
                noService.getString("localMsg"));
    }

    @Test
    public void openWithOnlyAUrlOpensThePage() throws Exception {
        final String[] opened = new String[1];
        view.setOnOpenNewPageListener(new IoTWebView.OnOpenNewPageListener() {
            @Override
            public void onOpenNewPage(String url, com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback callback) {
                opened[0] = url;
            }

            @Override
            public void onOpenNewPageForResult(String url, com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback callback) {
            }
        });
        // open is given only a URL string, and that string must reach onOpenNewPage unchanged.
        prompt("bone://{\"action\":\"callContainer\",\"methodName\":\"open\",\"args\":[\"https://plugin.example/next.html\"],\"callbackId\":\"o1\"}");
        assertEquals("https://plugin.example/next.html", opened[0]);
    }

    @Test
    public void asyncCallAnswersThePageCallbackAndPostedEventsReachSubscribers() throws Exception {
        // Registering first sets the page function names, __boneCallback and __boneEvent, that the
        // later scripts begin with.
        prompt("bone://{\"action\":\"callContainer\",\"methodName\":\"registerCallback\",\"args\":[{\"callback\":\"__boneCallback\"}],\"callbackId\":\"c0\"}");
        prompt("bone://{\"action\":\"callContainer\",\"methodName\":\"registerEventCallback\",\"args\":[{\"callback\":\"__boneEvent\"}],\"callbackId\":\"c1\"}");

        // getService answers "{}" to the prompt at once; the real reply comes as a
        // __boneCallback('c2', ...) script after the looper runs.
        String service = prompt("bone://{\"action\":\"getService\",\"sdkName\":\"BoneEventBusSDK\",\"serviceName\":\"BoneEventBus\",\"callbackId\":\"c2\"}");
        assertEquals("{}", service);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(), lastScript().contains("__boneCallback('c2'"));
        String serviceId = "BoneEventBusSDK@BoneEventBus";
        // The payload is Base64 with NO_WRAP; 20 characters encode exactly the first 15 bytes, so
        // the comparison holds whatever follows the serviceId.
        assertTrue(lastScript().contains(Base64.encodeToString(("{\"serviceId\":\"" + serviceId).getBytes(), Base64.NO_WRAP).substring(0, 20)));

        // a second page subscribes to an event, the first one posts it
        IoTWebView other = new IoTWebView(activity);
        IoTWebView first = view;
        view = other;
        prompt("bone://{\"action\":\"callContainer\",\"methodName\":\"registerEventCallback\",\"args\":[{\"callback\":\"__boneEvent\"}],\"callbackId\":\"d1\"}");
        // The second page subscribes to "lightChanged" through the event bus service it got from
        // the first page's getService.
        prompt("bone://{\"action\":\"callService\",\"serviceId\":\"" + serviceId + "\",\"methodName\":\"subscribe\",\"args\":[\"lightChanged\",{}],\"callbackId\":\"d2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        view = first;
        // Back on the first page, which posts the event with {"on":true} as its data.
        prompt("bone://{\"action\":\"callService\",\"serviceId\":\"" + serviceId + "\",\"methodName\":\"post\",\"args\":[\"lightChanged\",{\"on\":true}],\"callbackId\":\"c4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The post's own reply goes to the first page: callback id c4 followed by an empty second
        // argument.
        assertTrue(lastScript(), lastScript().startsWith("__boneCallback('c4','',"));

        view = other;
        // The second page's last script must be the event delivery, carrying the name and the
        // Base64 of the posted data.
        String event = lastScript();
        assertNotNull(event);
        assertTrue(event, event.startsWith("__boneEvent('lightChanged','"));
        assertTrue(event.contains(Base64.encodeToString("{\"on\":true}".getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void aPageClientThatGrantsTheCameraGetsItGranted() {
        BoneWebChromeClient granting = new BoneWebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                request.grant(request.getResources());
            }
        };
        final List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://plugin.example/");
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant");
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
        // The permission request is fed both through the client the view installed on its WebView
        // and through a SystemWebChromeClient wrapping the same page client; each must pass it on,
        // so there are two grants and no deny.
        view.setWebChromeClient(granting);
        shadowOf((WebView) view.getView()).getWebChromeClient().onPermissionRequest(request);
        new SystemWebChromeClient(view, granting).onPermissionRequest(request);
        assertEquals("[grant, grant]", answers.toString());
    }
}

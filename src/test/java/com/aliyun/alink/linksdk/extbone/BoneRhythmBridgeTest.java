/*
 * Calls the BoneRhythm plugin by its service id through an IoTWebView's prompt handler, as a
 * plugin page would, after registering BoneRhythmFactory with the bridge registry. One test flips
 * the shadow microphone permission between two identical requestAudioAuthorization calls and
 * checks that the answer changes. The other checks that toRouterSetting answers success.
 * PromptAnswer keeps the string handed to confirm so that it can be parsed as JSON.
 */
package com.aliyun.alink.linksdk.extbone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.h5.BoneJsPromptResult;
import com.aliyun.iot.aep.sdk.h5.IoTWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plugin page asks the rhythm plugin (BoneRhythm, registered as the program registers it) whether it
 * may record sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoneRhythmBridgeTest {

    /**
     * Only confirm(String) stores anything, so value stays null if the plugin answers through the
     * other two methods.
     */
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

    private JSONObject askAudioAuthorization(IoTWebView page) throws Exception {
        PromptAnswer answer = new PromptAnswer();
        page.chromeClientWrapper.onJsPrompt(page, "https://plugin.example/rhythm.html",
                "bone://{\"action\":\"callService\",\"serviceId\":\"BoneRhythmSDK@BoneRhythm\","
                        + "\"methodName\":\"requestAudioAuthorization\",\"args\":[{}]}", "", answer);
        // Parsed straight after onJsPrompt with no looper idling, so the answer must already be
        // confirmed by the time the prompt returns.
        return new JSONObject(answer.value);
    }

    @Test
    public void audioAuthorizationFollowsTheMicrophonePermission() throws Exception {
        // Registered in each test before the page is built.
        BoneServiceFactoryRegistry.register(new BoneRhythmFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IoTWebView page = new IoTWebView(activity);

        // With the permission denied, the code field holds the string "102".
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("102", askAudioAuthorization(page).getString("code"));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the same field holds the boolean true, which is why
        // getBoolean is used.
        assertEquals(true, askAudioAuthorization(page).getBoolean("code"));
    }

    @Test
    public void openingTheAppSettingsIsAnswered() throws Exception {
        BoneServiceFactoryRegistry.register(new BoneRhythmFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IoTWebView page = new IoTWebView(activity);
        PromptAnswer answer = new PromptAnswer();
        page.chromeClientWrapper.onJsPrompt(page, "https://plugin.example/rhythm.html",
                "bone://{\"action\":\"callService\",\"serviceId\":\"BoneRhythmSDK@BoneRhythm\","
                        + "\"methodName\":\"toRouterSetting\",\"args\":[{}]}", "", answer);
        // The settings call answers with result "success".
        assertEquals("success", new JSONObject(answer.value).getString("result"));
    }
}

package com.aliyun.alink.linksdk.tmp.extbone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.aliyun.iot.aep.sdk.h5.BoneJsPromptResult;
import com.aliyun.iot.aep.sdk.h5.IoTWebView;
import com.aliyun.iot.ilop.EarlierRun;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** A plugin page in IoTWebView as its bridge script drives it: calls to the services the program registers, their answers. */
public class PageBridge {
    private final IoTWebView view;
    private int calls;

    public PageBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new IoTWebView(activity);
        activity.setContentView(view);
        prompt("bone://{\"action\":\"callContainer\",\"methodName\":\"registerCallback\",\"args\":[{\"callback\":\"__boneCallback\"}],\"callbackId\":\"r\"}");
    }

    /** Sends a call whose answer comes as the page's events, not to a callback. */
    public void send(String serviceId, String method, String arguments) {
        prompt("bone://{\"action\":\"callService\",\"serviceId\":\"" + serviceId + "\",\"methodName\":\"" + method
                + "\",\"args\":[" + arguments + "],\"callbackId\":\"e" + (++calls) + "\"}");
    }

    private void prompt(String message) {
        BoneJsPromptResult ignored = new BoneJsPromptResult() {
            @Override
            public void confirm(String value) {
            }

            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
            }
        };
        assertTrue(view.chromeClientWrapper.onJsPrompt(view, "https://plugin.example/index.html", message, "", ignored));
    }

    /** Calls serviceId's method with the arguments (JSON) and gives the page's answer: the result, or {code, message} of a failure. */
    public JSONObject call(String serviceId, String method, String arguments) throws Exception {
        String callbackId = "c" + (++calls);
        prompt("bone://{\"action\":\"callService\",\"serviceId\":\"" + serviceId + "\",\"methodName\":\"" + method
                + "\",\"args\":[" + arguments + "],\"callbackId\":\"" + callbackId + "\"}");
        String prefix = "__boneCallback('" + callbackId + "'";
        EarlierRun.await(() -> lastScript().startsWith(prefix));
        // __boneCallback('id','<failure, Base64>','<result, Base64>')
        String[] parts = lastScript().split("'");
        return new JSONObject(new String(Base64.decode(parts[3].isEmpty() ? parts[5] : parts[3], Base64.DEFAULT)));
    }

    /** The last script the page was given (an answer or an event). */
    public String lastScript() {
        String script = shadowOf((WebView) view.getView()).getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }
}

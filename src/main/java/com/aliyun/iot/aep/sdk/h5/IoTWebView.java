/*
 * Hosts a bridged web view inside a FrameLayout and forwards most BoneWebView methods to it.
 * initWebView, run by every constructor, creates the inner view through the registered factory and
 * tags the user agent. It also wires one message queue, one service instance manager and one
 * invoker into a BridgeChromeClient that handles page-to-native calls. Activity callbacks go to
 * lifecycle managers; pause, resume and results also become events pushed to the page through the
 * queue. URLs on the plugin host get an app key and token appended before loading, and destroy
 * tears everything down, releasing the inner view in a deferred task.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.invoker.AsyncBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.BoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.DefaultBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.SyncBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidator;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidatorManager;
import com.aliyun.iot.aep.sdk.h5.bridge.ActivityLifeCircleManagerImpl;
import com.aliyun.iot.aep.sdk.h5.bridge.H5JSContext;
import com.aliyun.iot.aep.sdk.h5.bridge.OnActivityResultManagerImpl;
import com.aliyun.iot.aep.sdk.h5.bridge.OnNewIntentManagerImpl;
import com.aliyun.iot.aep.sdk.h5.parser.BoneParserImpl;
import com.aliyun.iot.aep.sdk.h5.queue.NativeToJsMessageQueue;
import com.aliyun.iot.aep.sdk.h5.utils.ConvertUtils;
import com.aliyun.iot.aep.sdk.h5.utils.JWTUtils;
import com.aliyun.iot.aep.sdk.h5.view.DebugView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IoTWebView extends FrameLayout implements BoneWebView {
    /**
     * The inner view that receives the forwarded calls; created once in initWebView and set to
     * null by destroy's deferred task.
     */
    public BoneWebView webView;
    public BoneWebSettings settings;
    public WebViewClientWrapper webViewClientWrapper;
    public ChromeClientWrapper chromeClientWrapper;
    /**
     * Kept so setOnOpenNewPageListener can reach the bridge after construction.
     */
    public BridgeChromeClient bridgeChromeClient;

    public ActivityLifeCircleManagerImpl activityLifeCircleManager;
    public OnActivityResultManagerImpl onActivityResultManager;
    public OnNewIntentManagerImpl onNewIntentManager;

    public BoneServiceInstanceManager serviceInstanceManager;
    public BoneInvoker invoker;

    public NativeToJsMessageQueue messageQueue;

    /**
     * setEnv only ever stores "test" or "release"; the value is passed to JWT generation and
     * decides whether the debug badge shows.
     */
    public String env = "release";
    public View debugView;

    /**
     * URLs whose host equals pluginHost get auth params appended in loadUrl; authCode feeds both
     * the key lookup and token generation.
     */
    public String pluginHost = "h5.vendor.example";
    public String authCode = "114d";
    /**
     * Cached lazily by appendAuthParams and cleared when authCode changes, so the next plugin load
     * looks it up again.
     */
    public String appKey = null;

    /**
     * Implemented by the host app to handle the page's container "open" call; the callback passed
     * in is the page's own callback for that call.
     */
    public interface OnOpenNewPageListener {
        void onOpenNewPage(String url, BoneCallback callback);
        void onOpenNewPageForResult(String url, BoneCallback callback);
    }

    public IoTWebView(Context context) {
        super(context);
        // Every constructor ends in initWebView, so the bridge is wired before any other method
        // can be called.
        initWebView(context);
    }

    public IoTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public IoTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IoTWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView(context);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return webView.copyBackForwardList();
    }

    @Override
    public void destroy() {
        // Teardown order matters. Bridge state (queue, service instances, invoker, lifecycle
        // managers) is released first. Then JavaScript is disabled and both clients are detached
        // before stopLoading, so further prompts no longer reach the bridge client.
        removeAllViews();
        messageQueue.reset();
        serviceInstanceManager.onDestroy();
        invoker.onDestroy();
        activityLifeCircleManager.onDestroy((Activity) getContext());
        onActivityResultManager.onDestroy((Activity) getContext());
        onNewIntentManager.onDestroy((Activity) getContext());

        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();

        // The inner view's own destroy and the release of the client references run in a task
        // submitted to ThreadTools rather than inline; once it has run, webView is null and the
        // view must not be used.
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
                webView = null;
                bridgeChromeClient = null;
                chromeClientWrapper = null;
            }
        }, true, 50);
    }

    /**
     * Queues a named event, with optional JSON data, for delivery to the page through the message
     * queue.
     */
    public void emitter(String event, JSONObject data) {
        messageQueue.sendEvent(event, data);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public BoneWebSettings getSettings() {
        return settings;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public View getView() {
        return webView.getView();
    }

    /**
     * Returns what the wrapper reports as its client, not the wrapper that is installed on the
     * inner view.
     */
    @Override
    public BoneWebChromeClient getWebChromeClient() {
        return chromeClientWrapper.getClient();
    }

    @Override
    public BoneWebViewClient getWebViewClient() {
        return webViewClientWrapper.getClient();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }


    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String history) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
    }

    @Override
    public void loadUrl(String url) {
       loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Empty URLs and the URL already loaded are ignored, so calling loadUrl again for the
        // current page does not reload it; reload does that.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (TextUtils.equals(url, getUrl())) {
            return;
        }

        Uri uri = Uri.parse(url);
        if (TextUtils.equals(uri.getHost(), pluginHost)) {
            uri = appendAuthParams(uri);
        }

        // Runs only for navigations that pass the checks above; an ignored URL leaves service
        // instances untouched.
        serviceInstanceManager.reset();
        // An empty header map is treated like null and uses the plain loadUrl overload.
        if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
            webView.loadUrl(uri.toString(), additionalHttpHeaders);
        } else {
            webView.loadUrl(uri.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result extras are converted to JSON and emitted to the page as "BoneReceivedResult".
        // With no Intent, or when conversion fails, the event carries null data; the result
        // manager is notified afterwards either way.
        JSONObject param = null;
        if (data != null) {
            try {
                param = ConvertUtils.fromBundle(data.getExtras());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        emitter("BoneReceivedResult", param);

        onActivityResultManager.onActivityResult((Activity) getContext(), requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        onNewIntentManager.onNewIntent((Activity) getContext(), intent);
    }

    @Override
    public void onPause() {
        webView.onPause();

        // willPause is queued before the queue is paused, and onResume unpauses before queuing
        // didResume, so both events are emitted while the queue is active.
        emitter("willPause", null);
        activityLifeCircleManager.onPause((Activity) getContext());

        messageQueue.setPaused(true);
    }

    @Override
    public void onResume() {
        webView.onResume();

        messageQueue.setPaused(false);

        emitter("didResume", null);
        activityLifeCircleManager.onResume((Activity) getContext());
    }

    public void onStart() {
        activityLifeCircleManager.onStart((Activity) getContext());
    }

    public void onStop() {
        activityLifeCircleManager.onStop((Activity) getContext());
    }

    @Override
    public void reload() {
        webView.reload();
    }

    /**
     * Empty or unchanged codes are ignored; a new code clears the cached appKey so it is derived
     * again for that code.
     */
    public void setAuthCode(String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            return;
        }

        if (TextUtils.equals(authCode, this.authCode)) {
            return;
        }

        this.authCode = authCode;
        this.appKey = null;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /**
     * Values other than "test" or "release" (in any case) leave env unchanged, but the badge state
     * is still reapplied. For example, setEnv("TEST") stores "test" and shows the badge, while a
     * later setEnv("staging") keeps "test".
     */
    public void setEnv(String env) {
        if ("test".equalsIgnoreCase(env)) {
            this.env = "test";
        } else if ("release".equalsIgnoreCase(env)) {
            this.env = "release";
        }

        if ("test".equalsIgnoreCase(this.env)) {
            // The badge is created once, 36dp square in the bottom-right corner with 12dp margins,
            // and is afterwards only toggled between VISIBLE and GONE.
            if (debugView == null) {
                debugView = new DebugView(getContext());
                FrameLayout.LayoutParams params = new LayoutParams(
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getContext().getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getContext().getResources().getDisplayMetrics())
                );
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
                params.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
                addView(debugView, params);
            }
            debugView.setVisibility(VISIBLE);
        } else {
            if (debugView != null) {
                debugView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    /**
     * Without a listener, the page's "open" container call fails with 501.
     */
    public void setOnOpenNewPageListener(OnOpenNewPageListener listener) {
        bridgeChromeClient.setOpenPageListener(listener);
    }

    /**
     * Empty or unchanged hosts are ignored, so pluginHost cannot be set to an empty value.
     */
    public void setPluginHost(String pluginHost) {
        if (TextUtils.isEmpty(pluginHost)) {
            return;
        }

        if (TextUtils.equals(pluginHost, this.pluginHost)) {
            return;
        }

        this.pluginHost = pluginHost;
    }

    @Override
    public void setWebChromeClient(BoneWebChromeClient client) {
        chromeClientWrapper.setClient(client);
    }

    @Override
    public void setWebViewClient(BoneWebViewClient client) {
        webViewClientWrapper.setClient(client);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void zoomBy(float zoomFactor) {
        webView.zoomBy(zoomFactor);
    }

    @Override
    public boolean zoomIn() {
        return webView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return webView.zoomOut();
    }

    /**
     * The guard makes repeated calls harmless; a factory that returns null aborts construction
     * with a RuntimeException.
     */
    private void initWebView(Context context) {
        if (webView != null) {
            return;
        }

        // 加载工厂，并创建webview
        BoneWebViewFactory factory = BoneWebViewFactoryProvider.getBoneWebViewFactory();
        webView = factory.create(context, this);
        if (webView == null) {
            throw new RuntimeException(
                    "get null when call " + factory.getClass()
                            + ".create(Context context); please check current BoneWebViewFactory");
        }

        // 配置相关参数
        settings = new IoTWebSettingsWrapper(webView.getSettings());

        // 拼接 useragent
        String sdkName = "iotContainer";
        int sdkVersion = 7;
        // With these values the user agent gains the suffix "; iotContainer/7".
        String uaString = "; " + sdkName + "/" + sdkVersion;
        settings.appendUSerAgentString(uaString);

        activityLifeCircleManager = new ActivityLifeCircleManagerImpl();
        onActivityResultManager = new OnActivityResultManagerImpl();
        onNewIntentManager = new OnNewIntentManagerImpl();

        // 创建消息队列，并设置js调用时所使用的bridge
        messageQueue = new NativeToJsMessageQueue();
        // getContext() is cast to Activity here and in the lifecycle and destroy methods, so this
        // view must be created with an Activity context or a ClassCastException follows.
        messageQueue.setBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(webView, (Activity) getContext()));

        // 创建js运行时环境
        H5JSContext jsContext = new H5JSContext(this, activityLifeCircleManager, onActivityResultManager, onNewIntentManager, messageQueue);

        // 创建调用代理，并配置其值
        serviceInstanceManager = new BoneServiceInstanceManager(context);
        // The async invoker wraps the sync one and the default invoker receives both, so both
        // paths lead to the same service instance manager that loadUrl resets and destroy tears
        // down.
        SyncBoneInvoker syncBoneInvoker = new SyncBoneInvoker(serviceInstanceManager);
        AsyncBoneInvoker asyncBoneInvoker = new AsyncBoneInvoker(syncBoneInvoker);
        invoker = new DefaultBoneInvoker(asyncBoneInvoker, syncBoneInvoker);

        // 创建 url 解析器，并配置相关值
        BoneParserImpl parser = new BoneParserImpl(messageQueue);

        // 创建权限校验器
        BoneValidator validator = BoneValidatorManager.getDefaultValidator();

        // 创建 ChromeClient，负责处理webview对js的回调
        BridgeChromeClient bridgeChromeClient = new BridgeChromeClient(
                jsContext,
                messageQueue,
                parser,
                validator,
                invoker,
                serviceInstanceManager
        );
        // The bridge client is installed behind a wrapper; setWebChromeClient later changes the
        // wrapper's client rather than the wrapper set on the inner view.
        ChromeClientWrapper chromeClientWrapper = new ChromeClientWrapper(bridgeChromeClient);
        webView.setWebChromeClient(chromeClientWrapper);
        // These locals shadow the fields of the same name, so these assignments are what make the
        // bridge client and wrapper reachable from the other methods.
        this.bridgeChromeClient = bridgeChromeClient;
        this.chromeClientWrapper = chromeClientWrapper;

        // 配置 WebViewClient，负责处理页面加载
        ClientDelegate delegate = new ClientDelegate();
        WebViewClientWrapper wrapper = new WebViewClientWrapper(delegate);
        webView.setWebViewClient(wrapper);
        webViewClientWrapper = wrapper;

        // 添加webview视图
        addView(webView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Rebuilds the URI part by part so query parameters can be appended. The appKey lookup runs
     * only while the cached key is empty, and a failing JWT generation is swallowed, leaving only
     * iotxAppKey appended.
     */
    private Uri appendAuthParams(Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.path(uri.getPath());
        builder.encodedQuery(uri.getEncodedQuery());
        builder.fragment(uri.getFragment());
        builder.authority(uri.getAuthority());

        Context context = getContext().getApplicationContext();
        if (TextUtils.isEmpty(appKey)) {
            appKey = JWTUtils.getAppKey(context, authCode);
        }

        String jwt = null;
        try {
            jwt = JWTUtils.generateJWT(context, authCode, appKey, env);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new parameters follow the existing encoded query, which is copied as is.
        builder.appendQueryParameter("iotxAppKey", appKey);
        if (jwt != null) {
            builder.appendQueryParameter("iotxJwt", jwt);
        }

        return builder.build();
    }
}

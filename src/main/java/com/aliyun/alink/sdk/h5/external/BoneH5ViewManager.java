/*
 * Exposes BoneIotWebView to React Native as the "BoneWebView" component. JS props arrive through
 * the @ReactProp setters, which either change the view's WebSettings directly or are passed by the
 * view to the BoneReactWebViewClient installed in addEventEmitters, and the source prop starts
 * loading. Imperative calls are mapped from names to the COMMAND_ ids in getCommandsMap and run in
 * receiveCommand. The four loading events are exported under their JS handler names, and dropping
 * a view destroys it.
 */
package com.aliyun.alink.sdk.h5.external;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@ReactModule(name = BoneH5ViewManager.REACT_CLASS)
public class BoneH5ViewManager extends SimpleViewManager<BoneIotWebView> {

    public static final String REACT_CLASS = "BoneWebView";

    public static final String HTML_ENCODING = "UTF-8";

    public static final String HTML_MIME_TYPE = "text/html";

    public static final String BLANK_URL = "about:blank";

    public static final String INTENT_URL_PREFIX = "intent://";

    public static final int COMMAND_GO_BACK = 1;

    public static final int COMMAND_GO_FORWARD = 2;

    public static final int COMMAND_RELOAD = 3;

    public static final int COMMAND_STOP_LOADING = 4;

    public static final int COMMAND_INJECT_JAVASCRIPT = 5;

    /**
     * 允许文件路径进行访问
     *
     * @param view
     * @param allowFileAccess
     */
    @ReactProp(name = "allowFileAccess")
    public void setAllowFileAccess(BoneIotWebView view, Boolean allowFileAccess) {
        // Boxed so that a null value (prop removed) maps to false instead of failing on unboxing;
        // file access is on only for an explicit true.
        view.getSettings().setAllowFileAccess(allowFileAccess != null && allowFileAccess);
    }

    /**
     * 开启DomStorage存储的使用
     *
     * @param view
     * @param enabled true为开启，false为关闭
     */
    @ReactProp(name = "domStorageEnabled")
    public void setDomStorageEnabled(BoneIotWebView view, boolean enabled) {
        view.getSettings().setDomStorageEnabled(enabled);
    }

    /**
     * 分发环境
     */
    @ReactProp(name = "boneEnv")
    public void setEnv(BoneIotWebView view, String env) {
        view.setEnv(env);
    }

    /**
     * 设置获取Geolocation支持
     * 默认不支持，需要为true才能支持
     *
     * @param view
     * @param enabled true为开启，false为关闭
     */
    @ReactProp(name = "geolocationEnabled")
    public void setGeolocationEnabled(BoneIotWebView view, Boolean enabled) {
        // Same null-to-false rule: geolocation stays off unless JS passes true.
        view.getSettings().setGeolocationEnabled(enabled != null && enabled);
    }

    /**
     * 注入Javascript代码
     *
     * @param view
     * @param injectedJavaScript js代码String格式
     */
    @ReactProp(name = "injectedJavaScript")
    public void setInjectedJavaScript(BoneIotWebView view, String injectedJavaScript) {
        view.setInjectedJavaScript(injectedJavaScript);
    }

    /**
     * 开启Javascript功能
     *
     * @param view
     * @param enabled true为开启，false为关闭
     */
    @ReactProp(name = "javaScriptEnabled")
    public void setJavaScriptEnabled(BoneIotWebView view, boolean enabled) {
        view.getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * 设置移动系统播放没有用户操作中的媒体内容
     *
     * @param view     视图
     * @param required true为需要，false相反
     */
    @ReactProp(name = "mediaPlaybackRequiresUserAction")
    public void setMediaPlaybackRequiresUserAction(BoneIotWebView view, boolean required) {
        // The JS name says "UserAction" but it sets WebSettings' user-gesture flag; true means
        // media waits for a gesture before playing.
        view.getSettings().setMediaPlaybackRequiresUserGesture(required);
    }

    /**
     * 设置白名单
     *
     * @param view
     * @param originWhitelist
     */
    @ReactProp(name = "originWhitelist")
    public void setOriginWhitelist(BoneIotWebView view, ReadableArray originWhitelist) {
        // A null array leaves whatever whitelist the client already holds.
        if (originWhitelist != null) {
            List<Pattern> whiteList = new LinkedList<Pattern>();
            for (int i = 0; i < originWhitelist.size(); i++) {
                // Each entry is compiled as a regular expression, not matched as a literal string;
                // an invalid pattern throws PatternSyntaxException before setOriginWhitelist runs,
                // so none of the list is applied.
                Pattern pattern = Pattern.compile(originWhitelist.getString(i));
                whiteList.add(pattern);
            }
            view.setOriginWhitelist(whiteList);
        }
    }

    /**
     * 加载数据
     *
     * @param view
     * @param source
     */
    @ReactProp(name = "source")
    public void setSource(BoneIotWebView view, ReadableMap source) {
        if (source != null) {
            // Inline html takes precedence: when both html and uri are present, uri is ignored.
            if (source.hasKey("html")) {
                String html = source.getString("html");
                if (source.hasKey("timeout")) {
                    ((BoneReactWebViewClient) view.getWebViewClient()).setTimeout(source.getInt("timeout"));
                }
                if (source.hasKey("baseUrl")) {
                    // baseUrl is the base that relative links and resources inside the html
                    // resolve against.
                    view.loadDataWithBaseURL(source.getString("baseUrl"), html, HTML_MIME_TYPE, HTML_ENCODING, null);
                } else {
                    view.loadData(html, HTML_MIME_TYPE, HTML_ENCODING);
                }
                return;
            }
            if (source.hasKey("uri")) {
                String url = source.getString("uri");
                String previousUrl = view.getUrl();
                // Re-rendering with the URL the view already reports skips the load, so passing
                // the same {uri} twice keeps the current page state instead of reloading it.
                if (previousUrl != null && previousUrl.equals(url)) {
                    return;
                }
                HashMap<String, String> headerMap = new HashMap<>();
                if (source.hasKey("headers")) {
                    ReadableMap headers = source.getMap("headers");
                    ReadableMapKeySetIterator iter = headers.keySetIterator();
                    while (iter.hasNextKey()) {
                        String key = iter.nextKey();
                        // Header names are compared in lowercase, so "User-Agent" and "USER-AGENT"
                        // are both dropped; every other header is sent with the request.
                        if (!"user-agent".equals(key.toLowerCase(Locale.ENGLISH))) {
                            headerMap.put(key, headers.getString(key));
                        }
                    }
                }
                view.loadUrl(url, headerMap);
                return;
            }
        }
        // Reached when source is null or has neither html nor uri, which clears the view to a
        // blank page.
        view.loadUrl(BLANK_URL);
    }

    /**
     * 设置交由系统默认Intent处理的URL前缀
     */
    @ReactProp(name = "urlPrefixesForDefaultIntent")
    public void setUrlPrefixesForDefaultIntent(BoneIotWebView view, ReadableArray specialUrls) {
        if (null != specialUrls) {
            view.setUrlPrefixesForDefaultIntent(specialUrls.toArrayList());
        }
    }

    @ReactProp(name = "hardwareAccelerationEnabledExperimental", defaultBoolean = true)
    public void sethardwareAccelerationEnabledExperimental(BoneIotWebView view, boolean enabled) {
        // The default is true, so only an explicit false has an effect, switching the view to a
        // software layer.
        if (!enabled) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void addEventEmitters(ThemedReactContext reactContext, BoneIotWebView view) {
        // The setters in BoneIotWebView for injected JavaScript, origin whitelist and intent
        // prefixes forward to this client and do nothing while none is set.
        view.setWebViewClient(new BoneReactWebViewClient(view));
        view.setWebChromeClient(new BoneReactWebChromeClient());
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public BoneIotWebView createViewInstance(ThemedReactContext reactContext) {
        return new BoneIotWebView(reactContext);
    }

    @Override
    public void onDropViewInstance(BoneIotWebView webView) {
        // onHostDestroy can also reach destroy; BoneIotWebView's atomic flag makes only the first
        // call tear down.
        webView.destroy();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS command names map to the ids that receiveCommand switches on.
        return MapBuilder.of(
                "goBack", COMMAND_GO_BACK,
                "goForward", COMMAND_GO_FORWARD,
                "reload", COMMAND_RELOAD,
                "stopLoading", COMMAND_STOP_LOADING,
                "injectJavaScript", COMMAND_INJECT_JAVASCRIPT
        );
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps native event names to JS handler props, so an event named topLoadingFinish is
        // delivered to onLoadEnd.
        return MapBuilder.of(
                "topLoadingStart",
                MapBuilder.of("registrationName", "onLoadStart"),
                "topLoading",
                MapBuilder.of("registrationName", "onLoad"),
                "topLoadingError",
                MapBuilder.of("registrationName", "onError"),
                "topLoadingFinish",
                MapBuilder.of("registrationName", "onLoadEnd")
        );
    }

    @Override
    public void receiveCommand(BoneIotWebView view, int commandId, ReadableArray args) {
        // Ids not listed in getCommandsMap fall through and are ignored.
        switch (commandId) {
            case COMMAND_GO_BACK:
                view.goBack();
                break;
            case COMMAND_GO_FORWARD:
                view.goForward();
                break;
            case COMMAND_RELOAD:
                view.reload();
                break;
            case COMMAND_STOP_LOADING:
                view.stopLoading();
                break;
            case COMMAND_INJECT_JAVASCRIPT:
                // args[0] holds the script; no callback is passed, so its result is not returned
                // to JS.
                view.evaluateJavascript(args.getString(0), null);
                break;
        }
    }

}

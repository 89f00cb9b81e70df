/*
 * Wraps an Android WebView behind the IBHAWebView interface and adds offline resource serving, a
 * JavaScript bridge and page timing. instanceWebView builds the view once: it sets up the
 * settings, installs PageWebViewClient and PageWebChromeClient, and registers the "bha" bridge.
 * Most other methods forward straight to that view, so they need instanceWebView to have run
 * first. The clients record start and finish times, tell the listener, send a per-view render-end
 * runtime event, and report timing to the container. GET requests are answered from
 * BHAOfflineResourceManager: "miniapp" containers go through the manifest's package lookup, and
 * other containers only for URLs that match offlinePatterns, with a remote fetch and save when
 * there is no local copy.
 */
package com.aliyun.sdk.lighter.webview.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.bridge.BHABridgeEngine;
import com.aliyun.sdk.lighter.bridge.BHACallBackContext;
import com.aliyun.sdk.lighter.bridge.BHAPluginEntryManager;
import com.aliyun.sdk.lighter.context.BHAEnvironment;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.context.adaptor.BHAAdaptor;
import com.aliyun.sdk.lighter.enhance.BHAOfflineResourceFetcher;
import com.aliyun.sdk.lighter.enhance.BHAOfflineResourceManager;
import com.aliyun.sdk.lighter.protocol.IBHAPackageResourceHandler;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.runtime.BHAManifest;
import com.aliyun.sdk.lighter.runtime.IBHAContainer;
import com.aliyun.sdk.lighter.runtime.IBHAStatusBarHeight;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;
import com.aliyun.sdk.lighter.utils.BHAH5PatternHelper;
import com.aliyun.sdk.lighter.utils.BHALogUtils;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebBackForwardList;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebSettings;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebViewListener;
import com.aliyun.tg.runtime.event.RuntimeEvent;
import com.aliyun.tg.runtime.event.RuntimeEventCenter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one WebView with its settings, plugin entry manager and listener. The fields are public,
 * so the inner client classes and PageWebView read and write them directly.
 */
public class BHAAndroidWebView implements IBHAWebView {
    /**
     * Receives progress, title, page start and finish, error and pull-down overscroll callbacks.
     * onDestroy sets it to null, and every callback checks for null, so later events are dropped.
     */
    public IBHAWebViewListener listener;

    /**
     * Set in instanceWebView. destroy and onActivityResult use it without a null check, but
     * getJsObject returns null while it is unset.
     */
    public BHAPluginEntryManager entryManager;
    /**
     * Null until instanceWebView succeeds and null again after onDestroy. Most forwarding methods
     * use it without a check, so they need a live view.
     */
    public WebView webView;
    public IBHAWebSettings settings;
    public Context context;
    /**
     * Cache for getVersion. It is filled on the first call and then returned as is.
     */
    public String version;
    public Bundle options;
    public BHAContainerModel containerModel=null;
    /**
     * Evaluated once when the class loads and true on API 19 (KITKAT) and up. It picks the path
     * evaluateJavascript takes.
     */
    public static boolean evaluateJavascriptSupported =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public String pageName;
    /**
     * Only stored and returned. setScale does not change the WebView's zoom.
     */
    public float scale=1.0f;
    /**
     * Set by instanceWebView. When it is true, onPageFinished passes the timestamps below and
     * pageName to the container.
     */
    public boolean performanceEnabled = false;
    /**
     * Only read in this class, as the first timing value handed to setPagePerformanceData.
     */
    public long navigationStartTime;
    /**
     * SystemClock.uptimeMillis() at onPageStarted. This clock does not count deep sleep, so start
     * and finish can be subtracted to get a load duration.
     */
    public long pageStartTime;
    public long pageFinishTime;

    /**
     * Checked by resourceManager.hitTest, only for containers that are not "miniapp". Filled
     * through addOfflineRule.
     */
    public List<Pattern> offlinePatterns = new ArrayList<Pattern>();

    /**
     * Compiles each offline rule of the container model. A null model or a null list leaves
     * offlinePatterns empty. The WebView itself is created later, in instanceWebView.
     */
    public BHAAndroidWebView(BHAContainerModel containerModel) {
        this.containerModel=containerModel;
        if (containerModel!=null&&containerModel.offlineResources!=null){
            for(String pattern:containerModel.offlineResources){
                addOfflineRule(pattern);
            }
        }
    }



    /**
     * Null or empty input is skipped quietly, and input shorter than three characters is logged
     * and dropped (for example "js"). A regex that fails to compile, such as "a(b", is logged
     * instead of thrown, so one bad rule doesn't stop the constructor loop from adding the rest.
     */
    public final void addOfflineRule(String pattern){
        if(TextUtils.isEmpty(pattern)){
            return;
        }
        if(pattern!=null&&pattern.length()<3){
            BHALogUtils.logw("BHAAndroidWebView", "Rule ignored due to less than 3 chars: "+pattern);
            return;
        }
        Pattern compiledPattern = null;
        try{
            compiledPattern = Pattern.compile(pattern);
            this.offlinePatterns.add(compiledPattern);
        }
        catch (Throwable e){
            BHALogUtils.loge("BHAAndroidWebView", "Rule compile with error: "+pattern);
        }
    }


    /**
     * Returns null when there is no view or it has not been laid out (width or height of 0).
     * Otherwise it draws the visible area into a new ARGB_4444 bitmap, which uses 2 bytes per
     * pixel, so a 1080x1920 view takes 1080*1920*2 = 4,147,200 bytes.
     */
    @Override
    public Bitmap getPageSnapshot() {
        Bitmap bitmap = null;
        int contentWidth = 0;
        int contentHeight = 0;
        if (webView != null) {
            contentWidth = webView.getWidth();
            contentHeight = webView.getHeight();
            if (contentWidth > 0 && contentHeight > 0) {
                Rect bounds = new Rect(0,0,contentWidth,contentHeight);
                bitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_4444);
                webView.draw(new Canvas(bitmap));
            }
        }

        return bitmap;
    }

    /**
     * Returns false without reading or writing any of its arguments.
     */
    @Override
    public boolean getCurrentPageSnapshot(Rect srcRect, Rect destRect, Bitmap bitmap, boolean filter, int refCount) {
        return false;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Forwards to the WebView, so it needs instanceWebView to have created the view.
     */
    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setOptions(Bundle bundle) {
        options = bundle;
    }

    @Override
    public Bundle getOptions() {
        return options;
    }

    @Override
    public View getView() {
        return webView;
    }

    /**
     * Releases the plugin entries, then the WebView, but keeps the reference. onDestroy, by
     * contrast, detaches the view and clears the reference.
     */
    @Override
    public void destroy() {
        entryManager.onDestroy();
        webView.destroy();
    }

    /**
     * A second call does nothing, because the first one sets webView to null.
     */
    @Override
    public void onDestroy() {
        if(webView != null) {
            this.webView.setVisibility(View.GONE);
            this.webView.removeAllViews();
            if(this.webView.getParent() != null) {
                ((ViewGroup)this.webView.getParent()).removeView(this.webView);
            }
            this.webView.destroy();
            // With the reference cleared, the null-checked methods (onBackPressed,
            // addJavascriptInterface, evaluateJavascript) do nothing, and the next instanceWebView
            // call builds a fresh view.
            this.webView = null;
            this.listener = null;
            ALog.i("BHAAndroidWebView", "page WebView destroy");
        }
    }

    @Override
    public void onResume() {
        // The pause and resume calls are forwarded only on API 11 (HONEYCOMB) and up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    /**
     * Returns false whether or not onPause has been called.
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        entryManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumes the back key by moving one entry back in history. It returns false, so the host
     * handles the key, when there is no view or no history. This check does not read
     * canGoBackDisabled.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    /**
     * Only logs the URL and state. Nothing else is changed.
     */
    @Override
    public void setCurrentUrl(String url, String state) {
        ALog.i("BHAWebView", "setCurrentUrl: " + url + " state : " + state);
    }

    @Override
    public void invokeZoomPicker() {
        webView.invokeZoomPicker();
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return webView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return webView.overlayVerticalScrollbar();
    }

    /**
     * After disableCanGoBack has been called this reports false for good, since no method in this
     * class sets the flag back.
     */
    @Override
    public boolean canGoBack() {
        if (canGoBackDisabled) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return webView.dispatchKeyEvent(event);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    /**
     * Builds a new BHACallBackContext on every call, so nothing is kept between events.
     */
    @Override
    public void fireEvent(String event, String jsonData) {
        BHACallBackContext callCtx = getBHACallBackContext();
        callCtx.fireEvent(event, jsonData);
    }

    public BHACallBackContext getBHACallBackContext(){
        return new BHACallBackContext(this);
    }

    /**
     * Wraps the platform list in BHAAndroidWebBackForwardList. A null list is returned as null,
     * and restoreState and saveState follow the same rule.
     */
    @Override
    public IBHAWebBackForwardList copyBackForwardList() {
        WebBackForwardList list = webView.copyBackForwardList();
        if (list != null) return new BHAAndroidWebBackForwardList(list);
        return null;
    }

    @Override
    public IBHAWebBackForwardList restoreState(Bundle bundle) {
        WebBackForwardList list=webView.restoreState(bundle);
        if (list!=null) return new BHAAndroidWebBackForwardList(list);
        return null;
    }

    @Override
    public IBHAWebBackForwardList saveState(Bundle bundle){
        WebBackForwardList list=webView.saveState(bundle);
        if (list!=null) return new BHAAndroidWebBackForwardList(list);
        return null;
    }

    @Override
    public float getScale(){
        return scale;
    }

    @Override
    public void setScale(float scale){
        this.scale=scale;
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
     * pageName and performanceEnabled are stored even when a view already exists. Repeated calls
     * return the same view, and the result is null when the context is null and no view has been
     * built yet.
     */
    @Override
    public View instanceWebView(Context context, String pageName, String orientation, String disableToast, boolean performanceEnabled) {
        this.pageName=pageName;
        this.performanceEnabled=performanceEnabled;
        if (webView != null || context == null) {
            return webView;
        }
        else{

                webView = new PageWebView(context);
                // "#00000000" is fully transparent ARGB, so whatever lies behind the view shows
                // until the page paints.
                webView.setBackgroundColor(Color.parseColor("#00000000"));
                this.context=context;

                // Both clients receive this wrapper rather than the raw view, and they reach the
                // listener and timing fields through it.
                webView.setWebViewClient(new PageWebViewClient(this, context));
                webView.setWebChromeClient(new PageWebChromeClient(this, context));

                this.entryManager = new BHAPluginEntryManager(context, this);
                settings = new BHAAndroidWebSettings(webView.getSettings());

                // JavaScript has to be on for the "bha" bridge object that is registered at the
                // end of this method.
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setBuiltInZoomControls(false);
                // Compatibility mode lets an HTTPS page load some HTTP subresources, such as
                // images, while still blocking others.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                settings.setAllowFileAccess(true);
                settings.setDatabaseEnabled(true);
                settings.setAppCacheEnabled(true);
                settings.setAppCachePath(context.getApplicationContext().getFilesDir().getAbsolutePath() + "lighter/");
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // 8 * 1000000 = 8,000,000 bytes, a decimal megabyte count rather than 8 * 1024 *
                // 1024.
                settings.setAppCacheMaxSize(8* 1000000);
                // Remote debugging of web contents is switched on only for debuggable app builds
                // on API 19 and up.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                // add JS to native channel
                this.addJavascriptInterface(new BHABridgeEngine(this), "bha");
                return webView;
        }
    }

    /**
     * The tag "BHAH5WebView" lets other code find this view by tag.
     */
    public final class PageWebView extends WebView {

        public PageWebView(Context context) {
            super(context);
            this.setTag("BHAH5WebView");
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // While scrolling is disabled, super is not called, so the framework's overscroll
            // handling is bypassed.
            if (scrollDisabled) {
                return false;
            }
            // A downward pull at the very top is handed to the listener, whose return value is
            // passed back. For example, deltaY=-30 at scrollY=0 goes to the listener, while
            // deltaY=-30 at scrollY=200 goes to super.
            if(deltaY < 0 && scrollY == 0 && BHAAndroidWebView.this.listener != null) {
                return BHAAndroidWebView.this.listener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            } else {
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        }
    }

    /**
     * Logs JavaScript errors and forwards progress and title changes to the listener, after the
     * base class has handled them.
     */
    public class PageWebChromeClient extends BHAWebChromeClient {

        public PageWebChromeClient(IBHAWebView webView, Context context) {
            super(webView, context);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // log js error
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR && mWebView != null) {
                // The line number is joined directly to the message text, so the log reads like
                // "12Uncaught ... url <page>".
                ALog.e("BHAAndroidWebView", consoleMessage.lineNumber() + consoleMessage.message() + " url " + mWebView.getUrl());
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(listener != null) {
                listener.onReceivedTitle(title);
            }
        }


    }

    /**
     * One-way flag set by disableScroll and read in PageWebView.overScrollBy.
     */
    public boolean scrollDisabled = false;

    /**
     * One-way flag set by disableCanGoBack and read only by canGoBack.
     */
    public boolean canGoBackDisabled = false;


    @Override
    public void disableCanGoBack() {
        canGoBackDisabled = true;
    }

    /**
     * Disable scroll for H5 WebView
     */
    @Override
    public void disableScroll() {
        scrollDisabled = true;
    }

    @Override
    public void evaluateJavascript(String jsScript, ValueCallback<String> callback) {
        // Strips a leading "javascript:" in any letter case, for example "JavaScript:foo()"
        // becomes "foo()". Requiring length > 10 keeps substring(0, 11) within range.
        if (jsScript != null && jsScript.length() > 10 && "javascript:".equals(jsScript.substring(0, 11).toLowerCase())) {
            jsScript = jsScript.substring(11);
        }
        // On API 19+ the script runs through evaluateJavascript. On older APIs it runs through
        // loadUrl only when there is no callback; with a callback nothing runs and the callback is
        // not called.
        if (evaluateJavascriptSupported && this.webView != null) {
            this.webView.evaluateJavascript(jsScript, callback);
        } else if (callback == null && this.webView != null) {
            /**
             * <p>In API level 19+, WebView.evaluateJavascript(String, ValueCallback<String>) is supported
             */
            this.loadUrl("javascript:" + jsScript);
        }
    }

    /**
     * Runs the script without asking for its result.
     */
    @Override
    public void evaluateJavascript(String script) {
        this.evaluateJavascript(script,null);
    }

    // implements IBHAWebView
    @Override
    public void setWebViewListener(IBHAWebViewListener listener) {
        this.listener = listener;
    }

    // implements IBHAWebView
    @Override
    public void loadUrl(String url, Map<String, String> header) {
        this.webView.loadUrl(url, header);
    }
    @Override
    public boolean _post(Runnable runnable){
        return webView.post(runnable);
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * WebView.setWebContentsDebuggingEnabled is static, so the setting covers every WebView in the
     * app process and not only this one.
     */
    @Override
    public void setWebContentsDebuggingEnabled(boolean debuggable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void removeJavascriptInterface(String interfaceName) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface(interfaceName);
        }
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        if (webView != null)
            webView.addJavascriptInterface(obj, interfaceName);
    }

    @Override
    public IBHAWebSettings getSettings() {
        return settings;
    }
    @Override
    public void setNetworkAvailable(boolean networkUp) {
        webView.setNetworkAvailable(networkUp);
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
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    /**
     * Returns 0 in every case and logs a warning.
     */
    @Override
    public int getContentWidth() {
        ALog.w("BHAAndroidWebView","getContentWidth() is currently not supported yet");
        return 0;
    }

    @Override
    public int getScrollY() {
        return webView.getScrollY();
    }


    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        webView.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        webView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void flingScroll(int vx, int vy) {
        webView.flingScroll(vx,vy);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url,postData);
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    /**
     * Looks the name up in the plugin entry manager. It returns null before instanceWebView has
     * run.
     */
    @Override
    public Object getJsObject(String name) {
        return entryManager == null ? null : entryManager.getEntry(name);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Builds one "javascript:" URL that sets window.bha_environment and, when the container has a
     * page URI, window.bha_bundleUrl. For example:
     * javascript:window.bha_environment={...};window.bha_bundleUrl="<uri>";
     */
    public String getInjectJS(Context context, String pageUrl) {

        StringBuilder javascriptBuffer = new StringBuilder();

        /************ js environment.START ************/
        javascriptBuffer.append("javascript:window.bha_environment=");
        javascriptBuffer.append(buildEnvironmentJson(context, pageUrl));
        javascriptBuffer.append(';');
        /************ js environment.END ************/

        /************ js bundleUrl.START ************/
        String bundleUrl = null;
        // The container is looked up from the given context, while buildEnvironmentJson looks it
        // up from the WebView's context.
        IBHAContainer container = BHACommonUtils.getContainer(context);
        if(container != null) {
            Uri uri = container.getPageUri();
            if(uri != null) {
                bundleUrl = uri.toString();
            }
        }

        if(!TextUtils.isEmpty(bundleUrl)) {
            javascriptBuffer.append("window.bha_bundleUrl=\"");
            javascriptBuffer.append(bundleUrl);
            javascriptBuffer.append("\";");
        }
        /************ js bundleUrl.END ************/

        return javascriptBuffer.toString();
    }

    /**
     * On API 19+ it takes the first version token that the regex finds in the settings' user-agent
     * string. The result keeps the regex's name prefix along with the four dotted numbers. Below
     * API 19, or when nothing matches, it falls back to "1.0.0". The value is cached after the
     * first call, and settings must already exist.
     */
    @Override
    public String getVersion(){
        if (TextUtils.isEmpty(version)) {
            String chromeVersion = "1.0.0";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                String ua = settings.getUserAgentString();
                try {
                    Pattern pattern = BHAH5PatternHelper.compile("Chrome/\\d+\\.\\d+\\.\\d+\\.\\d+");
                    // The helper may return null, in which case "1.0.0" is kept.
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(ua);
                        if (matcher.find()) {
                            chromeVersion = matcher.group(0);
                        }
                    }
                } catch (Throwable throwable) {
                    ALog.e("BHAAndroidWebView", "catch exception ");
                }
            }
            version = chromeVersion;
        }
        return version;
    }

    /**
     * Starts from the shared BHAEnvironment JSON. It adds pageKey when pageUrl is non-empty,
     * statusBarHeight when the context implements IBHAStatusBarHeight, and manifestUrl from the
     * container's page URI. It reads webView.getContext(), so a view must exist.
     */
    public final String buildEnvironmentJson(Context context, String pageUrl) {

        JSONObject env = BHAEnvironment.getBHAEnvironment(context);
        if(!TextUtils.isEmpty(pageUrl)) {
            env.put("pageKey",pageUrl);
        }

        if(context instanceof IBHAStatusBarHeight) {
            env.put("statusBarHeight", ((IBHAStatusBarHeight)context).getStatusBarHeight());
        }

        IBHAContainer container=BHACommonUtils.getContainer(webView.getContext());
        if (container!=null){
            Uri uri=container.getPageUri();
            if (uri!=null){
                env.put("manifestUrl",uri.toString());
            }
        }
        return env.toJSONString();
    }

    /**
     * Serves offline resources and reports page lifecycle events back to the outer wrapper.
     */
    public class PageWebViewClient extends BHAWebViewClient {
        /**
         * Captured once at construction and used by the "miniapp" branch. The GET gate in
         * shouldInterceptRequest instead calls getContainerManifest again on every request.
         */
        public final BHAManifest manifest;
        public String containerType;

        public IBHAPackageResourceHandler packageResourceHandler = null;

        public BHAOfflineResourceFetcher resourceFetcher = null;

        /**
         * Process-wide singleton shared by every client instance.
         */
        public BHAOfflineResourceManager resourceManager = BHAOfflineResourceManager.getInstance();

        public PageWebViewClient(IBHAWebView webView, Context context) {
            super(webView, context);
            resourceFetcher = new BHAOfflineResourceFetcher(context);
            BHAAdaptor adapter = BHAGlobal.instance().adapter();
            if(adapter != null) {
                packageResourceHandler = adapter.getPackageResourceHandler();
            }

            this.manifest = getContainerManifest();
            if(manifest != null) {
                containerType = manifest.getContainerType();
            }

        }

        /**
         * Returns null when there is no view or the view's context has no container.
         */
        public final BHAManifest getContainerManifest() {
            if(webView != null) {
                IBHAContainer container = BHACommonUtils.getContainer(webView.getContext());
                if(container != null) {
                    return container.getBHAManifest();
                }
            }
            return null;
        }

        /**
         * Returns null for an empty URL, when there is no handler, or when the handler returns
         * empty content, so callers only need a null or empty check.
         */
        public final String getPackageResource(String url) {
            if(packageResourceHandler != null && !TextUtils.isEmpty(url)) {
                String content = packageResourceHandler.getPackageResource(url);
                if(!TextUtils.isEmpty(content)) {
                    return content;
                }
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errors reported for urls other than the one currently shown are ignored
            if (view != null && failingUrl != null) {
                if (!TextUtils.equals(view.getUrl(), failingUrl)) {
                    return;
                }
            }
            // When view or failingUrl is null the URL comparison above is skipped and the error is
            // reported. The listener receives only the view.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(listener != null) {
                listener.onReceivedError(view);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStartTime = SystemClock.uptimeMillis();
            if(listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ALog.i("BHAAndroidWebView", "H5Fragment loadUrl onPageFinished " + url);
            super.onPageFinished(view, url);
            // Stamped after super has run. The event and performance report below use this value.
            pageFinishTime = SystemClock.uptimeMillis();

            if (webView != null && webView.getContext() != null) {
                // DISPATCH EVENT
                RuntimeEvent event = new RuntimeEvent();
                // The type ends with the identity hash of webView, for example
                // "BHAPageWillRenderEnd" + 123456 gives "BHAPageWillRenderEnd123456", so a
                // subscriber can listen to one view's page.
                event.setType("BHAPageWillRenderEnd" + System.identityHashCode(webView));
                event.setData(new JSONObject());
                RuntimeEventCenter.getInstance().sendEvent(event);

                // performance
                IBHAContainer container = BHACommonUtils.getContainer(webView.getContext());
                // Performance data is sent only when performanceEnabled is true and a container is
                // found. The trailing arguments are fixed at false, 0, 0, 0 and null.
                if (container!=null&&BHAAndroidWebView.this.performanceEnabled){
                    container.setPagePerformanceData(BHAAndroidWebView.this.navigationStartTime, BHAAndroidWebView.this.pageStartTime, BHAAndroidWebView.this.pageFinishTime, BHAAndroidWebView.this.pageName, false, 0, 0, 0, null);
                }
            }

            if(listener != null) {
                listener.onPageFinished(view, url);
            }

        }

        @RequiresApi(api = 21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // When a config handler exists and returns an empty string or "false", interception is
            // skipped. When there is no handler, this local "false" is never checked and
            // interception goes ahead.
            String offlineResourceEnabled = "false";
            if(BHAGlobal.instance().configHandler() != null) {
                offlineResourceEnabled = BHAGlobal.instance().configHandler().getConfig(
                        "tgenie_switch",
                        "lighterOfflineResourceEnabled",
                        "true");
                if(TextUtils.isEmpty(offlineResourceEnabled) || "false".equals(offlineResourceEnabled)) {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            // Only GET requests in a context whose container has a manifest are considered. POST
            // and other methods go straight to super.
            if( request != null
                    && ("GET".equals(request.getMethod()))
                    && getContainerManifest() != null ) {

                try {
                    if (resourceManager != null) {
                        long start = System.currentTimeMillis();
                        Uri uri = request.getUrl();
                        // "miniapp" containers return from inside this block, so offlinePatterns
                        // never apply to them. The manager may fetch the resource remotely or ask
                        // for a package resource mapped by the manifest.
                        if("miniapp".equals(containerType) && manifest != null) {
                            String resource = resourceManager.getResource(
                                    uri,
                                    request.getRequestHeaders(),
                                    new BHAOfflineResourceManager.IResourceFetcher() {
                                        @Override
                                        public String fetch(String url, Map<String, String> headers) {
                                            return resourceFetcher.requestRemoteResource(url, headers);
                                        }

                                        @Override
                                        public String getResourceFromThirdParty(String fileKey) {
                                            String assets = manifest.getMatchedPackageResourceValue(fileKey);
                                            if(!TextUtils.isEmpty(assets)) {
                                                String content = PageWebViewClient.this.getPackageResource(assets);
                                                if(!TextUtils.isEmpty(content)) {
                                                    return content;
                                                }
                                            }
                                            return null;
                                        }
                                    }
                            );
                            // An empty or null resource lets the WebView load the URL itself.
                            if(TextUtils.isEmpty(resource)) {
                                return super.shouldInterceptRequest(view, request);
                            }
                            // String.getBytes() uses the platform default charset, which is UTF-8
                            // on Android. The response passes a null encoding.
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(resource.getBytes());
                            // The MIME type is chosen from the file extension and can be null for
                            // anything other than .js, .css or .html.
                            String mimeType = BHAAndroidWebView.getMimeType(uri);
                            WebResourceResponse response = new WebResourceResponse(mimeType, null, byteArrayInputStream);
                            Map<String, String> headers = new HashMap<>(2);
                            // The wildcard CORS header lets pages of any origin read the served
                            // content.
                            headers.put("Access-Control-Allow-Origin", "*");
                            long cost = System.currentTimeMillis();
                            response.setResponseHeaders(headers);
                            return response;
                        }

                        // A URL that matches no pattern falls through to the super call at the end
                        // of the method.
                        boolean isHit = resourceManager.hitTest(uri, offlinePatterns);
                        if(isHit) {
                            String resource = resourceManager.getResource(
                                    uri,
                                    request.getRequestHeaders(),
                                    new BHAOfflineResourceManager.IResourceFetcher() {
                                        @Override
                                        public String fetch(String uri, Map<String, String> headers) {
                                            // Yields null when no fetcher exists, so getResource
                                            // may come back empty.
                                            if(resourceFetcher != null) {
                                                return resourceFetcher.requestRemoteResource(uri, headers);
                                            } else {
                                                return null;
                                            }
                                        }

                                        @Override
                                        public String getResourceFromThirdParty(String fileKey) {
                                            return null;
                                        }
                                    }
                            );
                            Log.d("BHAAndroidWebView", "Resource cost: "+(System.currentTimeMillis() - start)+"ms "+uri);

                            Map<String, String> headers = new HashMap<>(2);
                            if (resource != null) {
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(resource.getBytes());
                                String mimeType = BHAAndroidWebView.getMimeType(uri);
                                WebResourceResponse response = new WebResourceResponse(mimeType, null, byteArrayInputStream);
                                headers.put("Access-Control-Allow-Origin", "*");
                                response.setResponseHeaders(headers);
                                return response;
                            } else if(resourceFetcher != null) {
                                resource = resourceFetcher.requestRemoteResource(uri.toString(), request.getRequestHeaders());
                                if(resource == null) {
                                    Log.e("BHAAndroidWebView", "Remote resource request failed: "+uri.toString());
                                    return super.shouldInterceptRequest(view, request);
                                }
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(resource.getBytes());
                                String mimeType = BHAAndroidWebView.getMimeType(uri);
                                WebResourceResponse response = new WebResourceResponse(mimeType, null, byteArrayInputStream);
                                headers = new HashMap<>(2);
                                headers.put("Access-Control-Allow-Origin", "*");
                                if(resourceManager != null && !resourceManager.saveResource(uri, resource)) {
                                    Log.e("BHAAndroidWebView", "Save source with error: "+uri);
                                    return super.shouldInterceptRequest(view, request);
                                }
                                response.setResponseHeaders(headers);
                                return response;
                            }
                        }
                    }
                } catch(Throwable t) {
                    // Any error during interception is logged and the request falls back to normal
                    // loading below.
                    Log.e("BHAAndroidWebView", "Error in module cache: "+t.toString());
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @RequiresApi(api = 21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The String-URL overload does no offline lookup and only delegates.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Matches the suffix of the whole URI string, query included. So "app.js" gives
     * "application/javascript", while "app.js?v=2" gives null, as does a null uri.
     */
    public static String getMimeType(Uri uri) {
        if(uri == null) return null;
        String uriString = uri.toString();
        if(uriString.endsWith(".js")) {
            return "application/javascript";
        } else if(uriString.endsWith(".css")) {
            return "text/css";
        } else if(uriString.endsWith(".html")) {
            return "text/html";
        } else {
            return null;
        }
    }
}

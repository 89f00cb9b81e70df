/*
 * Turns a web view's page-load callbacks into React events and decides which navigations stay
 * inside the view. onPageStarted resets the per-load state, which is the failure flag and the
 * once-only finish guard, and then dispatches a start event. onPageFinished runs the injected
 * script and emits the finish events once per load; when timeout is positive, a submitted task may
 * also call it. onReceivedError marks the load failed and emits an error event followed by the
 * finish events. shouldOverrideUrlLoading sends URLs that match a configured prefix, or that fail
 * the origin whitelist, to openExternalUrl, which starts an outside activity.
 */
package com.aliyun.alink.sdk.h5.external;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.BoneWebViewClient;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.webview.events.TopLoadingErrorEvent;
import com.facebook.react.views.webview.events.TopLoadingFinishEvent;
import com.facebook.react.views.webview.events.TopLoadingStartEvent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class BoneReactWebViewClient extends BoneWebViewClient {
    /**
     * View whose id tags every dispatched event and whose context starts external activities;
     * callbacks also receive a view parameter, which is used only for URL, title, progress and
     * history data.
     */
    public BoneIotWebView webView;
    // regex patterns of allowed origins
    public List<Pattern> mOriginWhitelist;
    /**
     * Set by onReceivedError and cleared by onPageStarted; while true, onPageFinished emits
     * nothing and emitFinishEvent leaves out the topLoading event.
     */
    public boolean mLastLoadFailed = false;
    /**
     * Each element is read as a String in shouldOverrideUrlLoading, and a URL starting with any of
     * them opens externally before the whitelist is checked.
     */
    public ArrayList<Object> mUrlPrefixesForDefaultIntent;
    /**
     * Lets the injected script and the finish event run at most once per page load. onPageStarted
     * resets it for each new load.
     */
    public AtomicBoolean finishEmitted = new AtomicBoolean(false);
    /**
     * Script that onPageFinished runs once per successful load; null or empty runs nothing.
     */
    public String injectedJavaScript;

    // must be set to greater than 0 to take effect
    public long timeout = -1;

    /**
     * Zero or below, including the default -1, disables the task in onPageStarted; the value is
     * narrowed to int when submitted.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public BoneReactWebViewClient(BoneIotWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * With a null whitelist, shouldOverrideUrlLoading sends every URL that isn't about:blank to
     * openExternalUrl.
     */
    public void setOriginWhitelist(List<Pattern> originWhitelist) {
        this.mOriginWhitelist = originWhitelist;
    }

    public void setUrlPrefixesForDefaultIntent(ArrayList<Object> specialUrls) {
        mUrlPrefixesForDefaultIntent = specialUrls;
    }

    public void setInjectedJavaScript(String js) {
        this.injectedJavaScript = js;
    }

    /**
     * Wraps the script in an immediately invoked function so its var declarations stay local, e.g.
     * "a=1" becomes "(function() {\na=1;\n})();"; the null callback discards the result.
     */
    public void callInjectedJavaScript(String script) {
        if (webView.getSettings().getJavaScriptEnabled() &&
                !TextUtils.isEmpty(script)) {
            webView.evaluateJavascript("(function() {\n" + script + ";\n})();", null);
        }
    }

    @Override
    public void onPageStarted(BoneWebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset first so that a previous load's failure or finish does not suppress this load's
        // events.
        mLastLoadFailed = false;
        finishEmitted.set(false);
        webView.dispatchEvent(new TopLoadingStartEvent(webView.getId(), createWebViewEvent(view, url)));
        // The submitted task calls onPageFinished with this load's view and URL; the compareAndSet
        // guard there lets only the first of the task or the real finish emit.
        if (timeout > 0) {
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    onPageFinished(view, url);
                }
            }, true, (int)timeout);
        }
    }

    @Override
    public void onPageFinished(BoneWebView view, String url) {
        super.onPageFinished(view, url);
        if (!mLastLoadFailed) {
            // Atomic test-and-set, so of several callers on any thread only the first runs the
            // script and emits.
            if (finishEmitted.compareAndSet(false, true)) {
                callInjectedJavaScript(injectedJavaScript);
                emitFinishEvent(view, url);
            }
        }
    }

    @Override
    public void onReceivedError(
            BoneWebView webView,
            int errorCode,
            String description,
            String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // Set before the event data is built, so "loading" reads false and emitFinishEvent skips
        // topLoading.
        mLastLoadFailed = true;

        WritableMap eventData = createWebViewEvent(webView, failingUrl);
        eventData.putDouble("code", errorCode);
        eventData.putString("description", description);
        this.webView.dispatchEvent(
                new TopLoadingErrorEvent(this.webView.getId(), eventData));
        // A failed load gets its finish event directly here, without going through the
        // finishEmitted guard.
        emitFinishEvent(webView, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(BoneWebView view, String url) {
        // about:blank always loads inside the view.
        if (url.equals("about:blank")) {
            return false;
        }
        // Prefixes are checked before the whitelist, so a matching prefix opens externally even
        // for a whitelisted origin.
        if (mUrlPrefixesForDefaultIntent != null && mUrlPrefixesForDefaultIntent.size() > 0) {
            for (String specialUrl : (ArrayList<String>) (ArrayList) mUrlPrefixesForDefaultIntent) {
                if (url.startsWith(specialUrl)) {
                    openExternalUrl(webView.getContext(), url);
                    return true;
                }
            }
        }

        // Returning false lets the view load the URL; true means it was handed to openExternalUrl.
        if (mOriginWhitelist != null && isOriginWhitelisted(mOriginWhitelist, url)) {
            return false;
        } else {
            openExternalUrl(webView.getContext(), url);
            return true;
        }
    }

    public final boolean isOriginWhitelisted(List<Pattern> originWhitelist, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() != null ? uri.getScheme() : "";
        String authority = uri.getAuthority() != null ? uri.getAuthority() : "";
        String urlToMatch = scheme + "://" + authority;
        for (Pattern pattern : originWhitelist) {
            if (pattern.matcher(urlToMatch).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success topLoading is dispatched before topLoadingFinish; a failed load gets only
     * topLoadingFinish.
     */
    public void emitFinishEvent(BoneWebView webView, String url) {
        if (!mLastLoadFailed) {
            this.webView.dispatchEvent(
                    new TopLoadingEvent(this.webView.getId(), createWebViewEvent(webView, url)));
        }
        this.webView.dispatchEvent(
                new TopLoadingFinishEvent(this.webView.getId(), createWebViewEvent(webView, url)));
    }

    /**
     * "target" comes from the field view, the other values from the view passed in. "loading" is
     * true only without a failure and below 100 percent progress, so it reads false once progress
     * reaches 100.
     */
    public WritableMap createWebViewEvent(BoneWebView webView, String url) {
        WritableMap event = Arguments.createMap();
        event.putDouble("target", this.webView.getId());
        event.putString("url", url);
        event.putBoolean("loading", !mLastLoadFailed && webView.getProgress() != 100);
        event.putString("title", webView.getTitle());
        event.putBoolean("canGoBack", webView.canGoBack());
        event.putBoolean("canGoForward", webView.canGoForward());
        return event;
    }

    public final void openExternalUrl(Context context, String url) {
        String TAG = "ReactNative";
        Intent intent = null;
        if (url.startsWith("intent://")) {
            try {
                // On a parse failure the intent stays null, so the else branch opens the raw URL
                // as ACTION_VIEW.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                intent = null;
                FLog.e(TAG, "Can't parse intent:// URI", e);
            }
        }

        if (intent != null) {
            // start the component associated with this intent
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector makes resolution use the intent's action, data
            // and categories rather than a class named in the URL.
            intent.setComponent(null);
            intent.setSelector(null);
            // A resolved intent is started once, below, with NEW_TASK.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                // We didn't resolve it, if there is a fallback URL, use that
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                // With no resolving activity and no fallback, nothing is started.
                if (fallbackUrl == null) {
                    FLog.w(TAG, "no activity and no fallback url for: " + url);
                    return;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
            }
        } else {
            // We didn't resolve it, so just start whatever app wants to handle this scheme
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            // NEW_TASK is required when the context is not an Activity; setFlags also replaces any
            // flags parsed from the intent URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // A missing handler is logged and not rethrown.
            FLog.w(TAG, "activity not found to handle uri scheme for: " + url, e);
        }
    }
}

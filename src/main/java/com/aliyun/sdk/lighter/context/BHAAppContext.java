package com.aliyun.sdk.lighter.context;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.aliyun.sdk.lighter.bridge.BHAPluginEntryManager;
import com.aliyun.sdk.lighter.runtime.IBHAContainer;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

/**
 * The type Bha app context.
 */
public class BHAAppContext {
    /**
     * The Activity.
     */
    public IBHAContainer activity;
    /**
     * The Page url.
     */
    public String pageUrl;
    /**
     * The Disable native statistic.
     */
    public boolean disableNativeStatistic;
    /**
     * The Container type.
     */
    public String containerType;

    /**
     * The Entry manager.
     */
    public BHAPluginEntryManager entryManager = null;

    /**
     * The navigationBar height.
     */
    public int navigationBarHeight;
    /**
     * The Navigation bar hidden.
     */
    public boolean navigationBarHidden;

    /**
     * The current Container WebView.
     */
    public IBHAWebView webView;
    /**
     * Instantiates a new Bha app context.
     *
     * @param activity                 the activity
     * @param pageUrl                  the page url
     * @param disableNativeStatistic   the disable native statistic
     * @param containerType            the container type
     * @param navigationBarHeight      the navigationBar height
     */
    public BHAAppContext(IBHAContainer activity, @NonNull String pageUrl, boolean disableNativeStatistic, String containerType, int navigationBarHeight) {
        // The constructor does not check pageUrl for null, even though it is annotated @NonNull.
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.disableNativeStatistic = disableNativeStatistic;
        this.containerType = containerType;
        this.navigationBarHeight = navigationBarHeight;
        // Uri.parse does not validate pageUrl, so a malformed string still yields a Uri; an opaque
        // one such as a mailto: string makes getQueryParameter throw.
        Uri uri = Uri.parse(pageUrl);
        // Only the exact lowercase value "true" hides the bar: "?_ali_nav_bar_=true" gives true,
        // while "TRUE", "1" or a missing parameter give false. The flag is computed once here and
        // does not follow later changes to pageUrl.
        this.navigationBarHidden = uri != null && "true".equals(uri.getQueryParameter("_ali_nav_bar_"));
    }

    /**
     * Destroy.
     */
    public void destroy() {
        // After destroy, getContext returns null, because it reads through activity.
        activity = null;
        if (webView != null) {
            webView = null;
        }
        if (entryManager != null) {
            // The manager is told to tear down before the reference is dropped, so it can still
            // release what it holds.
            entryManager.onDestroy();
            entryManager = null;
        }
    }

    /**
     * Gets activity.
     *
     * @return the activity
     */
    public IBHAContainer getActivity() {
        return activity;
    }

    /**
     * Gets container type.
     *
     * @return the container type
     */
    public String getContainerType() {
        return containerType;
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public Context getContext() {
        if (getActivity() != null) {
            // This is null whenever no container is attached, including after destroy.
            return getActivity().getContext();
        }
        return null;
    }

    /**
     * Gets entry manager.
     *
     * @return the entry manager
     */
    public BHAPluginEntryManager getEntryManager() {
        return entryManager;
    }

    /**
     * Gets navigationBar height.
     *
     * @return the navigationBar height
     */
    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Gets page url.
     *
     * @return the page url
     */
    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Gets web view.
     *
     * @return the web view
     */
    public IBHAWebView getWebView() {
        return webView;
    }

    /**
     * Is disable native statistic boolean.
     *
     * @return the boolean
     */
    public boolean isDisableNativeStatistic() {
        return disableNativeStatistic;
    }

    /**
     * Is navigation bar hidden boolean.
     *
     * @return the boolean
     */
    public boolean isNavigationBarHidden() {
        return navigationBarHidden;
    }

    /**
     * Sets activity container.
     *
     * @param activity the activity
     */
    public void setActivity(IBHAContainer activity) {
        // A null container is ignored, so destroy is the only way in this class to clear activity.
        if (activity == null) {
            return;
        }
        this.activity = activity;
    }

    /**
     * Sets entry manager.
     *
     * @param entryManager the entry manager
     */
    public void setEntryManager(BHAPluginEntryManager entryManager) {
        this.entryManager = entryManager;
    }

    /**
     * Sets web view.
     *
     * @param webView the web view
     */
    public void setWebView(IBHAWebView webView) {
        this.webView = webView;
    }
}

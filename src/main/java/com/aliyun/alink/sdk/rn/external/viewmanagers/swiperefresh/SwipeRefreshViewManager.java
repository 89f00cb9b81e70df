package com.aliyun.alink.sdk.rn.external.viewmanagers.swiperefresh;

import com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager;

/**
 * React Native's pull-to-refresh layout (same name) in the ALink package.
 */
public class SwipeRefreshViewManager extends SwipeRefreshLayoutManager {
}

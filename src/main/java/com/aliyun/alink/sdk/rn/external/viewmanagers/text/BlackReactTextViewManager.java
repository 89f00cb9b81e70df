package com.aliyun.alink.sdk.rn.external.viewmanagers.text;

import com.facebook.react.views.text.ReactTextViewManager;

/**
 * React Native's text view (same name) in the ALink package.
 */
public class BlackReactTextViewManager extends ReactTextViewManager {
}

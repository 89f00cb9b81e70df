package com.aliyun.alink.sdk.rn.external.viewmanagers.shape;

/**
 * React Native's ART surface (same name "ARTSurfaceView") in the ALink package.
 */
public class ARTSurfaceViewManager extends com.facebook.react.views.art.ARTSurfaceViewManager {
}

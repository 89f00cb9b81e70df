package com.aliyun.iot.aep.page.rn;

/**
 * Hears when a plugin page has drawn its first screen, and when its bundle has loaded.
 */
public interface RNRenderListener {
    void onRenderEnd();

    void onBoneComplete();
}

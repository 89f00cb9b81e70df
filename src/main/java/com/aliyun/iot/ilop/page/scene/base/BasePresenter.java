package com.aliyun.iot.ilop.page.scene.base;

/**
 * A scene page's presenter. die() is called when the page goes away; answers arriving later are dropped.
 */
public interface BasePresenter {
    void die();
}

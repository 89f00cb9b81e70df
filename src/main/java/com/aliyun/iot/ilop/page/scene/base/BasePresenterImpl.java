package com.aliyun.iot.ilop.page.scene.base;

/**
 * Keeps whether the page of a presenter is gone, so cloud answers that come back later can be dropped.
 */
public class BasePresenterImpl implements BasePresenter {
    public volatile boolean destroyed = false;

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void die() {
        destroyed = true;
    }
}

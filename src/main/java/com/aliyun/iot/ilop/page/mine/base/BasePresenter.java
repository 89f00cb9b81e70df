/*
 * Contract for presenters, whose onCleared call asks the presenter to release the resources it
 * holds.
 */
package com.aliyun.iot.ilop.page.mine.base;

public interface BasePresenter {
    /**
     * 清理资源。
     */
    void onCleared();
}

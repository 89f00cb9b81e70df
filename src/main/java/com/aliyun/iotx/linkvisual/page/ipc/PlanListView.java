package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Hooks for a plan list screen to show and hide its loading state.
 */
public interface PlanListView {
    void hideLoading();

    void showLoading();
}

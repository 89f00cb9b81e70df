package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Callbacks used around a plan update: the progress view, the result, and switch enabling.
 */
public interface PlanProgressView {
    void dismissProgress();

    void onPlanUpdated();

    void setSwitchEnabled(boolean enabled);
}

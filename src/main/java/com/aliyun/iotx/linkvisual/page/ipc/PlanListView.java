package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Hooks for a plan screen's header buttons: save (right) and back (left, and the back key).
 */
public interface PlanListView {
    void onSave();

    void onBack();
}

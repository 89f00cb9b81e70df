/*
 * Lets a host trigger plan submission; CreatePlanFragment implements it.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public interface PlanSubmitter {
    void submit();
}

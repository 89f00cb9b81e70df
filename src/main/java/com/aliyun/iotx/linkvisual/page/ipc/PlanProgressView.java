package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Host of the plan pages: opens the weekly, the daily or the main plan page (saving the main
 * page's plan first when asked).
 */
public interface PlanProgressView {
    void openWeeklyPlan();

    void openDailyPlan();

    void openMainPlan(boolean savePlan);
}

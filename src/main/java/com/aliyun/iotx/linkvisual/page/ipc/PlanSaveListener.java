package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;

import java.util.List;

/**
 * Receives a finished alarm plan; the flag comes with an empty list when all seven days cover
 * whole days.
 */
public interface PlanSaveListener {

    /**
     * 计划保存
     *
     * @param title 告警计划名称
     */
    void onPlanSaved(String title, boolean isTemporarilyUnDisturb, List<PlanBean.TimeSection> timeSections);
}

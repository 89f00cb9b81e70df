package com.aliyun.iot.meshscene.task.clound;

import com.aliyun.iot.meshscene.bean.SightTaskBean;

import java.util.List;

/**
 * The end of saving a mesh scene's tasks in the cloud: all saved, or the tasks that were not.
 */
public interface SaveSceneCloundCallBack {
    void saveSuccess();

    void saveFailure(List<SightTaskBean> failedTasks);
}

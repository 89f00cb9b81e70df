/*
 * Runs a chain of tasks one after another on the caller's thread, in the order they were added.
 * execute skips tasks that are already cancelled and stops with false at the first failing task
 * not marked optional. Otherwise it returns true, including for an empty list or a list whose
 * tasks are all cancelled.
 */
package com.aliyun.iot.ble.dependence;

import java.util.ArrayList;
import java.util.List;

/**
 * dependence 管理器
 */
public class DependenceManager {

    public static class TaskInfo {
        public AbsTask task;
        public boolean optional;

        public TaskInfo(AbsTask task, boolean optional) {
            this.task = task;
            this.optional = optional;
        }

        public void cancel() {
            task.cancel();
        }
    }

    public List<TaskInfo> mTasks;

    public DependenceManager() {
        resetAllTask();
    }

    private void resetAllTask() {
        mTasks = new ArrayList<>();
    }

    public int size() {
        return mTasks.size();
    }

    public DependenceManager add(AbsTask task) {
        return add(task, false);
    }

    /**
     * Returns this so that calls to add can be chained; the same task may be added more than once.
     */
    public DependenceManager add(AbsTask task, boolean optional) {
        mTasks.add(new TaskInfo(task, optional));
        return this;
    }

    public boolean execute() {
        for (int i = 0; i < mTasks.size(); i++) {
            TaskInfo taskInfo = mTasks.get(i);
            if (taskInfo.task.cancelled()) {
                continue;
            }

            boolean isSuccess = taskInfo.task.execute();
            if (!isSuccess && !taskInfo.optional) {
                return false;
            }
        }

        return true;
    }

    /**
     * Marks every task cancelled, starting from the last. A task that is already running is not
     * stopped, but execute skips each task it has not reached yet.
     */
    public void cancel() {
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            mTasks.get(i).cancel();
        }
    }

}

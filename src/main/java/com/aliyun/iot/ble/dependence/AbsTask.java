/*
 * Base for a unit of work: execute runs onPrepareAction, onAction and onPostAction in that order
 * and returns onAction's result, which is also passed to onPostAction.
 */
package com.aliyun.iot.ble.dependence;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽象任务
 */
public abstract class AbsTask {
    public static final String TAG = AbsTask.class.getSimpleName();
    public static final boolean DEBUG_LOCAL = false;

    /**
     * cancel only sets this flag and execute never checks it, so callers such as DependenceManager
     * must test cancelled themselves.
     */
    public AtomicBoolean mCancelled = new AtomicBoolean(false);

    public void cancel() {
        mCancelled.set(true);
    }

    public boolean cancelled() {
        return mCancelled.get();
    }


    /**
     * 执行任务
     *
     * @return 任务成功或失败
     */
    public final boolean execute() {
        onPrepareAction();
        boolean isSuccess = onAction();
        onPostAction(isSuccess);
        return isSuccess;
    }

    public void onPrepareAction() {
    }

    public abstract boolean onAction();

    public void onPostAction(boolean isSuccess) {
    }


    /**
     * Drops the package part, so com.aliyun.iot.ble.dependence.FooTask gives FooTask.
     */
    public String getName() {
        String name = this.getClass().getName();
        if (name.contains(".")) {
            name = name.substring(name.lastIndexOf(".") + 1);
        }

        return name;
    }

}

/*
 * Keeps one process-wide holder for the default transition creator. Callers get it through
 * getInstance, store a creator with setDefaultTransitionCreater, and read it back later; until
 * something is set, the getter returns null.
 */
package com.aliyun.alink.page.rn.loading;

import com.aliyun.alink.page.rn.loading.creater.BoneTransitionCreater;
import com.aliyun.alink.page.rn.loading.creater.DefaultBoneTransitionCreater;

/**
 * <li>RN 过渡动画工厂类，暂时只支持设置全局默认过渡动画
 */
public class TransitionFactory {
    public static TransitionFactory instance;
    public BoneTransitionCreater defaultTransitionCreater;

    /**
     * Creates the instance lazily and checks for null again inside the class lock, so a thread
     * that waited on the lock reuses the instance another thread has just created.
     */
    public static TransitionFactory getInstance() {
        if (instance == null) {
            synchronized (TransitionFactory.class) {
                if (instance == null) {
                    instance = new TransitionFactory();
                }
            }
        }
        return instance;
    }

    public BoneTransitionCreater getDefaultTransitionCreater() {
        return defaultTransitionCreater;
    }

    /**
     * @param defaultTransitionCreater 过渡动画生成类
     */
    public void setDefaultTransitionCreater(DefaultBoneTransitionCreater defaultTransitionCreater) {
        this.defaultTransitionCreater = defaultTransitionCreater;
    }
}

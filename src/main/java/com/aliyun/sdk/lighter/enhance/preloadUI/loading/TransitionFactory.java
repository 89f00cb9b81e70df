/*
 * Holds one process-wide TransitionFactory, created lazily on the first getInstance call, which
 * stores the default transition creater set by the app. Until setDefaultTransitionCreater is
 * called the default is null, and BoneTransitionHolder then builds its own fallback.
 */
package com.aliyun.sdk.lighter.enhance.preloadUI.loading;

import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.BoneTransitionCreater;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.creater.DefaultBoneTransitionCreater;

/**
 * 持有默认过渡页创建器的单例
 */
public class TransitionFactory {

    public static TransitionFactory instance = null;
    public BoneTransitionCreater defaultTransitionCreater;

    public static TransitionFactory getInstance() {
        if (instance == null) {
            synchronized (TransitionFactory.class) {
                // Checked again inside the lock, so a thread that waited on the lock does not
                // create a second instance.
                if (instance == null) {
                    instance = new TransitionFactory();
                }
            }
        }
        return instance;
    }

    public BoneTransitionCreater getDefaultTransitionCreater(){
        return defaultTransitionCreater;
    }

    public void setDefaultTransitionCreater(DefaultBoneTransitionCreater defaultTransitionCreater){
        this.defaultTransitionCreater = defaultTransitionCreater;
    }
}

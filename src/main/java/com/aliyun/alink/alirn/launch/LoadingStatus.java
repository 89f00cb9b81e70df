/*
 * Loading stages, each paired with a progress percentage; every error state reports 0, the same as
 * Init.
 */
package com.aliyun.alink.alirn.launch;

public enum LoadingStatus {
    Init(0),
    InstanceReady(55),
    LoadingBundle(65),
    Render(80),
    Done(100),
    GetInstanceError(0),
    BundleFormatError(0),
    NotMatchBaseBundleError(0),
    DownloadBundleError(0);

    public int progress;

    LoadingStatus(int progress) {
        this.progress = progress;
    }
}

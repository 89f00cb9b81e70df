/*
 * Actions of a manual-add screen: load products and handle scans.
 */
package com.aliyun.iot.ilop.module.manual.presenter;

import android.app.Activity;
import android.content.Intent;

public interface DeviceManual2Presenter {
    void getProductInfoList();
    void handleScanResult(Activity activity, Intent data);
}

/*
 * Receives the result of startDiagnose; a request that fails also arrives here, with code "-1".
 */
package com.aliyun.alink.business.devicecenter.api.diagnose;

public interface DiagnoseCallback {
    void onResult(DiagnoseResult diagnoseResult);
}

package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseCallback;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams;

public interface IDeviceDiagnose {

    /**
     * 设备是否有错误信息返回
     */
    public boolean             deviceHasErrorGet(ProvisionStatus provisionStatus);

    /**
     * 设备是否有离线ota信息
     */
    public boolean             deviceHasOfflineOta(ProvisionStatus provisionStatus);

    /**
     * 设备是否有离线日志信息
     */
    public boolean             deviceHasOfflineLog(ProvisionStatus provisionStatus);

    /**
     * 自动诊断设备错误信息
     *
     * @param diagnoseParams
     * @param millisecond
     * @param diagnoseCallback
     */
    public void                startDiagnose(DiagnoseParams diagnoseParams, long millisecond, DiagnoseCallback diagnoseCallback);


    /**
     * 获取设备日志
     * @param mode
     * @param millisecond
     * @param isGet
     * @param listener
     */
    void startDiagnoseLog(int mode, long millisecond, boolean isGet, OnFinishLogListener listener);

    /**
     * 通知设备完成日志获取，设备可恢复正常工作。
     * @param isFinish
     * @param isMandatoryFinish
     */
    void stopDiagnoseLog(boolean isFinish, boolean isMandatoryFinish);


    /**
     * 设置发现信息
     * @param provisionStatus
     */
    public void setProvisionStatus(ProvisionStatus provisionStatus);


}

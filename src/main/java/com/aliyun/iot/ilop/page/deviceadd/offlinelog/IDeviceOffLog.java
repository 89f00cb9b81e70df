/*
 * Operations DeviceOffLogHelper provides: the log-upload server's lifecycle, CoAP log requests,
 * the feedback page, the shared LogBean and finish listener, and persisting or clearing
 * log-session info.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.app.Activity;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.LogBean;

import java.lang.ref.WeakReference;

/**
 * 用于离线日志与OTA信息
 */
public interface IDeviceOffLog {
    /**
     * start the server receiving device log
     */
    DeviceLogServer startLogServer();

    /**
     * Closes connections and stops the server started by startLogServer.
     */
    void closeLogServer();
    /**
     * Asks the device over CoAP to send its log, with the request's answer going to the given
     * handler.
     */
    void getDeviceLog(String pk, String dn, String ln, String lsn, int filepath,IAlcsCoAPReqHandler iAlcsCoAPReqHandler);
    void finishDeviceDiagonsis(IAlcsCoAPReqHandler iAlcsCoAPReqHandler);
    void openFaceBack(String productKey,String deviceName,String erMsg,WeakReference<Activity> mActivity);
    public void setOnFinishLogListener(OnFinishLogListener onFinishLogListener);
    public OnFinishLogListener getOnFinishLogListener();
    public void setLogBean(LogBean logBean);
    public LogBean getLogBean();
    public void saveDeviceLogInfo(String productKey,String deviceName);
    public void clearDeviceLogInfo();
    public void setBindSuccess(boolean bindSuccess);
}

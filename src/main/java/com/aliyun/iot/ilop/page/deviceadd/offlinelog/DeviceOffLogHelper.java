/*
 * Holds, as one lazily created instance, the log-upload server, the LogBean and the finish
 * listener that DeviceLogServer reads on every request. It also forwards CoAP log requests and
 * opens the feedback page. Reads and writes of the bean, and the save and clear of persisted log
 * info, all hold the LogBean class monitor. saveDeviceLogInfo stores the bean's name, sign and
 * secret type along with the given product key and device name. clearDeviceLogInfo removes entries
 * under the same key names and deletes the log file only if it lies inside the log directory.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.logextra.utils.SpUtil;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.LogBean;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.coap.DeviceLogGetFinishDiagonsis;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.coap.DeviceLogObtain;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.coap.FinishDeviceDiagonsis;
import com.aliyun.iot.utils.PluginUnitUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用于离线日志与OTA信息
 */
public class DeviceOffLogHelper implements IDeviceOffLog {
    /**
     * The bean shared with the server. Every access in this class holds the LogBean.class monitor.
     */
    public        LogBean           logBean;
    /**
     * At most one server is referenced at a time, and startLogServer replaces it.
     */
    public        DeviceLogServer   logServer;
    public        OnFinishLogListener mOnFinishLogListener ;
    public static final String TAG = "DeviceDiagnose";
    public static DeviceOffLogHelper offLogHelper;
    public final String     MOBILEMODEL = "mobileModel";
    public final String     MOBILESYSTEM = "mobileSystem";
    public final String     APPVERSION = "appVersion";
    public final String     FACEBACK_TYPE_VODE = "type";
    public final String     FACEBACK_TYPE_DEVICE = "device";
    public final String     IDX = "idx";
    public final String     DEVICENAME = "deviceName";
    public final String     PRODUCTKEY = "productKey";
    public final String     IOTID = "iotId";
    public final String     ERMSG = "erMsg";
    //true已经绑定过，为false，未绑定，需要需要处理离线日志
    public boolean mBindSuccess = false;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static DeviceOffLogHelper getInstance() {
        if (offLogHelper == null) {
            synchronized (DeviceOffLogHelper.class) {
                if (offLogHelper == null) {
                    offLogHelper = new DeviceOffLogHelper();
                }
            }
        }
        return offLogHelper;
    }

    @Override
    public DeviceLogServer startLogServer() {
        // The old server is stopped before the new one is built, since both bind
        // LogConfig.LOG_UPDATE_PORT. The new instance also starts currentCount at 0.
        if (logServer != null) {
            logServer.stop();
            logServer = null;
        }
        logServer = new DeviceLogServer();
        try {
            // If start throws, for example because the port is still taken, the caller gets null.
            // The field keeps the unstarted instance, which a later closeLogServer or
            // startLogServer will stop.
            logServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return logServer;
    }

    @Override
    public void closeLogServer() {
        if (logServer != null) {
            // Open connections are closed before stopping. The field is kept, and the next
            // startLogServer replaces it.
            logServer.closeAllConnections();
            logServer.stop();
        }
    }



    @Override
    public OnFinishLogListener getOnFinishLogListener() {
        return mOnFinishLogListener;
    }

    @Override
    public void setOnFinishLogListener(OnFinishLogListener onFinishLogListener) {
        this.mOnFinishLogListener = onFinishLogListener;
    }

    @Override
    public void setLogBean(LogBean logBean) {
        // Uses the same monitor as getLogBean, saveDeviceLogInfo and clearDeviceLogInfo, so the
        // server's per-request read sees a whole assignment.
        synchronized (LogBean.class) {
            this.logBean = logBean;
        }

    }

    public void deviceGetFinishDiagonsis(IAlcsCoAPReqHandler iAlcsCoAPReqHandler, String productKey, String deviceName) {
        DeviceLogGetFinishDiagonsis.sendCoap(iAlcsCoAPReqHandler,productKey,deviceName);
    }

    @Override
    public LogBean getLogBean() {
        synchronized (LogBean.class) {
            return logBean;
        }

    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi= context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName=pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ILog.e("getAppVersionName", e.getMessage());
        }
        return versionName;
    }

    @Override
    public void getDeviceLog(String pk, String dn, String ln, String lsn, int filepath, IAlcsCoAPReqHandler iAlcsCoAPReqHandler) {
        // Arguments are forwarded to DeviceLogObtain in the same order.
        DeviceLogObtain.sendCoap(pk, dn, ln, lsn, filepath,iAlcsCoAPReqHandler);
    }

    @Override
    public void finishDeviceDiagonsis(IAlcsCoAPReqHandler iAlcsCoAPReqHandler){
        FinishDeviceDiagonsis.sendCoap(iAlcsCoAPReqHandler);
    }

    @Override
    public void openFaceBack(String productKey,String deviceName,String erMsg,WeakReference<Activity> mActivity){
        String feedbackUrl = LogConfig.MINE_URL_FEEDBACK_TEST;
        Bundle bundle = new Bundle();
        bundle.putString(MOBILEMODEL, Build.MODEL);
        bundle.putString(MOBILESYSTEM, Build.VERSION.RELEASE);
        bundle.putString(APPVERSION, String.valueOf(getAppVersionName(AApplication.getInstance().getApplicationContext())));
        bundle.putString(FACEBACK_TYPE_VODE, FACEBACK_TYPE_DEVICE);
        // The feedback bundle always carries idx 0, type "device" and an empty iotId, along with
        // device and phone details.
        bundle.putInt(IDX, 0);
        bundle.putString(DEVICENAME, deviceName);
        bundle.putString(PRODUCTKEY, productKey);
        bundle.putString(IOTID, "");
        bundle.putString(ERMSG, erMsg);

        // The page opens only when a reference wrapper is passed in.
        if (mActivity != null) {
            PluginUnitUtils.OpenPluginUnit(mActivity.get(), feedbackUrl, bundle);
        }
    }

    @Override
    public void clearDeviceLogInfo() {
        // Removes the same five key names that saveDeviceLogInfo writes.
        SpUtil.remove(AApplication.getInstance().getApplicationContext(), "LogName");
        SpUtil.remove(AApplication.getInstance().getApplicationContext(), "LogProductKey");
        SpUtil.remove(AApplication.getInstance().getApplicationContext(), LogConfig.LOGNAMESIGN);
        SpUtil.remove(AApplication.getInstance().getApplicationContext(), "LogDeviceName");
        SpUtil.remove(AApplication.getInstance().getApplicationContext(), LogConfig.SIGNSECRETTYPE);

        synchronized (LogBean.class) {
           if (logBean != null) {
               // The log file is found by appending the bean's logName to the log directory path,
               // which ends in a slash.
               File file = new File(LogConfig.DEVICE_LOG_FILEPath + logBean.getLogName());
               // Deletes only a file that resolves inside the log directory.
               if (file.exists() && isInLogDir(file)) {
                   file.delete();
               }
           }
        }
    }

    @Override
    public void saveDeviceLogInfo(String productKey,String deviceName) {
        synchronized (LogBean.class) {
            if (logBean != null) {
                // Writes nothing when no bean is set. The key names match those that
                // clearDeviceLogInfo removes.
                com.aliyun.iot.utils.SpUtil.putForceString(AApplication.getInstance().getApplicationContext(), "LogName", logBean.getLogName());
                com.aliyun.iot.utils.SpUtil.putForceString(AApplication.getInstance().getApplicationContext(), "LogProductKey",productKey);
                com.aliyun.iot.utils.SpUtil.putForceString(AApplication.getInstance().getApplicationContext(), LogConfig.LOGNAMESIGN, logBean.getLogNameSign());
                com.aliyun.iot.utils.SpUtil.putForceString(AApplication.getInstance().getApplicationContext(), "LogDeviceName", deviceName);
                com.aliyun.iot.utils.SpUtil.putInt(AApplication.getInstance().getApplicationContext(), LogConfig.SIGNSECRETTYPE, logBean.getSignSecretType());
            }

        }

    }

    @Override
    public void setBindSuccess(boolean mBindSuccess) {
        // Only stores the flag. getBindSuccess returns it.
        this.mBindSuccess = mBindSuccess;
    }

    public boolean getBindSuccess(){
        return mBindSuccess;
    }

    /**
     * Requires the canonical path to lie strictly below the log directory. An empty logName makes
     * the file the directory itself, which has no trailing separator, so it returns false and is
     * not deleted. Resolution failure also returns false.
     */
    private boolean isInLogDir(File file) {
        try {
            String base = new File(LogConfig.DEVICE_LOG_FILEPath).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}

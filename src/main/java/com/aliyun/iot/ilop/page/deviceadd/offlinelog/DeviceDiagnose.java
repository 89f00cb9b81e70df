/*
 * Runs an offline diagnosis session for a device being provisioned. It has two halves: a
 * provisioning diagnosis, and, when the device advertises offline logging, a timed CoAP request
 * asking the device to upload its log to a local log server. setProvisionStatus must run first,
 * because the mDeviceDiagnoseBean it builds gates every log step and supplies the product key and
 * device name. startDiagnose starts both halves, and mDiagnoseResult and mStopLog hand the
 * diagnosis result to whichever half finishes second. The log half runs on two timers: a one-shot
 * deadline that ends the whole session, and a one-second task that repeats the request until
 * DeviceOffLogHelper holds a LogBean.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceServiceType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseCallback;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.alink.business.devicecenter.api.diagnose.ProvisionDiagnose;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPResponse;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util.TokenUtil;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.DeviceDiagnoseBean;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean.LogBean;
import com.aliyun.iot.link.ota.offline.utils.NetWorkUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDiagnose implements IDeviceDiagnose{
    public final String TAG = "DeviceDiagnose";
    /**
     * One-shot session deadline. The periodic request task also reads it as a sign that the
     * session is still open, so stopDiagnoseLog nulls it as well as cancelling it.
     */
    public Timer mTimer;
    /**
     * Repeats the log request every DEVICE_LOG_PERIOD ms. It cancels itself once a log is held or
     * the deadline is gone, and stopDiagnoseLog also cancels it.
     */
    public Timer mSendCoapTimer;
    /**
     * Set when the log half finished before any diagnosis result arrived, so the result callback
     * then delivers at once instead of parking the result. Each startDiagnose resets it.
     */
    public boolean mStopLog = false;
    /**
     * Milliseconds slept before the session starts when switchWIFI is true.
     */
    public int SWITCH_TIME = 5000;
    /**
     * Milliseconds the log-finish handler in startDiagnose waits before stopping the session and
     * delivering the result.
     */
    public int SERVER_STOP_TIME = 3000;
    public final String FILE_SERVER_HEAD = "http://";//用以判定log文件地址的头
    /**
     * Default session length, used when initdeviceDiagnose gets a time of zero or less.
     */
    public long DEVICE_LOG_WAITE_TIME = 45*1000;//45s
    public long DEVICE_LOG_PERIOD = 1000;//1s
    /**
     * Shared instance created by getInstance; the constructor is public too, so other instances
     * can exist.
     */
    public static DeviceDiagnose mDeviceDiagnose;
    /**
     * Device facts and supported-service flags built by setProvisionStatus. While it is null,
     * every log step is skipped.
     */
    public DeviceDiagnoseBean mDeviceDiagnoseBean;
    /**
     * Diagnosis result parked when it arrives before the log half finishes; the log-finish handler
     * delivers it.
     */
    public DiagnoseResult mDiagnoseResult;
    public final String PRODUCTKEY = "productKey";
    public final String DEVICENAME = "deviceName";
    public final String DEVICESSID = "deviceSSID";
    public final String FWVERSION = "fwVersion";

    public DeviceDiagnose(){}

    /**
     * Copies product key, device name and SSID only when all three are present in the extra
     * params; if any is missing, all three stay empty strings. The firmware version is taken only
     * when the device also advertises offline OTA. The three service flags are computed from the
     * status regardless, so a bean comes back even when the extra params are missing.
     */
    private DeviceDiagnoseBean getErrorDeviceData(ProvisionStatus provisionStatus) {
        String pk = "";
        String dn = "";
        String otaVersion = "";
        String deviceSSID = "";
        if (provisionStatus.getExtraParams()!=null && provisionStatus.getExtraParams().get(PRODUCTKEY)!=null &&
                 provisionStatus.getExtraParams().get(DEVICENAME)!=null &&
                provisionStatus.getExtraParams().get(DEVICESSID)!=null) {
            if (deviceHasOfflineOta(provisionStatus) && provisionStatus.getExtraParams().get(FWVERSION)!=null) {
                otaVersion = provisionStatus.getExtraParams().get(FWVERSION).toString();
            }
            pk = provisionStatus.getExtraParams().get(PRODUCTKEY).toString();
            dn = provisionStatus.getExtraParams().get(DEVICENAME).toString();
            deviceSSID = provisionStatus.getExtraParams().get(DEVICESSID).toString();
        }
        DeviceDiagnoseBean deviceDiagnoseBean = new DeviceDiagnoseBean();
        deviceDiagnoseBean.setPk(pk);
        deviceDiagnoseBean.setDn(dn);
        deviceDiagnoseBean.setOtaVersion(otaVersion);
        deviceDiagnoseBean.setDeviceSSID(deviceSSID);
        deviceDiagnoseBean.setSupperOta(deviceHasOfflineOta(provisionStatus));
        deviceDiagnoseBean.setSupperError(deviceHasErrorGet(provisionStatus));
        deviceDiagnoseBean.setSupperLog(deviceHasOfflineLog(provisionStatus));
        return deviceDiagnoseBean;
    }

    /**
     * Creates the shared instance on the first call, taking the class lock only while the field is
     * still null.
     */
    public static DeviceDiagnose getInstance() {
        if (mDeviceDiagnose == null) {
            synchronized (DeviceDiagnose.class) {
                if (mDeviceDiagnose == null) {
                    mDeviceDiagnose = new DeviceDiagnose();
                }
            }
        }

        return mDeviceDiagnose;
    }


    @Override
    public boolean deviceHasErrorGet(ProvisionStatus provisionStatus) {
        boolean hasErrorGet = false;
        if(ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus) {
            if (provisionStatus.getExtraParams() == null) {
                return false;
            }
            List<String> deviceServicelist = (List<String>)provisionStatus.getExtraParams().get("service");
            if (deviceServicelist == null){
                return false;
            }
            if(deviceServicelist.contains(DeviceServiceType.GET_ERROR_CODE)) {
                hasErrorGet = true;
            }
        }
        return hasErrorGet;
    }

    @Override
    public boolean deviceHasOfflineLog(ProvisionStatus provisionStatus) {
        boolean hasOfflineLog = false;
        if(ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus) {
            if (provisionStatus.getExtraParams() == null) {
                return false;
            }
            List<String> deviceServicelist = (List<String>)provisionStatus.getExtraParams().get("service");
            if (deviceServicelist == null){
                return false;
            }
            if(deviceServicelist.contains(DeviceServiceType.OFFLINE_LOG)) {
                hasOfflineLog = true;
            }
        }
        return hasOfflineLog;
    }

    @Override
    public boolean deviceHasOfflineOta(ProvisionStatus provisionStatus) {
        boolean hasOfflienOta = false;
        if(ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus){
            if (provisionStatus.getExtraParams() == null) {
                return false;
            }
            List<String> deviceServicelist = (List<String>)provisionStatus.getExtraParams().get("service");
            if (deviceServicelist == null){
                return false;
            }
            if(deviceServicelist.contains(DeviceServiceType.OFFLINE_OTA)) {
                hasOfflienOta = true;
            }
        }
        return hasOfflienOta;
    }

    /**
     * Null until setProvisionStatus has run.
     */
    public DeviceDiagnoseBean getDeviceDiagnoseBean(){
        return mDeviceDiagnoseBean;
    }

    /**
     * Runs on a pool thread from startDiagnoseLog, so the Wi-Fi sleep blocks only that thread. It
     * arms the deadline first, then starts the repeating request if offline log is supported.
     */
    public void initdeviceDiagnose(final int logMode, long time, boolean switchWIFI){
        try {
            // Worked example: a time of 0 becomes 45000 / 1000 = 45 s, which is scheduled below as
            // 45 * 1000 = 45000 ms. A time of 20 gives 20000 ms.
            if (time <= 0) {
                // time is in seconds, the default is in milliseconds
                time = DEVICE_LOG_WAITE_TIME / 1000;
            }
            // The deadline is armed only after this 5000 ms sleep, so with switchWIFI the session
            // ends about time plus 5 s after the call.
            if (switchWIFI){
                Thread.sleep(SWITCH_TIME);
            }
            mTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The time limit ends the whole session. It saves a mode-1 log, notifies the
                    // device and closes the server. The session's finish listener, which the stop
                    // clears, is then told, so a result waiting for the log is still delivered.
                    OnFinishLogListener onFinishLogListener = DeviceOffLogHelper.getInstance().getOnFinishLogListener();
                    stopDiagnoseLog(true,true);
                    if(onFinishLogListener != null ) {
                        onFinishLogListener.onFinish();
                    }
                }
            };
            mTimer.schedule(timerTask, time * 1000);

            ILog.e(TAG,"startDiagnoseLog");
            ILog.e(TAG,"mDeviceDiagnoseBean:"+mDeviceDiagnoseBean);
            ILog.e(TAG,"mDeviceDiagnoseBean.isSupperLog:"+mDeviceDiagnoseBean.isSupperLog());
            // Without offline-log support, only the deadline runs.
            if (mDeviceDiagnoseBean != null && mDeviceDiagnoseBean.isSupperLog()) {
                // Clears any log left from an earlier session, because the request task below
                // stops as soon as a LogBean is present.
                DeviceOffLogHelper.getInstance().setLogBean(null);
                mSendCoapTimer = new Timer();
                TimerTask timerCoapTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Requests only while the session is open and no log has been accepted. On
                        // the first tick after a reply stores a LogBean, or after stopDiagnoseLog
                        // nulls mTimer, the else branch cancels this timer. For example, a request
                        // at 0 ms with its reply stored at 400 ms is followed by a tick at 1000 ms
                        // that cancels.
                        if (mTimer != null && DeviceOffLogHelper.getInstance().getLogBean() ==null){

                            // Started on every tick that still lacks a log, so the device has
                            // somewhere to upload to.
                            DeviceOffLogHelper.getInstance().startLogServer();
                            String localIp = NetWorkUtils.getLocalIpAddress(AApplication.getInstance().getApplicationContext());
                            // The device is told to upload over HTTP to this phone's local IP, on
                            // LogConfig.LOG_UPDATE_PORT, at path /log/upload.
                            final  String url = FILE_SERVER_HEAD + localIp + ":" + LogConfig.LOG_UPDATE_PORT + "/log/upload";

                            // A fresh token is made per request, so an accepted LogBean carries
                            // the token of the request that its reply answered.
                            String token = TokenUtil.makeToken();
                            DeviceOffLogHelper.getInstance().getDeviceLog(url,
                                                    mDeviceDiagnoseBean.getPk(),
                                                    mDeviceDiagnoseBean.getDn(),
                                                    token,
                                                    logMode,
                                                    new IAlcsCoAPReqHandler() {
                                                        @Override
                                                        public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                                                            String data = rsp.getPayloadString();
                                                            ILog.e(TAG, "getDeviceLog log:" + data);
                                                            // A parse failure or a missing integer field is
                                                            // caught below and only logged. No LogBean is stored
                                                            // in that case, so the next tick asks again.
                                                            try {
                                                                if(!TextUtils.isEmpty(data)){
                                                                    JSONObject jsonObject = JSON.parseObject(data);
                                                                    // Only a code of 200 with a data object produces a
                                                                    // log; any other reply is ignored and the request
                                                                    // repeats.
                                                                    if (jsonObject != null &&
                                                                            jsonObject.getInteger("code") != null &&
                                                                            jsonObject.getInteger("code") == 200 ) {
                                                                        JSONObject jsonData = jsonObject.getJSONObject("data");
                                                                        if (jsonData != null) {
                                                                            LogBean log = new LogBean();
                                                                            log.setLogMode(jsonData.getInteger("logMode"));
                                                                            log.setLogNameSign(jsonData.getString("logNameSign"));
                                                                            log.setSignSecretType(jsonData.getInteger("signSecretType"));
                                                                            // When the reported mode differs from the requested
                                                                            // one and the bean's size is still zero, the finish
                                                                            // listener is told and nothing is stored.
                                                                            if(log.getLogMode() != logMode && log.getLogSize() == 0){
                                                                                OnFinishLogListener onFinishLogListener = DeviceOffLogHelper.getInstance().getOnFinishLogListener();
                                                                                if(onFinishLogListener != null ) {
                                                                                    onFinishLogListener.onFinish();
                                                                                }
                                                                                ILog.e(TAG, "logmode is error ");
                                                                                return ;
                                                                            }
                                                                            // Only mode 0 replies carry a size and fragment
                                                                            // count. A size of 0 means there is nothing to
                                                                            // fetch: the listener is told, and the request task
                                                                            // keeps running until a stop cancels it.
                                                                            if (log.getLogMode() == 0) {
                                                                                log.setLogSize(jsonData.getInteger("logSize"));
                                                                                log.setFragmentCount(jsonData.getInteger("fragmentCount"));
                                                                                if (log.getLogSize() == 0) {
                                                                                    OnFinishLogListener onFinishLogListener = DeviceOffLogHelper.getInstance().getOnFinishLogListener();
                                                                                    if(onFinishLogListener != null ) {
                                                                                        onFinishLogListener.onFinish();
                                                                                    }
                                                                                    ILog.e(TAG, "log size 0");
                                                                                    return ;
                                                                                }
                                                                            }
                                                                            // Token, pk, dn and OTA version travel with the log,
                                                                            // so stopDiagnoseLog can save the file and device
                                                                            // info under them.
                                                                            log.setToken(token);

                                                                            if(mDeviceDiagnoseBean != null) {
                                                                                log.setPk(mDeviceDiagnoseBean.getPk());
                                                                                log.setDn(mDeviceDiagnoseBean.getDn());
                                                                                log.setOtaVersion(mDeviceDiagnoseBean.getOtaVersion());
                                                                            }
                                                                            // Storing the log ends the request loop on the next
                                                                            // tick, and stopDiagnoseLog later reads this log to
                                                                            // decide what to save.
                                                                            DeviceOffLogHelper.getInstance().setLogBean(log);
                                                                        }
                                                                    }
                                                                }
                                                            }catch (Exception e){
                                                                ILog.e(TAG, e.getMessage());
                                                            }
                                                        }
                                                    });
                        } else {
                            // Reached once a log is held or the deadline timer has been cleared.
                            if (mSendCoapTimer != null) {
                                mSendCoapTimer.cancel();
                                mSendCoapTimer = null;
                            }
                        }
                    }
                };
                // The first request goes out immediately, then one every 1000 ms.
                mSendCoapTimer.schedule(timerCoapTask, 0, DEVICE_LOG_PERIOD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run before startDiagnose or startDiagnoseLog. Each call replaces the bean, so the
     * latest status decides what is supported.
     */
    @Override
    public void setProvisionStatus(ProvisionStatus provisionStatus) {
        ILog.e(TAG, "setProvisionStatus");
        mDeviceDiagnoseBean = getErrorDeviceData(provisionStatus);
    }

    /**
     * time is the log session length in seconds. The log half always asks for mode 0 and includes
     * the Wi-Fi switch sleep.
     */
    @Override
    public void startDiagnose(DiagnoseParams diagnoseParams, long time, final DiagnoseCallback diagnoseCallback) {
        // Resets the hand-off state left by any earlier diagnosis.
        mStopLog = false;
        mDiagnoseResult = null;
        // Each call uses its own ProvisionDiagnose, and the log-finish handler stops it after
        // delivering the result.
        final ProvisionDiagnose mProvisionDiagnose = new ProvisionDiagnose(AApplication.getInstance().getApplicationContext());
        mProvisionDiagnose.startDiagnose(diagnoseParams, new DiagnoseCallback() {
            @Override
            public void onResult(final DiagnoseResult diagnoseResult) {
                ILog.e(TAG, "diagnoseResult：" + diagnoseResult.code);
                // Without log support no log half runs, so the device is told diagnosis is
                // finished and the result goes out at once.
                if(mDeviceDiagnoseBean == null || !mDeviceDiagnoseBean.isSupperLog()) {
                    ILog.e(TAG, "setProvisionStatus is null");
                    if (diagnoseCallback != null) {
                        DeviceOffLogHelper.getInstance().finishDeviceDiagonsis(new IAlcsCoAPReqHandler() {
                            @Override
                            public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                                ALog.e(TAG, "finishDeviceDiagonsis log:" + rsp.getPayloadString());
                            }
                        });
                        diagnoseCallback.onResult(diagnoseResult);
                    }
                    return ;
                }
                // The log half already finished with no result to deliver, so this result goes
                // straight out.
                if (mStopLog) {
                    ILog.e(TAG, "setProvisionStatus is null");
                    if (diagnoseCallback != null) {
                        DeviceOffLogHelper.getInstance().finishDeviceDiagonsis(new IAlcsCoAPReqHandler() {
                            @Override
                            public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                                ALog.e(TAG, "finishDeviceDiagonsis log:" + rsp.getPayloadString());
                            }
                        });
                        diagnoseCallback.onResult(diagnoseResult);
                    }
                    return;
                }
                // Otherwise the result is parked for the log-finish handler, which delivers it
                // after the server stops.
                mDiagnoseResult = diagnoseResult;
            }
        });

        // Returns without doing anything when offline log is not supported; in that case the
        // branch at the top of onResult delivers the result.
        startDiagnoseLog(0, time, true, new OnFinishLogListener() {
            @Override
            public void onFinish() {
                // Told once: the time limit, which tells a listener still set, must not deliver
                // the result again while this finish waits.
                DeviceOffLogHelper.getInstance().setOnFinishLogListener(null);
                if (diagnoseCallback != null) {
                    // The wait and stop run on a pool thread, off the thread that reported the
                    // finish. With no callback, only the listener is cleared.
                    ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 3000 ms, then stops without isAll. This saves a mode-1 log
                                // and the device info, then closes the server; the device is
                                // notified just below instead.
                                Thread.sleep(SERVER_STOP_TIME);
                                stopDiagnoseLog(false, true);
                                // If the diagnosis already reported, its result is delivered now
                                // and that diagnosis is stopped. If not, mStopLog makes the result
                                // callback deliver the result itself when it arrives.
                                if (mDiagnoseResult != null) {
                                    DeviceOffLogHelper.getInstance().finishDeviceDiagonsis(new IAlcsCoAPReqHandler() {
                                        @Override
                                        public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                                            ALog.e(TAG, "finishDeviceDiagonsis log:" + rsp.getPayloadString());
                                        }
                                    });
                                    diagnoseCallback.onResult(mDiagnoseResult);
                                    mProvisionDiagnose.stopDiagnose();
                                } else {
                                    mStopLog = true;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        });
    }

    /**
     * Returns at once when setProvisionStatus has not run or offline log is unsupported. Otherwise
     * all work runs on a pool thread, so this method returns before the session starts, and
     * exceptions are only printed.
     */
    @Override
    public void startDiagnoseLog(final int logMode, final long time, final boolean switchWIFI, final OnFinishLogListener onFinishLogListener) {
        if (mDeviceDiagnoseBean == null || !mDeviceDiagnoseBean.isSupperLog()) {
            return;
        }
        try {
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogFileUtil.getInstance().clearMessage();
                        initdeviceDiagnose(logMode,time,switchWIFI);
                        // Set only after initdeviceDiagnose returns, which includes the Wi-Fi
                        // sleep. The deadline task looks the listener up when it fires, so it
                        // still finds it. A null listener leaves whatever listener is already
                        // held.
                        if(onFinishLogListener != null ) {
                            DeviceOffLogHelper.getInstance().setOnFinishLogListener(onFinishLogListener);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAll also tells the device the diagnosis is finished. upload chooses between keeping the
     * fetched log (mode-1 file plus device info) and discarding it (clear messages and send the
     * device a finish with pk and dn). A second call finds null timers and no log, so only the
     * notifications and the server close repeat.
     */
    @Override
    public void stopDiagnoseLog(boolean isAll,boolean upload) {
        ILog.e(TAG,"stopDiagnoseLog");
        // The timers are cancelled first, so no later tick sends another request or restarts the
        // server closed below. Nulling mTimer also makes any tick that still runs cancel its own
        // timer.
        if (mSendCoapTimer != null) {
            mSendCoapTimer.cancel();
            mSendCoapTimer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Read before the log is cleared at the end. It is null when no reply was accepted, which
        // skips both saves.
        LogBean log = DeviceOffLogHelper.getInstance().getLogBean();

        // Only mode-1 logs are written to a file here, under the name, pk, dn and OTA version the
        // log carries.
        if(log != null &&  log.getLogMode() == 1 && upload) {
            LogFileUtil.getInstance().saveLogFile(log.getLogName(),log.getPk(),log.getDn(),log.getOtaVersion());
        }

        if (isAll){
            ILog.e(TAG,"stopDiagnoseLog finish");
            //调用通知设备log获取完毕的接口
            DeviceOffLogHelper.getInstance().finishDeviceDiagonsis(new IAlcsCoAPReqHandler() {
                @Override
                public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                    ALog.e(TAG, "finishDeviceDiagonsis log:" + rsp.getPayloadString());
                }
            });
        }

        // Discard path: drops the held messages and tells the device, by product key and device
        // name, that fetching is done.
        if(!upload && mDeviceDiagnoseBean != null) {
            LogFileUtil.getInstance().clearMessage();
            ILog.e(TAG,"stopDiagnoseLog finish");
            //调用通知设备log获取完毕的接口
            DeviceOffLogHelper.getInstance().deviceGetFinishDiagonsis(new IAlcsCoAPReqHandler() {
                @Override
                public void onReqComplete(AlcsCoAPContext ctx, int status, AlcsCoAPResponse rsp) {
                    ALog.e(TAG, "finishDeviceDiagonsis log:" + rsp.getPayloadString());
                }
            },mDeviceDiagnoseBean.getPk(),mDeviceDiagnoseBean.getDn());
        }

        //存储信息到相关存储
        if (log != null && mDeviceDiagnoseBean != null && upload){
            // Device info is saved only when a log was accepted and is being kept.
            DeviceOffLogHelper.getInstance().saveDeviceLogInfo(mDeviceDiagnoseBean.getPk(),mDeviceDiagnoseBean.getDn());
        }

        // Clears the log and listener so the next session starts with neither; the server is
        // closed last.
        DeviceOffLogHelper.getInstance().setLogBean(null);
        DeviceOffLogHelper.getInstance().setOnFinishLogListener(null);
        DeviceOffLogHelper.getInstance().closeLogServer();
    }
}

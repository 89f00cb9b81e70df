/*
 * Implements the user-track helper over the ATM analytics library. Host changes, init, debug mode
 * and log upload forward straight to ATMAnalytics. record wraps the code and args in an ATMEvent
 * with a fixed id and sends it through ATMTracker. Login is mapped to an account update with an
 * empty nickname, and registration to a "userRegister" event. record, updateUserAccount and
 * userRegister catch and log any exception, so tracking failures do not reach callers.
 */
package com.aliyun.iot.ut;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.atm.analytics.ATMAnalytics;
import com.aliyun.atm.analytics.ATMEvent;
import com.aliyun.atm.analytics.ATMTracker;
import com.aliyun.iot.aep.sdk.IUserTrackHelper;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.AppUtils;

import java.util.Map;

public class UserTrackSDK implements IUserTrackHelper {

    public final String TAG = "UserTrackSDK";

    @Override
    public void changeUTHost(Application application, String host) {
        // Same call as clearLogsAndChangeHost, so switching the host also discards pending logs.
        ATMAnalytics.clearLogsAndChangeHost(application, host);
    }


    @Override
    public void clearLogsAndChangeHost(Application application, String host) {
        ATMAnalytics.clearLogsAndChangeHost(application, host);
    }

    @Override
    public void init(Application application, String aliyunAppKey, String ttid, String appVersion, String isDebug) {
        // Passes the app key, null, the app's package name and a fixed "release" value to the
        // library.
        ATMAnalytics.init(application, aliyunAppKey, null, AppUtils.getPackageName(application), "release");
    }

    @Override
    public void record(String eventCode, Map<String, String> args) {
        try {
            ATMEvent atmEvent = new ATMEvent();
            // A null or empty map still sends an event, with only its code and id set.
            if (args != null && args.size() > 0) {
                ALog.d(TAG, "record eventName=" + eventCode + " -->" + JSON.toJSONString(args));
                atmEvent.setEventArgs(args);
            } else {
                ALog.d(TAG, "record  null data");

            }
            // All events share id 19999 and are distinguished by their event code.
            atmEvent.setEventId(19999);
            atmEvent.setEventCode(eventCode);
            ATMTracker.getInstance().sendEvent(atmEvent);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "record Exception");
        }
    }

    @Override
    public void saveAndUploadLogs() {
        ATMAnalytics.saveAndUploadLogs();
    }

    @Override
    public void setHost4Https(Application application, String host) {
        ATMAnalytics.setHost4Https(application, host);
    }

    @Override
    public void turnOnDebug(boolean open) {
        ATMAnalytics.turnOnDebug(open);

    }

    @Override
    public void updateUserAccount(String nickName, String accountId) {
        try {
            ALog.d(TAG, " updateUserAccount ---> userNick=" + nickName + " userId=" + accountId);
            ATMAnalytics.updateUserAccount(nickName, accountId);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "updateUserAccount Exception");
        }
    }

    // identifyId 为空时 2 秒后重试
    @Override
    public void userLogin(final String identifyId) {
        if (!TextUtils.isEmpty(identifyId)) {
            // The identity goes in as the account id, with an empty nickname.
            updateUserAccount("", identifyId);
        } else {
            // Only one retry; if the identity is still empty after it, no account is set.
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    // The identity is read again: the one passed in was empty.
                    String identity = IoTCredentialManageImpl.getInstance(AApplication.getInstance()).getIoTIdentity();
                    if (!TextUtils.isEmpty(identity)) {
                        updateUserAccount("", identity);
                    }
                }
            }, false, 2000);
        }
    }

    @Override
    public void userRegister(String identifyId) {
        try {
            ALog.d(TAG, " userRegister ---> userNick=" + identifyId);
            // The null map takes record's empty branch, so the event carries no args; identifyId
            // only appears in the log line.
            Map<String, String> map = null;
            record("userRegister", map);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "userRegister Exception");
        }
    }

    @Override
    public void userRegisterAndLogin(String identifyId) {
        // An empty identity skips both steps; registration is recorded before the login update.
        if (!TextUtils.isEmpty(identifyId)) {
            userRegister(identifyId);
            userLogin(identifyId);
        }
    }

    /**
     * 获取国内日志服务器host
     */
    @Override
    public String getUTChinaHost() {
        return "living-adash.cn-shanghai.aliyuncs.com";
    }


    /**
     * 获取其它地区日志服务器host
     */
    @Override
    public String getUTOtherHost() {
        // Returns null; only the China and Singapore hosts carry a value.
        return null;
    }

    /**
     * 获取新加坡日志host
     */
    @Override
    public String getUTSingaporeHost() {
        // Regional host used by UTUserTrack when isChinaHost is false.
        return "living-adash.ap-southeast-1.aliyuncs.com";
    }
}

/*
 * Implements IUserTrackHelper without sending any tracking data: each method either logs its
 * arguments through ALog or does nothing. Host getters return empty strings or null.
 * userRegisterAndLogin calls userRegister and userLogin, and userLogin goes on to
 * updateUserAccount with an empty nick, so every account call ends as a debug log line.
 */
package com.aliyun.iot.ut;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.IUserTrackHelper;
import com.aliyun.iot.ilop.ILog;

import java.util.Map;

public class EmptyUserTrackImpl implements IUserTrackHelper {

    public final String TAG = "UserTrackSDK";

    @Override
    public String getUTChinaHost() {
        // Empty strings for the China and Singapore hosts but null for the other host, so callers
        // must handle both.
        return "";
    }

    @Override
    public String getUTSingaporeHost() {
        return "";
    }

    @Override
    public String getUTOtherHost() {
        return null;
    }

    @Override
    public void clearLogsAndChangeHost(Application application, String host) {
        ALog.d(TAG, "clearLogsAndChangeHost() called with: app = [" + application + "], host = [" + host + "]");
    }

    /**
     * Does nothing; there are no stored logs to save or upload.
     */
    @Override
    public void saveAndUploadLogs() {

    }

    @Override
    public void changeUTHost(Application application, String host) {
        ALog.d(TAG, "changeUTHost() called with: app = [" + application + "], host = [" + host + "]");
    }

    @Override
    public void setHost4Https(Application application, String host) {
        ALog.d(TAG, "setHost4Https() called with: app = [" + application + "], host = [" + host + "]");
    }

    @Override
    public void init(Application application, String appKey, String appSecret, String appVersion, String appChannel) {
        // appSecret is printed as *** so its value never reaches the log.
        ALog.d(
                TAG,
                "init() called with: app = [" + application + "], appKey = [" + appKey + "]" +
                ", appSecret = [***], appVersion = [" + appVersion + "], appChannel = [" + appChannel + "]"
        );
    }


    @Override
    public void userLogin(final String userId) {
        // A null or empty userId schedules one more check after 2000 ms through ThreadTools,
        // with the same value, and is not rescheduled again.
        if (!TextUtils.isEmpty(userId)) {
            updateUserAccount("", userId);
        } else {
            //有时候不能马上获得userId，延迟2s后重试
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(userId)) {
                        updateUserAccount("", userId);
                    }
                }
            }, false, 2000);
        }
    }


    @Override
    public void updateUserAccount(String nick, String id) {
        try {
            ALog.d(TAG, " updateUserAccount ---> userNick=" + nick + " userId=" + id);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "updateUserAccount Exception");
        }

    }


    @Override
    public void userRegister(String nick) {
        try {
            ALog.d(TAG, " userRegister ---> userNick=" + nick);
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "userRegister Exception");
        }

    }

    @Override
    public void userRegisterAndLogin(String userId) {
        // An empty or null userId skips both calls. Otherwise the userId is also passed as the
        // nick to userRegister.
        if (!TextUtils.isEmpty(userId)) {
            userRegister(userId);
            userLogin(userId);
        }
    }

    @Override
    public void record(String eventName, Map<String, String> map) {
        try {
            if (null != map && map.size() > 0) {
                ALog.d(TAG, "record eventName=" + eventName + " -->" + JSON.toJSONString(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "record Exception");
        }
    }

    @Override
    public void turnOnDebug(boolean turnOnDebug) {
        ALog.d(TAG, "turnOnDebug() called with: turnOnDebug = [" + turnOnDebug + "]");
    }

}

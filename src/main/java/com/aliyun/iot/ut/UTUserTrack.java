/*
 * Static front end over UserTrack. The first initUT call picks the backend: the analytics SDK
 * helper when its tracker class is on the classpath, otherwise an empty helper. That call also
 * sets the China or Singapore report host, starts UserTrack and installs a dispatch. Later initUT
 * calls only switch the host. record forwards a map directly, or pairs varargs into a map first.
 * The account methods read the current identity from the credential manager and forward it.
 */
package com.aliyun.iot.ut;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.aep.sdk.UserTrack;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.ReflectUtils;
import com.aliyun.iot.utils.SdkFrameworkUtils;

import java.util.HashMap;
import java.util.Map;

public class UTUserTrack {

    public static final String TAG = "UTUserTrack";

    /**
     * Set only after the first full initialisation completes; nothing here resets it.
     */
    public static boolean isInitUT;

    public static void changeUtUrl(Application application, boolean isChinaHost) {
        if (isChinaHost) {
            UserTrack.changeUTHost(application, UserTrack.getUTChinaHost());
        } else {
            UserTrack.changeUTHost(application, UserTrack.getUTSingaporeHost());
        }
    }

    /**
     * 初始化各个区域的ut上报 只能初始化一次，已初始化时仅切换上报host
     */
    public static void initUT(Application application, boolean isChinaHost) {
        if (!isInitUT) {
            initUTImp(application, isChinaHost);
            // If initUTImp throws, the flag stays false and the next initUT call retries the full
            // initialisation.
            isInitUT = true;
            ILog.e(TAG, "UTUserTrack:  initUTImp");
        } else {
            changeUtUrl(application, isChinaHost);
            ILog.e(TAG, "UTUserTrack:  changeUtUrl");
        }
    }

    public static void initUTImp(Application application, boolean isChinaHost) {
        // The backend depends on whether this class can be loaded at runtime.
        if (ReflectUtils.hasClass("com.aliyun.atm.analytics.ATMTracker")) {
            UserTrack.setUserTrackHelper(new UserTrackSDK());
        } else {
            UserTrack.setUserTrackHelper(new EmptyUserTrackImpl());
        }
        if (isChinaHost) {
            UserTrack.setChinaHost(application);
        } else {
            UserTrack.setSingaporeHost(application);
        }

        UserTrack.initUT(application, true, SdkFrameworkUtils.getAppKey(), "release");
        ILog.d(TAG, "initUTImp");
        // The dispatch is installed after UserTrack has been started.
        AUserTrack.setDispatch(new UTUserTrackDispatch());
    }


    public static void record(String eventCode, Map<String, String> args) {
        UserTrack.record(eventCode, args);
    }

    // args 为 key、value 交替排列
    public static void record(String eventCode, String... args) {
        // An empty event code drops the call.
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }
        if (args != null && args.length >= 2) {
            Map<String, String> data = new HashMap<>();
            // Keys sit at even indexes. An odd trailing key has no value and is skipped, so
            // ("a","1","b") records only a=1. Empty keys are skipped, and null values become "".
            // With fewer than two args nothing is recorded.
            for (int i = 0; i < (args.length / 2); i++) {
                if (!TextUtils.isEmpty((args[2 * i]))) {
                    data.put(args[2 * i], args[2 * i + 1] == null ? "" : args[2 * i + 1]);
                }
            }
            record(eventCode, data);
        }
    }

    public static void updateUserAccount(String nickName, String accountId) {
        UserTrack.updateUserAccount(nickName, accountId);
    }

    public static void userRegister(String accountId) {
        UserTrack.userRegister(accountId);
    }


    public static void userLogin() {
        // The identity is read at call time, so it reflects whoever is signed in now.
        String identity = IoTCredentialManageImpl.getInstance(AApplication.getInstance()).getIoTIdentity();
        UserTrack.userLogin(identity);
    }

    public static void saveAndUploadLogs(Application application) {
        UserTrack.saveAndUploadLogs(application);
    }

    public static void userRegisterAndLogin() {
        String identity = IoTCredentialManageImpl.getInstance(AApplication.getInstance()).getIoTIdentity();
        UserTrack.userRegisterAndLogin(identity);
    }

}

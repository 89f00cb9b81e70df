/*
 * Static front for a tracking helper installed through setUserTrackHelper. Every call does nothing
 * while no helper is set. initUT must run after the helper is set and with a non-empty appKey for
 * isInitUT to become true. The user and event methods pass calls on only once that flag is set;
 * otherwise they log "no initUT". The host methods ignore the flag: they ask the helper for a
 * region host, and the getters fall back to built-in defaults when no helper is set.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.log.ALog;

import java.util.Map;

/**
 * UserTrack helper
 */
public class UserTrack {

    public static final String TAG = "UserTrack";

    /**
     * Set only by a successful initUT and never reset here, not even when the helper is replaced.
     */
    public static boolean isInitUT = false;

    public static IUserTrackHelper iUserTrackHelper;

    /**
     * Passes the app's versionName from PackageManager to the helper's init, with null as the
     * third argument. The debug switch is applied even when appKey is empty, but then isInitUT
     * stays false. A NameNotFoundException is printed, and init and turnOnDebug are skipped.
     */
    public static void initUT(Application application, boolean debug, String appKey, String channel) {
        try {
            if (iUserTrackHelper != null) {
                if (!TextUtils.isEmpty(appKey)) {
                    String version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
                    iUserTrackHelper.init(application, appKey, null, version, channel);
                    isInitUT = true;
                }
                iUserTrackHelper.turnOnDebug(debug);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * ut login
     * @param userId
     */
    public static void userLogin(String userId) {
        if (isInitUT) {
            if (iUserTrackHelper != null) {
                // Unlike updateUserAccount and record, exceptions from the helper here reach the
                // caller.
                iUserTrackHelper.userLogin(userId);
            }
        } else {
            ALog.d(TAG, "no initUT");
        }
    }

    /**
     * ut register
     * @param userId
     */
    public static void userRegister(String userId) {
        if (isInitUT) {
            if (iUserTrackHelper != null) {
                iUserTrackHelper.userRegister(userId);
            }
        } else {
            ALog.d(TAG, "no initUT");
        }
    }

    public static void userRegisterAndLogin(String userId) {
        if (isInitUT) {
            if (iUserTrackHelper != null) {
                iUserTrackHelper.userRegisterAndLogin(userId);
            }
        } else {
            ALog.d(TAG, "no initUT");
        }
    }

    public static void updateUserAccount(String usernick, String userid) {
        if (isInitUT) {
            try {
                if (iUserTrackHelper != null) {
                    // Helper exceptions are caught and logged, so a tracking failure does not
                    // reach the caller.
                    iUserTrackHelper.updateUserAccount(usernick, userid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ALog.e(TAG, "updateUserAccount Exception");
            }
        } else {
            ALog.d(TAG, "no initUT");
        }
    }

    public static void record(String eventName, Map<String, String> eventParams) {
        if (isInitUT) {
            try {
                if (iUserTrackHelper != null) {
                    iUserTrackHelper.record(eventName, eventParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ALog.e(TAG, "record Exception");
            }
        } else {
            ALog.d(TAG, "no initUT");
        }
    }

    public static void setSingaporeHost(Application application) {
        // Non-null in practice only while a helper is set, because without one the default host is
        // returned but there is no helper to give it to.
        String host = UserTrack.getUTSingaporeHost();
        if (host != null) {
            if (iUserTrackHelper != null) {
                iUserTrackHelper.setHost4Https(application, host);
            }
        } else {
            ALog.e(TAG, "host is null");
        }
    }

    public static void setChinaHost(Application application) {
        String host = UserTrack.getUTChinaHost();
        if (host != null) {
            if (iUserTrackHelper != null) {
                iUserTrackHelper.setHost4Https(application, host);
            }
        } else {
            ALog.e(TAG, "host is null");
        }
    }

    public static void changeUTHost(Application application, String host) {
        if (iUserTrackHelper != null) {
            // Order matters: pending logs are saved and uploaded before the helper clears logs and
            // switches host.
            iUserTrackHelper.saveAndUploadLogs();
            iUserTrackHelper.clearLogsAndChangeHost(application, host);
        }

    }

    public static void saveAndUploadLogs(Application application) {
        if (iUserTrackHelper != null) {
            iUserTrackHelper.saveAndUploadLogs();
        }
    }

    public static String getUTChinaHost() {
        if (iUserTrackHelper != null) {
            // Returns the helper's host if one is set, otherwise the built-in default.
            return iUserTrackHelper.getUTChinaHost();
        }
        return "living-adash.cn-shanghai.aliyuncs.com";
    }

    public static String getUTSingaporeHost() {
        if (iUserTrackHelper != null) {
            return iUserTrackHelper.getUTSingaporeHost();
        }
        return "living-adash.ap-southeast-1.aliyuncs.com";
    }

    public static void setUserTrackHelper(IUserTrackHelper userTrackHelper) {
        // Replacing the helper does not re-run init or reset isInitUT.
        iUserTrackHelper = userTrackHelper;
    }
}

/*
 * Creates the crash SDK instance with the app key and bundle, then tunes its log capture by build
 * type. Release builds keep 3000 Java and native logcat lines and 500 for unexpected exits. Other
 * builds keep one line each and flip the international flag. It also forwards native crash
 * triggers and exit notices to the SDK.
 */
package com.aliyun.alink.plugin.compile;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.utils.ICrashHelperPlugin;
import com.uc.crashsdk.JNIBridge;
import com.uc.crashsdk.export.CrashApi;

public class CrashHelperImpl implements ICrashHelperPlugin {

    @Override
    public void init(Context context, String appKey, Bundle bundle, boolean release) {
        CrashApi api = CrashApi.createInstanceEx(context, appKey, true, bundle);
        Bundle crashBundle = new Bundle();
        crashBundle.putBoolean("mEncryptLog", true);
        if(release) {
            crashBundle.putInt("mMaxJavaLogcatLineCount", 3000);
            crashBundle.putInt("mMaxNativeLogcatLineCount", 3000);
            crashBundle.putInt("mMaxUnexpLogcatLineCount", 500);
            crashBundle.putBoolean("mIsInternational", false);
            ALog.d("CrashHelper", "initCrashApi mIsInternational=false");
        } else {
            crashBundle.putInt("mMaxJavaLogcatLineCount", 1);
            crashBundle.putInt("mMaxNativeLogcatLineCount", 1);
            crashBundle.putInt("mMaxUnexpLogcatLineCount", 1);
            crashBundle.putBoolean("mIsInternational", true);
            ALog.d("CrashHelper", "initCrashApi mIsInternational=true");
        }
        api.updateCustomInfo(crashBundle);
    }

    @Override
    public void nativeCrash(int x) {
       // The second argument is always passed as 0.
       JNIBridge.nativeCrash(x, 0);
    }

    @Override
    public void onExit() {
        // The guard skips the exit notice when init never created an instance.
        if(CrashApi.getInstance() != null) {
           CrashApi.getInstance().onExit();
        }
    }
}

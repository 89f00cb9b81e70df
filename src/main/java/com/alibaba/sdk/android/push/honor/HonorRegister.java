/*
 * Sets up the Honor push channel and reports its token. registerBundle checks the process (unless
 * it runs as channel registration), the device brand and the API level. It then initializes
 * HonorPushClient, registers HonorParserImpl with ThirdPushManager, and calls getToken five
 * seconds later on the main looper. getToken asks the Honor SDK for a token asynchronously and
 * reports the result to ThirdPushManager on ThreadUtil's executor. A failure is reported as an
 * empty token. The static isChannelRegister flag is written by each registerBundle call and read
 * by the delayed task.
 */
package com.alibaba.sdk.android.push.honor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.impl.HonorParserImpl;
import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.alibaba.sdk.android.push.utils.SysUtils;
import com.alibaba.sdk.android.push.utils.ThreadUtil;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.taobao.accs.utl.ALog;

public class HonorRegister {
    public static final String TAG = "MPS:HonorRegister";

    /**
     * Every registerBundle call overwrites this flag, even one that returns false. The delayed
     * task reads it when it runs, so a second call within the five-second delay changes what the
     * first task logs.
     */
    public static boolean isChannelRegister = false;

    public static boolean checkDevice() {
        // The comparison ignores case, so "HONOR" and "Honor" both pass; any other brand stops
        // registration before init.
        return Build.BRAND.equalsIgnoreCase("honor");
    }

    public static void getToken(Context context) {

        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {

            @Override
            public void onSuccess(String token) {
                // A null or empty token on success reports nothing at all, unlike onFailure, which
                // reports an empty token.
                if (!TextUtils.isEmpty(token)) {
                    try {
                        ThreadUtil.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                /** 3、上报token 服务端 */
                                ThirdPushManager.reportToken(context, ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdTokenKeyword, token, "7.0.41.301");
                            }
                        });
                    } catch (Exception e) {
                        // If the executor refuses the report, a second task that reports an empty
                        // token is submitted instead; if that submission also throws, the
                        // exception leaves onSuccess.
                        e.printStackTrace();
                        ThreadUtil.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ThirdPushManager.reportToken(context, ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdTokenKeyword, "", "7.0.41.301");
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // The SDK error code and message are only logged; the report below carries just an
                // empty token.
                ALog.e(TAG, "getToken failure, errorCode is: " + errorCode + ", errorMsg is: " + errorString);
                ThreadUtil.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        /** 4、上报服务端获取token异常 */
                        ThirdPushManager.reportToken(context, ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdTokenKeyword, "", "7.0.41.301");
                    }
                });
            }
        });

    }

    public static boolean register(final Application application) {
        // The app-process entry point; passing false keeps the target-process check in force.
        return registerBundle(application, false);
    }

    public static boolean registerBundle(final Application application, boolean isChannelRegister) {

        try {
            HonorRegister.isChannelRegister = isChannelRegister;
            // During channel registration the process check is skipped, so only the brand and API
            // checks gate init.
            if (!isChannelRegister) {
                if (!SysUtils.isTargetProcess(application)) {
                    ALog.e(TAG, "register is not in target process, return");
                    return false;
                }
            }

            // JELLY_BEAN_MR1 is API 17, so a Honor device below 17 also returns false without
            // initializing the SDK.
            if (!checkDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ALog.e(TAG, "register checkDevice false");
                return false;
            }

            /**推送服务初始化*/
            HonorPushClient.getInstance().init(application.getApplicationContext(), true);
            /**注册honor推送token解析实现类，用户上报服务端*/
            ThirdPushManager.registerImpl(new HonorParserImpl());
            // The token request waits 5000 ms on the main thread, so a true result means init and
            // parser registration are done, not that a token was obtained.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ALog.i(TAG, "register begin", "isChannel", HonorRegister.isChannelRegister);
                    getToken(application.getApplicationContext());
                }
            }, 5 * 1000);

            return true;

        } catch (Throwable throwable) {
            // A Throwable from init or registerImpl is logged and ends in false, even if init
            // already completed before it.
            ALog.e(TAG, "register", throwable);
        }

        return false;
    }


}

/*
 * Static logging facade that forwards debug, warn, info and error calls to IOTLog and sets up
 * where those logs go. initLog builds an encryptor keyed by the SDK auth code and hands it to the
 * disk cache dispatcher. It then makes that dispatcher IOTLog's sink and turns on logging in the
 * persistent channel. initUploaLog sets up cloud upload once per non-empty auth code, cached in
 * mAuthCode, and attaches the current identity on every call.
 */
package com.aliyun.iot.ilop;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.logextra.encrypt.EncryptFactory;
import com.aliyun.alink.linksdk.logextra.storage.DiskCacheDispatcher;
import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.tools.IOTLog;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.utils.SdkFrameworkUtils;

public class ILog {
    public final static String TAG = "ILog";
    /**
     * Stays empty until initUploaLog reads a non-empty auth code; while it is empty, each call
     * re-reads the code and runs Log2Cloud init again.
     */
    public static String mAuthCode = "";

    public static void d(String tag, String msg) {
        IOTLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        IOTLog.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        IOTLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        IOTLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        IOTLog.e(tag, msg, e);
    }

    public static void e(String tag, String msg, String token) {
        IOTLog.e(tag, msg, token);
    }

    public static void initLog(Context context) {
        EncryptFactory encryptFactory = new EncryptFactory();
        // The dispatcher is initialized with the encryptor here, before the next line passes the
        // same singleton to IOTLog as its sink.
        DiskCacheDispatcher.getInstance().init(context, encryptFactory.create(context, SdkFrameworkUtils.getAuthCode()));
        IOTLog.init(DiskCacheDispatcher.getInstance(), null);
        PersistentNet.getInstance().openLog(true);
    }

    public static void initUploaLog(Context context) {
        if (TextUtils.isEmpty(mAuthCode)) {
            mAuthCode = SdkFrameworkUtils.getAuthCode();
            Log2Cloud.getInstance().init(context, mAuthCode);
            ILog.e(TAG,"initUploaLog  authCode:" + mAuthCode );
        }
        // The identity lookup runs on every call, even after the auth code is cached. Any
        // exception is only logged, so a failed lookup leaves the earlier Log2Cloud setup as it
        // was.
        try {
            String identityId =  IoTCredentialManageImpl.getInstance(AApplication.getInstance()).getIoTIdentity();
            if(!TextUtils.isEmpty(identityId)) {
                // An empty or null identity is not passed on, so an identity set by an earlier
                // call is kept.
                Log2Cloud.getInstance().setIdentifyId(identityId);
            }
            ILog.e(TAG,"initUploaLog  identifyId:" + identityId );
        }catch (Exception e){
            ILog.e(TAG,"initUploaLog  identifyId error:" + e.getMessage() );
        }
    }
}

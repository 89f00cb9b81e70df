/*
 * Encrypts and decrypts strings through the SecurityGuardManager static data encryption component,
 * keeping one shared instance. getInstance creates that instance on its first call. On first use,
 * both operations fetch the encryption component and the app key at index 0, then call the
 * component with the stored app key and auth code. Whenever setup or the call fails, the input
 * string comes back unchanged, so a failure is only visible in the log.
 */
package com.aliyun.alink.linksdk.logextra.encrypt;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * 使用阿里云安全库的加解密 API
 */
public class SecurityGuardEncrypt implements IStaticDataEncrypt {
    public static final String TAG = "[logextra]SecurityGuardEncrypt";
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance; after
     * the first call the context and authCode arguments are ignored.
     */
    public static volatile SecurityGuardEncrypt instance;
    public String mAuthCode;
    public String mAppKey;
    public Context mContext;
    public IStaticDataEncryptComponent mDataEncrypt;

    public static SecurityGuardEncrypt getInstance(Context context, String authCode) {
        if (instance == null) {
            synchronized (SecurityGuardEncrypt.class) {
                if (instance == null) {
                    instance = new SecurityGuardEncrypt(context, authCode);
                }
            }
        }
        return instance;
    }

    public SecurityGuardEncrypt(Context context, String authCode) {
        mAuthCode = authCode ;
        mContext = context;
    }

    @Override
    public String staticSafeDecrypt(String data) {
        // Setup is retried on every call until the component is obtained, since a failed attempt
        // leaves mDataEncrypt null.
        if (mDataEncrypt == null) {
            try {
                mDataEncrypt = SecurityGuardManager.getInstance(mContext).getStaticDataEncryptComp();
                mAppKey = SecurityGuardManager.getInstance(mContext).getStaticDataStoreComp().getAppKeyByIndex(0, mAuthCode);
            } catch (Exception e) {
                ALog.e(TAG,"SecurityGuardEncrypt constructor e:" + e.toString());
            }
        }
        if (mDataEncrypt == null) { //初始化失败，后面不做了
            return data;
        }

        try {
            // data is reassigned only if the call returns, so on an exception the original input
            // is returned.
            data = mDataEncrypt.staticSafeDecrypt(16, mAppKey, data, mAuthCode);
        } catch (Exception e) {
            ALog.e(TAG,"decrypt e: " + e.toString());
        }
        return data;
    }

    @Override
    public String staticSafeEncrypt(String data) {
        if (mDataEncrypt == null) {
            try {
                mDataEncrypt = SecurityGuardManager.getInstance(mContext).getStaticDataEncryptComp();
                mAppKey = SecurityGuardManager.getInstance(mContext).getStaticDataStoreComp().getAppKeyByIndex(0, mAuthCode);
            } catch (Exception e) {
                ALog.e(TAG,"SecurityGuardEncrypt constructor e:" + e.toString());
            }
        }
        if (mDataEncrypt == null) {//初始化失败，后面不做了
            return data;
        }

        try {
            // As with decryption, an exception here leaves data as the original input.
            data = mDataEncrypt.staticSafeEncrypt(16, mAppKey, data, mAuthCode);
        } catch (Exception e) {
            ALog.e(TAG,"staticSafeEncrypt e:" + e.toString());
        }
        return data;
    }
}

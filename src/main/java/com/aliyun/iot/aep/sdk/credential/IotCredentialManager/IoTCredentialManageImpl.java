/*
 * Process-wide keeper of the account's token and identity id, stored in private shared preferences
 * so they survive restarts. One instance is created lazily from the first non-null context. Reads
 * always go to preferences, so a value written by apply is seen at once. The nested auth provider
 * reads the same token and forwards refusals to whichever listener is set at that moment.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.apiclient.IoTAuthProvider;

/**
 * The account's cloud credential: the iotToken the API calls carry and the identity id, kept
 * across launches. The sign-in part sets it when a session starts and clears it when it ends; a
 * token the cloud refuses is told to the token-invalid listener.
 */
public class IoTCredentialManageImpl {

    public static String DefaultDailyALiYunCreateIotTokenRequestHost;

    private static final String SP_NAME = "iot_credential";
    private static final String KEY_TOKEN = "iotToken";
    private static final String KEY_IDENTITY = "identityId";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile IoTCredentialManageImpl instance;
    /**
     * Static and separate from the instance; it can be set by init before or after getInstance.
     */
    private static String appKey;

    public interface IoTTokenInvalidListener {
        void onIoTTokenInvalid();
    }

    private final SharedPreferences preferences;
    /**
     * Volatile because it can be set from one thread and read from another when the cloud refuses
     * a token.
     */
    private volatile IoTTokenInvalidListener tokenInvalidListener;
    private final IoTAuthProvider authProvider = new IoTAuthProvider() {
        @Override
        public String getToken() {
            return getIoTToken();
        }

        @Override
        public void onTokenInvalid() {
            // Read once into a local, so clearing the listener concurrently cannot cause a null
            // call between the check and the call.
            IoTTokenInvalidListener listener = tokenInvalidListener;
            if (listener != null) {
                listener.onIoTTokenInvalid();
            }
        }
    };

    private IoTCredentialManageImpl(Context context) {
        // Uses the application context, so the singleton does not keep the caller's activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void init(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static IoTCredentialManageImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (IoTCredentialManageImpl.class) {
                // A null context before creation leaves instance null and returns null. Once the
                // instance exists, the context passed in later is ignored.
                if (instance == null && context != null) {
                    instance = new IoTCredentialManageImpl(context);
                }
            }
        }
        return instance;
    }

    public String getIoTToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public String getIoTIdentity() {
        return preferences.getString(KEY_IDENTITY, null);
    }

    public void setIoTCredential(String iotToken, String identityId) {
        // Token and identity are written in one edit, so they change together; apply updates
        // memory at once and writes to disk in the background.
        preferences.edit().putString(KEY_TOKEN, iotToken).putString(KEY_IDENTITY, identityId).apply();
    }

    public void clearIoTCredential() {
        preferences.edit().remove(KEY_TOKEN).remove(KEY_IDENTITY).apply();
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    public IoTAuthProvider asAuthProvider() {
        return authProvider;
    }
}

// Stand-in for the security SDK's SecurityGuardManager. It holds no keys and makes none, and decodes nothing hidden in
// the app: every encryption or decryption, and every request for a shipped key, ends in SecException (NO_KEY), which
// the callers handle. Its data store keeps strings in memory for the life of the process.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SecurityGuardManager {

    private static volatile SecurityGuardManager instance;
    private static volatile boolean silentMode;

    private final Map<String, String> store = new ConcurrentHashMap<>();

    private SecurityGuardManager() {
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", 1000);
        }
        if (instance == null) {
            synchronized (SecurityGuardManager.class) {
                if (instance == null) {
                    instance = new SecurityGuardManager();
                }
            }
        }
        return instance;
    }

    public static void setSilentMode(boolean silent) {
        silentMode = silent;
    }

    private static SecException noKey() {
        return new SecException("no security key on this device", SecException.NO_KEY);
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncryptDDp(String data) throws SecException {
                throw noKey();
            }

            @Override
            public String dynamicDecryptDDp(String data) throws SecException {
                throw noKey();
            }
        };
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return new IDynamicDataStoreComponent() {
            @Override
            public int putString(String key, String value) throws SecException {
                if (key == null) {
                    throw new SecException("no key name", 1002);
                }
                if (value == null) {
                    store.remove(key);
                } else {
                    store.put(key, value);
                }
                return 1;
            }

            @Override
            public String getString(String key) {
                return key == null ? null : store.get(key);
            }

            @Override
            public void removeString(String key) {
                if (key != null) {
                    store.remove(key);
                }
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException {
                throw noKey();
            }

            @Override
            public String staticSafeDecrypt(int mode, String key, String data, String authCode) throws SecException {
                throw noKey();
            }
        };
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) throws SecException {
                throw noKey();
            }
        };
    }
}

// Stand-in for the security SDK's SecurityGuardManager. It holds no shipped keys and decodes nothing hidden in the app:
// the static encryption ends in SecException (NO_KEY), which the callers handle; the app's key is the one the app gives
// it in its manifest (meta-data "appKey"), NO_KEY where it gives none.
// Its dynamic encryption (the app's own data, with a key bound to the device) uses a key it makes for the life of the
// process (AES-GCM, Base64 text), and decrypts what it encrypted; other text is refused (NOT_MINE). Its data store
// keeps strings in memory for the life of the process.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class SecurityGuardManager {

    private static volatile SecurityGuardManager instance;
    private static volatile boolean silentMode;

    /** The app that asked last (its manifest gives the app's key). */
    private volatile Context context;
    private final Map<String, String> store = new ConcurrentHashMap<>();
    /** The dynamic encryption's key: this device's, made once for the process. */
    private final SecretKey deviceKey;

    private SecurityGuardManager() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            deviceKey = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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
                try {
                    byte[] iv = new byte[12];
                    new SecureRandom().nextBytes(iv);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, deviceKey, new GCMParameterSpec(128, iv));
                    byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                    byte[] all = new byte[iv.length + sealed.length];
                    System.arraycopy(iv, 0, all, 0, iv.length);
                    System.arraycopy(sealed, 0, all, iv.length, sealed.length);
                    return Base64.getEncoder().encodeToString(all);
                } catch (GeneralSecurityException e) {
                    throw new SecException("encryption failed: " + e, SecException.NOT_MINE);
                }
            }

            @Override
            public String dynamicDecryptDDp(String data) throws SecException {
                try {
                    byte[] all = Base64.getDecoder().decode(data.trim());
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, deviceKey, new GCMParameterSpec(128, all, 0, 12));
                    return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    throw new SecException("not encrypted on this device: " + e, SecException.NOT_MINE);
                }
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
                try {
                    Bundle settings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if (settings != null && settings.get("appKey") != null) {
                        return String.valueOf(settings.get("appKey"));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // no settings
                }
                throw noKey();
            }
        };
    }
}

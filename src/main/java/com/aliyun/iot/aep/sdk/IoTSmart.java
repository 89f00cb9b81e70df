/*
 * Holds process-wide SDK state in static fields. init stores the configuration in GlobalConfig,
 * picks a product scope from the product environment unless one was already set, and starts the
 * credential delegate. Only after that does it flag the SDK as initialized. API requests read the
 * language each time they build a body, so setLanguage affects every request built afterwards.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import com.aliyun.iot.aep.sdk.delegate.IoTCredentialSDKDelegate;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.framework.sdk.SDKConfigure;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;

import java.util.Locale;

/**
 * The framework's entry: takes the init configuration (region, product environment, push keys,
 * debug), starts the credential SDK (the app's key, the "iotAuth" provider) and keeps the language
 * and product scope the API calls carry.
 */
public class IoTSmart {

    public static final String PRODUCT_SCOPE_ALL = "product_scope_all";
    public static final String PRODUCT_SCOPE_PUBLISHED = "product_scope_published";

    /**
     * These fields are volatile so that a value written on one thread, such as the UI thread, is
     * seen by requests built on another. A null or empty language means the system locale is used.
     */
    private static volatile String language;
    private static volatile boolean initialized;

    public static class PushConfig {
        public String fcmApplicationId;
        public String fcmSendId;
        public String fcmProjectId;
        public String fcmApiKey;
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class InitConfig {
        private int regionType;
        /**
         * Defaults to "production", so a config built without setProductEnv leads init to the
         * published product scope.
         */
        private String productEnv = "production";
        private boolean debug;
        private PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public int getRegionType() {
            return regionType;
        }

        public InitConfig setProductEnv(String productEnv) {
            this.productEnv = productEnv;
            return this;
        }

        public String getProductEnv() {
            return productEnv;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public PushConfig getPushConfig() {
            return pushConfig;
        }
    }

    /**
     * A null config is replaced by defaults. initialized becomes true only after the credential
     * delegate's init returns, so if that throws, isInitialized stays false.
     */
    public static void init(Application application, InitConfig config) {
        if (config == null) {
            config = new InitConfig();
        }
        GlobalConfig.getInstance().setInitConfig(config);
        // A scope set earlier through setProductScope is kept. Otherwise "production" (compared
        // case-sensitively) maps to published products, and any other environment, including null,
        // maps to all products.
        if (GlobalConfig.getInstance().getProductScope() == null) {
            GlobalConfig.getInstance().setProductScope("production".equals(config.getProductEnv())
                    ? PRODUCT_SCOPE_PUBLISHED : PRODUCT_SCOPE_ALL);
        }
        new IoTCredentialSDKDelegate().init(application, new SDKConfigure(), null);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The language as "zh-CN"; before one is set, the system's.
     */
    public static String getLanguage() {
        // The field is read once into a local, so the check and the return use the same value even
        // if setLanguage runs in between. Example: a Chinese locale in China gives "zh-CN", while
        // a locale with no country gives "zh-".
        String current = language;
        if (current == null || current.isEmpty()) {
            Locale locale = LanguageManager.GetSysLocale();
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return current;
    }

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static void setProductScope(String productScope) {
        GlobalConfig.getInstance().setProductScope(productScope);
    }
}

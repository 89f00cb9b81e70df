/*
 * Holds the debug environment choices in a single lazily created instance whose fields mirror
 * entries in the "ilop_debug_env" preferences file. getInstance builds it and loads it once. The
 * setters change only memory, and storeEnv must be called to write the values back.
 */
package com.aliyun.iot.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The environments chosen on the debug page (product, API, plugin bundle), kept in preferences
 * so that the next start uses them when switched is set.
 */
public class Env {

    public static final String SP_NAME = "ilop_debug_env";

    public String productEnv;
    public String apiEnv;
    public String boneEnv;
    public boolean switched;

    public static Env instance;

    /**
     * Synchronized so two threads can't both build the instance. If the application isn't
     * available yet, loadEnv does nothing, and the cached instance keeps null strings and false
     * until loadEnv is called again.
     */
    public static synchronized Env getInstance() {
        if (instance == null) {
            instance = new Env();
            instance.loadEnv();
        }
        return instance;
    }

    /**
     * Returns null before AApplication exists, and loadEnv and storeEnv then return without doing
     * anything.
     */
    public SharedPreferences preferences() {
        if (AApplication.getInstance() == null) {
            return null;
        }
        return AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void loadEnv() {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        productEnv = sp.getString("productEnv", null);
        apiEnv = sp.getString("apiEnv", null);
        boneEnv = sp.getString("boneEnv", null);
        switched = sp.getBoolean("switched", false);
    }

    public void storeEnv() {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a process that dies right after may lose the change.
        sp.edit().putString("productEnv", productEnv)
                .putString("apiEnv", apiEnv)
                .putString("boneEnv", boneEnv)
                .putBoolean("switched", switched)
                .apply();
    }

    public String getProductEnv() {
        return productEnv;
    }

    public void setProductEnv(String productEnv) {
        this.productEnv = productEnv;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }

    public String getBoneEnv() {
        return boneEnv;
    }

    public void setBoneEnv(String boneEnv) {
        this.boneEnv = boneEnv;
    }

    public boolean isSwitched() {
        return switched;
    }

    public void setSwitched(boolean switched) {
        this.switched = switched;
    }
}

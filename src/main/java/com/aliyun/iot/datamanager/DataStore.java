/*
 * Saves NewDataReponse objects in DataStoreUtil's preferences under each one's dataStoreKey, using
 * the application instance as context.
 */
package com.aliyun.iot.datamanager;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class DataStore {
    public static final java.lang.String TAG = "DataStore";

    public static void clear() {
        DataStoreUtil.clear(AApplication.getInstance());
    }

    public static void put(NewDataReponse reponse) {
        if (reponse == null) {
            return;
        }
        // Responses without a key are skipped silently.
        if (TextUtils.isEmpty(reponse.getDataStoreKey())) {
            return;
        }
        if (reponse != null) {
            DataStoreUtil.putObject(AApplication.getInstance(), reponse.getDataStoreKey(), reponse);
        }
    }

    /**
     * Returns null for a missing or unreadable entry, since DataStoreUtil.getObject catches read
     * errors.
     */
    public static <T extends NewDataReponse> T getNew(String key) {
        return DataStoreUtil.getObject(AApplication.getInstance(), key);
    }

}

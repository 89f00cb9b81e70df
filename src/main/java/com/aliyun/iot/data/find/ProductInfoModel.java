/*
 * Process-wide holder of at most one DistributionData, looked up by a string key. getInstance
 * creates the shared instance on its first call. Example: adding under "a" and then under "b"
 * makes getProductInfo("a") return null.
 */
package com.aliyun.iot.data.find;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ProductInfoModel {

    public static final String TAG = "provision-ProductInfoModel";

    public static ProductInfoModel instance;

    public Map<String, DistributionData> map = new HashMap<String, DistributionData>();

    public static ProductInfoModel getInstance() {
        if (instance == null) {
            instance = new ProductInfoModel();
        }
        return instance;
    }

    public void addProductInfo(String key, DistributionData distributionData) {
        // Rejected input is only logged; the entry already stored stays in place.
        if (TextUtils.isEmpty(key) || null == distributionData) {
            ALog.e(TAG, "key or object is empty");
            return;
        }
        // only the most recently added product info is kept
        map.clear();
        map.put(key, distributionData);
    }

    public DistributionData getProductInfo(String key) {
        // map is a public field and may be reassigned by callers, hence the null check.
        if (null == map || TextUtils.isEmpty(key)) {
            ALog.e(TAG, "map or key is empty");
            return null;
        }

        return map.get(key);
    }
}

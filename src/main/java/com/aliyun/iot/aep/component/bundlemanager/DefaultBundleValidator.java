/*
 * Decides whether a newly fetched bundle's metadata differs from the installed one by comparing
 * their hashes. It returns code 361 to mean install and 200 to mean keep the current bundle. Every
 * call also sends a Monitor log entry with both sha256 values.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.sdk.tools.Monitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultBundleValidator implements BundleInstaller2 {

    public BundleComponents config;

    public DefaultBundleValidator(BundleComponents config) {
        this.config = config;
    }

    /**
     * 比较新老Bundle的校验值，是否一致
     * 优先比较 sha256，没有 sha256 时比较 md5
     * 需要安装： 361
     * 不需要安装： 200
     */
    @Override
    public Result<String> validate(JSONObject newBundle, JSONObject oldBundle) {

        Result<String> result = new Result<>();

        // With either side missing the result is always 361, so a bundle with no recorded
        // predecessor is installed.
        if (newBundle == null || oldBundle == null) {
            result.code = 361;
        } else {
            String newSha256 = newBundle.getString("sha256");
            if (!TextUtils.isEmpty(newSha256)) {
                // If the new sha256 is "abc" and the old entry has no sha256, equals(null) is
                // false and the result is 361.
                result.code = newSha256.equals(oldBundle.getString("sha256")) ? 200 : 361;
            } else if (!TextUtils.isEmpty(newBundle.getString("md5"))) {
                result.code = newBundle.getString("md5").equals(oldBundle.getString("md5")) ? 200 : 361;
            } else {
                // When the new bundle carries neither hash, nothing can be compared, so the result
                // is always install.
                result.code = 361;
            }
        }

        Map<String, String> data = new HashMap<>();
        // The empty string or "don't" is inserted before "update", so the message reads "update
        // ..." or "don't update ...". A missing bundle logs null for its hash.
        data.put("message", String.format(Locale.US, "bundle manager - %s update plugin local cache from network 、local sha256  = %s 、new sha256 =  %s ", result.code == 361 ? "" : "don't", (oldBundle == null ? null : oldBundle.getString("sha256")), (newBundle == null ? null : newBundle.getString("sha256"))));
        Monitor.d("BoneBundleValidator", data);
        return result;
    }
}

/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.common.auth;

/** The temporary credential the cloud hands out for the storage. */
public class OSSStsTokenCredentialProvider {
    final String accessKeyId;
    final String accessKeySecret;
    final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }
}

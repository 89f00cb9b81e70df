package com.aliyun.alink.linksdk.logextra.upload;

/** Where and with which temporary credentials the app's logs are uploaded to file storage. */
public class OSSInfoData {
    public String endPoint;
    public String bucketName;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}

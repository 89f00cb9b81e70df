/*
 * Plain bean with a getter and setter for each of its three string fields, used as a container
 * when that info is parsed or logged.
 */
package com.aliyun.alink.linksdk.rhythm.bean;

import androidx.annotation.NonNull;

/**
 * localControlInfo: JSON 格式的本地控制信息，包含 localGroupId、accessKey、accessToken
 */
public class LocalcontrolinfoData {

    public String localGroupId;
    public String accessKey;
    public String accessToken;

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLocalGroupId() {
        return localGroupId;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLocalGroupId(String localGroupId) {
        this.localGroupId = localGroupId;
    }

    @NonNull
    @Override
    public String toString() {
        // All three fields are printed in full, including the key and token values.
        return "localGroupId=" + localGroupId + " accessKey=" + accessKey + " accessToken=" + accessToken;
    }
}

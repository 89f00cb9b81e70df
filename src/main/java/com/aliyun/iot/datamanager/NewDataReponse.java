/*
 * Base response type whose dataStoreKey, stamped by NewDataApiClient after a successful send, is
 * the key DataStore saves it under.
 */
package com.aliyun.iot.datamanager;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

public class NewDataReponse extends BaseApiResponse {
    public String dataStoreKey;
    public NewDataReponse() {
        super();
    }

    public String getDataStoreKey() {
        return dataStoreKey;
    }

    public void setDataStoreKey(String dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }
}

/*
 * Holds one eagerly created instance returned by getInstance; its private request method only
 * builds a BaseApiEntity.
 */
package com.aliyun.alink.linksdk.connectsdk.baseapi;

public class BaseApiHelper {
    public static final String TAG = "BaseApiHelper";
    public static final BaseApiHelper INSTANCE = new BaseApiHelper();

    public static BaseApiHelper getInstance() {
        return INSTANCE;
    }

    private void request() {
        BaseApiEntity baseApiEntity = new BaseApiEntity();
    }
}

package com.aliyun.sdk.lighter.enhance;

import com.alibaba.fastjson.JSONObject;

/**
 * Hears when a page's preload is complete (with the page's options) or failed.
 */
public interface OnLoadCompleteListener {
    void onSuccess(JSONObject options);

    void onFailure(int errorCode, String errorMessage);
}

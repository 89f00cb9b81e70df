/*
 * Receives the outcome of GlobalBusiness.allProductRequest: the DeviceData entries as plain
 * objects on success, or an error message on failure.
 */
package com.aliyun.iot.ilop.module.search;

import java.util.List;

public interface GlobalCallBack {

    void onSuccess(List<Object> productList);

    void onFailed(String errorMsg);
}

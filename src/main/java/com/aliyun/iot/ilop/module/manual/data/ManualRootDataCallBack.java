/*
 * Reports a root category load: the ManualRootData list on success, or a message on failure.
 */
package com.aliyun.iot.ilop.module.manual.data;

import java.util.List;

public interface ManualRootDataCallBack {

    void onSuccess(List<ManualRootData> rootDataList);
    void onFail(String msg);
}

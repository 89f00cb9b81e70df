/*
 * Reports a right category load: the ManualRightData list on success, or a message on failure.
 */
package com.aliyun.iot.ilop.module.manual.data;

import java.util.List;

public interface ManualRightDataCallBack {
    void  onRightSuccess(List<ManualRightData> rightDataList);
    void  onRightFailed(String msg);
}

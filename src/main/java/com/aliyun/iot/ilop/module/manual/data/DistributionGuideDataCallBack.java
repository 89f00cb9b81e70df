package com.aliyun.iot.ilop.module.manual.data;

import com.aliyun.iot.data.find.AwssInfo;

import java.util.List;

/**
 * 配网引导回调接口
 */
public interface DistributionGuideDataCallBack {
    /**
     * 获取配网引导内容成功
     * @param infoList 配网引导数据
     */
    void onDistributionGuideSuccess(List<AwssInfo> infoList);
    /**
     * 获取配网引导内容失败
     * @param error 错误信息
     */
    void onDistributionGuideFail(String error);

}

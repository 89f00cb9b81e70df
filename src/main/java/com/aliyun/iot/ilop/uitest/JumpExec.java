package com.aliyun.iot.ilop.uitest;

import android.content.Context;

/**
 * 跳转规则实现接口
 */
public interface JumpExec {
    /**
     * 跳转规则
     * @param context
     * @param jumpUrl
     */
    void exec(Context context, String jumpUrl);
}

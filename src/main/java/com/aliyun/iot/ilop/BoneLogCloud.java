/*
 * Implements CloudLogger by forwarding messages to ALog. Before each forward, the tag is rewritten
 * through changeTag. Only the d, i, w and e overloads without a sendRemote parameter contain
 * forwarding code.
 */
package com.aliyun.iot.ilop;

import com.aliyun.alink.linksdk.tools.ALog;

import unnamed.CloudLogger;

public class BoneLogCloud implements CloudLogger {

    /**
     * Marker text. A message that contains it is logged under this tag instead of the caller's
     * tag.
     */
    public static final String TAG = "PerformanceTag";


    public BoneLogCloud(){
    }

    @Override
    public void configCloudLog(String cloudLogSubClueId, String cloudLogUrlForProduct, String cloudLogUrlForDaily, String cloudLogUrlForPre) {

    }

    @Override
    public void setLevel(byte level) {
    }

    /**
     * Groups performance messages under one tag. For example, tag "Net" with msg "PerformanceTag
     * cost 12ms" returns "PerformanceTag", while a null msg keeps the original tag.
     */
    private String changeTag(String tag, String msg) {
        if(msg != null && msg.contains(TAG)) {
            return TAG;
        }

        return tag;
    }

    @Override
    public void d(String tag, String msg) {
        tag = changeTag(tag, msg);
        ALog.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, boolean sendRemote) {
    }

    @Override
    public void i(String tag, String msg) {
        tag = changeTag(tag, msg);
        ALog.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, boolean sendRemote) {
    }

    @Override
    public void w(String tag, String msg) {
        tag = changeTag(tag, msg);
        ALog.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, boolean sendRemote) {
    }

    @Override
    public void e(String tag, String msg) {
        tag = changeTag(tag, msg);
        ALog.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, boolean sendRemote) {
    }

    @Override
    public void e(String tag, String msg, String hex) {
        tag = changeTag(tag, msg);
        // The hex text goes to ALog unchanged. Only the tag is rewritten.
        ALog.e(tag, msg, hex);
    }

    @Override
    public void e(String tag, String msg, String hex, boolean sendRemote) {
    }

    @Override
    public void e(String tag, String msg, Exception e) {
        tag = changeTag(tag, msg);
        ALog.e(tag, msg, e);
    }

    @Override
    public void e(String tag, String msg, Exception e, boolean sendRemote) {
    }
}

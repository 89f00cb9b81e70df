package com.aliyun.iot.aep.sdk.h5;

/**
 * The answer to a page's prompt: the value given becomes what prompt() returns in the page.
 */
public interface BoneJsPromptResult extends BoneJsResult {

    void confirm(String value);
}

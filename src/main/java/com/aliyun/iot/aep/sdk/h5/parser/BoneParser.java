package com.aliyun.iot.aep.sdk.h5.parser;

/**
 * Reads a message a page sends through the bridge ("bone://{...}").
 */
public interface BoneParser {

    /**
     * @return null when the message can't be read
     */
    BoneCallWrapper parse(String data);
}

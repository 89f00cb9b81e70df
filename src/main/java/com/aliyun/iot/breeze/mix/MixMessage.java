package com.aliyun.iot.breeze.mix;

import com.aliyun.iot.breeze.fragment.BreezeMessage;

/**
 * A message built for one device (its command type and payload, encrypted or not).
 */
public class MixMessage {
    private final BreezeMessage breezeMessage;

    public MixMessage(BreezeMessage breezeMessage) {
        this.breezeMessage = breezeMessage;
    }

    public BreezeMessage getBreezeMessage() {
        return breezeMessage;
    }
}

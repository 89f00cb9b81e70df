package com.aliyun.iot.sdk.tools;

public final class R {
}

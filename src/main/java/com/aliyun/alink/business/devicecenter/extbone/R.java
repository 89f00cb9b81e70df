package com.aliyun.alink.business.devicecenter.extbone;

public final class R {
}

package com.aliyun.alink.linksdk.paho;

public final class R {}

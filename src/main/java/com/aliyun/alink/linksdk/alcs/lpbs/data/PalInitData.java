package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** What a bridge is initialised with. */
public class PalInitData {
    public Object extraData;
}

package com.aliyun.alink.linksdk.tmp.api;

import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;

import java.util.HashMap;

/** The named values a device job hands back. */
public class OutputParams extends HashMap<String, ValueWrapper> {
}

package com.aliyun.alink.linksdk.connectsdk;

import java.io.Serializable;

/** The data of a cloud answer, as a subclass describes it. */
public class BaseApiResponse implements Serializable {
}

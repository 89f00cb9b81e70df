package com.aliyun.iot.network;

import java.io.Serializable;

/**
 * The data of an ilop API answer, read from its JSON by field name.
 */
public class BaseResponse implements Serializable {
}

package com.aliyun.alink.linksdk.connectsdk;

import java.io.Serializable;

/**
 * A cloud request ApiHelper sends. Its subclass names the API in fields API_PATH and API_VERSION
 * (and may name API_HOST); its other fields are the request's params.
 */
public class BaseApiRequest implements Serializable {
}

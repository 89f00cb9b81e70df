/*
 * Holds per-request settings on top of BaseApiRequest: the HTTP method starts as POST, path and
 * version start null, and the MTOP and host fields start empty or false.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

public class AbstractRequest extends BaseApiRequest {
    public String REQUEST_METHOD = "POST";
    public String API_PATH;
    public String API_VERSION;
    public String MTOP_API_NAME = "";
    public String MTOP_VERSION = "";
    public boolean MTOP_NEED_ECODE = false;
    public boolean MTOP_NEED_SESSION = false;
    public String API_HOST = "";
}

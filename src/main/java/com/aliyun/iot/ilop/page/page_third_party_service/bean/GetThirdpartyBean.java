package com.aliyun.iot.ilop.page.page_third_party_service.bean;

/**
 * The account linked to the voice-assistant service, as the link query answers it; no linked identity
 * id means no account is linked.
 */
public class GetThirdpartyBean {
    public String accountId;
    public String accountType;
    public String linkIndentityId;

    public String getLinkIndentityId() {
        return linkIndentityId;
    }
}

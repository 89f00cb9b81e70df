/*
 * Stores two URL strings in public fields with plain getters and setters, so either may be null
 * until set.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.bean;

/**
 * 包含Alexa app和LWA的fallback网址。
 */
public class AlexaApptoappConfigGetDTO {

    public String alexaAppUrl;

    public String lwaFallbackUrl;

    public String getAlexaAppUrl() {
        return alexaAppUrl;
    }

    public String getLwaFallbackUrl() {
        return lwaFallbackUrl;
    }

    public void setAlexaAppUrl(String alexaAppUrl) {
        this.alexaAppUrl = alexaAppUrl;
    }

    public void setLwaFallbackUrl(String lwaFallbackUrl) {
        this.lwaFallbackUrl = lwaFallbackUrl;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes; a null field prints as the text null instead of
        // throwing.
        return "AlexaApptoappConfigGetDTO{" +
                "alexaAppUrl='" + alexaAppUrl + '\'' +
                ", lwaFallbackUrl='" + lwaFallbackUrl + '\'' +
                '}';
    }
}

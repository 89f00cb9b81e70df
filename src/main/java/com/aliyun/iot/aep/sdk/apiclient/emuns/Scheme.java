package com.aliyun.iot.aep.sdk.apiclient.emuns;

/**
 * The scheme an API request goes out with.
 */
public enum Scheme {
    HTTP("http"),
    HTTPS("https");

    private final String value;

    Scheme(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

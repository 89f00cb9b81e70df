/*
 * Holds a response body as one string in data, null until setData is called.
 */
package com.aliyun.alink.apiclient;

public class CommonResponse {
    public String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

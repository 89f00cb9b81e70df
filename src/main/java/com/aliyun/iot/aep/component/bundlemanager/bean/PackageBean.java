/*
 * Holds the description of one downloadable bundle package: its md5 and sha256 digests, a download
 * URL prefix and the zip URL. Fastjson reads and writes each value through the annotated getter
 * and setter under the JSON key of the same name.
 */
package com.aliyun.iot.aep.component.bundlemanager.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * sha256 Bundle包的签名. zipUrl Bundle的zip包的地址. urlPrefix 文件下载前缀. md5 包的md5
 */
public class PackageBean {
    /**
     * Fields are public, so callers can also read or set them directly without the accessors.
     */
    public String md5;
    public String sha256;
    public String urlPrefix;
    public String zipUrl;

    /**
     * The explicit JSON names keep the keys fixed even if a field or accessor is renamed.
     */
    @JSONField(name = "md5")
    public String getMd5() {
        return md5;
    }

    @JSONField(name = "sha256")
    public String getSha256() {
        return sha256;
    }

    @JSONField(name = "urlPrefix")
    public String getUrlPrefix() {
        return urlPrefix;
    }

    @JSONField(name = "zipUrl")
    public String getZipUrl() {
        return zipUrl;
    }

    @JSONField(name = "md5")
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @JSONField(name = "sha256")
    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    @JSONField(name = "urlPrefix")
    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    @JSONField(name = "zipUrl")
    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    @Override
    public String toString() {
        // A null field is printed as 'null' inside the quotes.
        return "PackageBean{" +
                "sha256='" + sha256 + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", urlPrefix='" + urlPrefix + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}

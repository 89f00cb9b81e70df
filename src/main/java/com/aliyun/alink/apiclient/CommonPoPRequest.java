/*
 * Extends CommonRequest with the common parameters of a signed API call, with defaults for format,
 * region, signature method and version, and API version. The nonce and timestamp are computed
 * once, when the instance is created. A reused request therefore keeps those same values unless
 * the setters replace them.
 */
package com.aliyun.alink.apiclient;

import com.aliyun.alink.apiclient.utils.ParameterHelper;

public class CommonPoPRequest extends CommonRequest {
    public String format = "JSON";
    public String regionId = "cn-shanghai";
    public String signatureMethod = "HMAC-SHA1";
    /**
     * Field initializers run for each new instance, so every request gets its own nonce from
     * ParameterHelper.
     */
    public String signatureNonce = ParameterHelper.getUniqueNonce();
    public String signatureVersion = "1.0";
    /**
     * The timestamp is fixed at construction, not at send time; call setTimestamp to refresh it on
     * a long-lived request.
     */
    public String timestamp = ParameterHelper.getISO8601Time(null);
    public String version = "2017-04-20";

    public String getFormat() {
        return format;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getSignatureMethod() {
        return signatureMethod;
    }

    public String getSignatureNonce() {
        return signatureNonce;
    }

    public String getSignatureVersion() {
        return signatureVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setSignatureMethod(String signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public void setSignatureNonce(String signatureNonce) {
        this.signatureNonce = signatureNonce;
    }

    public void setSignatureVersion(String signatureVersion) {
        this.signatureVersion = signatureVersion;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

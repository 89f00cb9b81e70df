/*
 * Holds the description of one firmware package. Every field is a string. OTADeviceInfo.convert
 * reads these fields to build its detail record, and it keeps sign as an MD5 value only when
 * signMethod equals MD5, ignoring case.
 */
package com.aliyun.iot.ilop.page.ota.bean;

import androidx.annotation.NonNull;

public class FirmwareFile {
    public String moduleName;
    public String currentVersion;
    public String status;
    public String firmwareVersion;
    public String size;
    public String sign;
    public String signMethod;
    public String url;
    public String details;
    public String otaType;

    @NonNull
    @Override
    public String toString() {
        // Prints every field, including url and sign, so any log that uses this shows the full
        // download address and signature.
        return "FirmwareFile{" +
                "moduleName='" + moduleName + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", status='" + status + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", size='" + size + '\'' +
                ", sign='" + sign + '\'' +
                ", signMethod='" + signMethod + '\'' +
                ", url='" + url + '\'' +
                ", details='" + details + '\'' +
                ", otaType='" + otaType + '\'' +
                '}';
    }
}

/*
 * Holds one module's upgrade progress as parsed from the progress-list response.
 * OTAListActivityBusiness matches these entries to devices by iotId to copy moduleName.
 * OTADeviceInfo.convert copies step, versions and name, and maps status to a numeric code.
 */
package com.aliyun.iot.ilop.page.ota.bean;

import androidx.annotation.NonNull;

public class OtaProgress {
    public String iotId;
    public String moduleName;
    public String currentVersion;
    public String firmwareVersion;
    /**
     * Kept as an int here. It is turned into text when copied into OTAStatusInfo.step.
     */
    public int step;
    public String desc;
    public String otaType;
    public boolean needConfirm;
    /**
     * Only TO_BE_UPGRADED, UPGRADING, FAILED and SUCCEEDED get an upgrade code in
     * OTADeviceInfo.convert.
     */
    public String status;

    @NonNull
    @Override
    public String toString() {
        return "OtaProgress{" +
                "moduleName='" + moduleName + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", step=" + step +
                ", desc='" + desc + '\'' +
                ", otaType='" + otaType + '\'' +
                ", needConfirm=" + needConfirm +
                ", status='" + status + '\'' +
                '}';
    }
}

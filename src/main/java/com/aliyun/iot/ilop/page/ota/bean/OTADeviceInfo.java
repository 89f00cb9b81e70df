/*
 * Pairs a firmware detail record with an upgrade-status record for one device. The two static
 * convert methods build the pair from a FirmwareFile, with or without an OtaProgress. Any
 * exception during copying is swallowed, so the caller always gets a non-null pair. That pair may
 * hold only the fields copied before the failure.
 */
package com.aliyun.iot.ilop.page.ota.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OTADeviceInfo implements Serializable {
    /**
     * 固件信息
     */
    public OTADeviceDetailInfo otaFirmwareDTO = null;

    /**
     * OTA升级相关信息
     */
    public OTAStatusInfo otaUpgradeDTO = null;

    public OTADeviceInfo() {

    }

    public OTADeviceInfo(OTADeviceDetailInfo otaFirmwareDTO, OTAStatusInfo otaUpgradeDTO) {
        this.otaFirmwareDTO = otaFirmwareDTO;
        this.otaUpgradeDTO = otaUpgradeDTO;
    }

    /**
     * Takes the download address, description, size and signature from firmwareFile. It takes the
     * name, both versions, step, confirmation flag and status from otaProgress. If either argument
     * is null, the resulting NullPointerException is caught, and the pair is returned with
     * whatever had been set before the failure.
     */
    public static OTADeviceInfo convert(String iotId, FirmwareFile firmwareFile, OtaProgress otaProgress) {
        OTADeviceDetailInfo otaFirmwareDTO = new OTADeviceDetailInfo();
        OTAStatusInfo otaUpgradeDTO = new OTAStatusInfo();
        try {
            otaFirmwareDTO.url = firmwareFile.url;
            otaFirmwareDTO.currentVersion = otaProgress.currentVersion;
            otaFirmwareDTO.version = otaProgress.firmwareVersion;
            otaFirmwareDTO.desc = firmwareFile.details;
            otaFirmwareDTO.iotId = iotId;
            otaFirmwareDTO.name = otaProgress.moduleName;
            // md5 is only set when the signature is an MD5 digest. For any other method, or a null
            // one, it keeps its default.
            if ("MD5".equalsIgnoreCase(firmwareFile.signMethod)) {
                otaFirmwareDTO.md5 = firmwareFile.sign;
            }
            otaFirmwareDTO.size = firmwareFile.size;

            otaUpgradeDTO.desc = otaProgress.desc;
            otaUpgradeDTO.iotId = iotId;
            otaUpgradeDTO.needConfirm = otaProgress.needConfirm;
            // The integer step becomes text, so a step of 3 is stored as "3".
            otaUpgradeDTO.step = String.valueOf(otaProgress.step);

            // Maps the status names to the codes documented on OTAStatusInfo: 0, 1, 3 and 4. Code
            // 2 is never produced. An unlisted status leaves upgradeStatus unset. A null status
            // throws inside the switch, and the catch absorbs it, with the same result.
            switch (otaProgress.status) {
                case "TO_BE_UPGRADED":
                    otaUpgradeDTO.upgradeStatus = "0";
                    break;
                case "UPGRADING":
                    otaUpgradeDTO.upgradeStatus = "1";
                    break;
                case "FAILED":
                    otaUpgradeDTO.upgradeStatus = "3";
                    break;
                case "SUCCEEDED":
                    otaUpgradeDTO.upgradeStatus = "4";
                    break;
            }

        } catch (Exception e) {
        }
        return new OTADeviceInfo(otaFirmwareDTO, otaUpgradeDTO);
    }

    /**
     * Used when no progress record exists. Both versions and the module name come from
     * firmwareFile, and the details text is copied into both records. step, needConfirm and
     * upgradeStatus keep their defaults: null, false and null.
     */
    public static OTADeviceInfo convert(String iotId, FirmwareFile firmwareFile) {
        OTADeviceDetailInfo otaFirmwareDTO = new OTADeviceDetailInfo();
        OTAStatusInfo otaUpgradeDTO = new OTAStatusInfo();
        try {
            otaFirmwareDTO.url = firmwareFile.url;
            otaFirmwareDTO.currentVersion = firmwareFile.currentVersion;
            otaFirmwareDTO.version = firmwareFile.firmwareVersion;
            otaFirmwareDTO.desc = firmwareFile.details;
            otaFirmwareDTO.iotId = iotId;
            otaFirmwareDTO.name = firmwareFile.moduleName;
            if ("MD5".equalsIgnoreCase(firmwareFile.signMethod)) {
                otaFirmwareDTO.md5 = firmwareFile.sign;
            }
            otaFirmwareDTO.size = firmwareFile.size;

            otaUpgradeDTO.desc = firmwareFile.details;
            otaUpgradeDTO.iotId = iotId;
        } catch (Exception e) {
        }
        return new OTADeviceInfo(otaFirmwareDTO, otaUpgradeDTO);
    }

    @NonNull
    @Override
    public String toString() {
        // Guards each part against null, because the no-argument constructor leaves both parts
        // unset.
        return "OTADeviceInfo{" +
                "otaFirmwareDTO=" + (otaFirmwareDTO == null ? "null" : otaFirmwareDTO.toString()) +
                ", otaUpgradeDTO=" + (otaUpgradeDTO == null ? "null" : otaUpgradeDTO.toString()) +
                '}';
    }
}

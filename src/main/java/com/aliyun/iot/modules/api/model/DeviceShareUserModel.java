package com.aliyun.iot.modules.api.model;

/**
 * A user a device is shared with: the device, the user's identity and alias, when the share last
 * changed and its description.
 */
public class DeviceShareUserModel extends BaseModel {
    public String iotId;
    public String identityId;
    public String identityAlias;
    public String description;
    public String gmtModified;

    public String getIotId() {
        return iotId;
    }

    public String getIdentityID() {
        return identityId;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getDescription() {
        return description;
    }

    public String getGmtModified() {
        return gmtModified;
    }
}

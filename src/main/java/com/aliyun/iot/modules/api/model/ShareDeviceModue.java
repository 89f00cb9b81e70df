/*
 * Adds sharing data (a description, an identity alias and an identity id) to the device fields
 * inherited from BaseDeviceModel. toString is inherited, so these three fields do not appear in
 * it.
 */
package com.aliyun.iot.modules.api.model;

public class ShareDeviceModue extends BaseDeviceModel {
    public String description;
    public String identityAlias;
    public String identityId;

    public String getDescription() {
        return description;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}

/*
 * Serializable holder for three strings, a reminder body, a reminder title and an upgrade type,
 * with a no-argument constructor and plain accessors.
 */
package com.aliyun.iot.bean;

import java.io.Serializable;

public class ForceUpgradeBean implements Serializable {

    public String remindBody;
    public String remindTitle;
    public String upgradeType;

    public ForceUpgradeBean() {
    }

    public String getRemindBody() {
        return remindBody;
    }

    public String getRemindTitle() {
        return remindTitle;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    public void setRemindBody(String remindBody) {
        this.remindBody = remindBody;
    }

    public void setRemindTitle(String remindTitle) {
        this.remindTitle = remindTitle;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

}

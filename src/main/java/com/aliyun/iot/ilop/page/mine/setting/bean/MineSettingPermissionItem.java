package com.aliyun.iot.ilop.page.mine.setting.bean;

/**
 * A permission row of the settings: what it is for, the permission checked, and the system
 * settings action that grants it.
 */
public class MineSettingPermissionItem {
    public String title;
    public String subTitle;
    public String permission;
    public String action;

    public MineSettingPermissionItem(String title, String subTitle, String permission, String action) {
        this.title = title;
        this.subTitle = subTitle;
        this.permission = permission;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPermission() {
        return permission;
    }

    public String getAction() {
        return action;
    }
}

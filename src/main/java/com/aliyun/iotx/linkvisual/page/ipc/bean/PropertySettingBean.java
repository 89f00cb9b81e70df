package com.aliyun.iotx.linkvisual.page.ipc.bean;

import java.util.List;

/**
 * One row of a camera settings page: the device property it shows (key; none for rows that open
 * another page), its title, the row's layout type, the gap in dp above it (0: same group), and for
 * a picker row the names shown and the property values they stand for.
 */
public class PropertySettingBean {
    private String key;
    private String title;
    private int layoutType;
    private int margin;
    private List<String> wheelNames;
    private int[] wheelKeys;

    public PropertySettingBean(String key, String title, int layoutType) {
        this.key = key;
        this.title = title;
        this.layoutType = layoutType;
    }

    public PropertySettingBean(String title, int layoutType) {
        this(null, title, layoutType);
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public List<String> getWheelNames() {
        return wheelNames;
    }

    public void setWheelNames(List<String> wheelNames) {
        this.wheelNames = wheelNames;
    }

    public int[] getWheelKeys() {
        return wheelKeys;
    }

    public void setWheelKeys(int[] wheelKeys) {
        this.wheelKeys = wheelKeys;
    }
}

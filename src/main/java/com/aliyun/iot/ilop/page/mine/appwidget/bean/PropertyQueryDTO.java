package com.aliyun.iot.ilop.page.mine.appwidget.bean;

/**
 * Which properties of a device the widget asks for: those of one data type.
 */
public class PropertyQueryDTO {
    public String dataType;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}

package com.aliyun.iot.meshscene.bean;

/**
 * One value an enum or bool property of a mesh scene task can take: its name and value.
 */
public class DataSpecsListBean {
    private String name;
    private String dataType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    private Integer value;

    /**
     * The value; 0 when the cloud named none.
     */
    public int getValue() {
        return value == null ? 0 : value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}

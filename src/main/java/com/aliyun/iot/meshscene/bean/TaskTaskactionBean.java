package com.aliyun.iot.meshscene.bean;

import java.util.List;

/**
 * A property the devices of a mesh scene task can be set to: its identifier, name, data type, and its
 * range (dataSpecs) or its values (dataSpecsList).
 */
public class TaskTaskactionBean {
    private String identifier;
    private String name;
    private String dataType;
    private DataSpecsBean dataSpecs;
    private List<DataSpecsListBean> dataSpecsList;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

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

    public DataSpecsBean getDataSpecs() {
        return dataSpecs;
    }

    public void setDataSpecs(DataSpecsBean dataSpecs) {
        this.dataSpecs = dataSpecs;
    }

    public List<DataSpecsListBean> getDataSpecsList() {
        return dataSpecsList;
    }

    public void setDataSpecsList(List<DataSpecsListBean> dataSpecsList) {
        this.dataSpecsList = dataSpecsList;
    }
}

/*
 * Holds the fields shared by Property and ServiceParam: an identifier, a name and a DataType, each
 * a public field that is also reachable through getters and setters.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.base;

public class BaseData {

    public String identifier;

    /**
     * May be null, in which case toString prints dataType=null instead of the nested DataType
     * text.
     */
    public DataType dataType;

    public String name;

    public DataType getDataType() {
        return dataType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "identifier='" + identifier + '\'' +
                ", dataType=" + dataType +
                ", name='" + name + '\'' +
                '}';
    }
}

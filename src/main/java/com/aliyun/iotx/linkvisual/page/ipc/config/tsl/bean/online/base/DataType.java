/*
 * Pairs a type name with specs held as Object, so any parsed specs structure fits; BaseData holds
 * one per entry and prints it through toString.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.base;

public class DataType {

    public String type;
    public Object specs;

    public Object getSpecs() {
        return specs;
    }

    public String getType() {
        return type;
    }

    public void setSpecs(Object specs) {
        this.specs = specs;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DataType{" +
                "specs=" + specs +
                ", type='" + type + '\'' +
                '}';
    }
}

package com.aliyun.iot.meshscene.bean;

/**
 * The value range of a numeric property a mesh scene task sets: its unit, data type, bounds and step.
 */
public class DataSpecsBean {
    private String unit;
    private String dataType;
    private float min;
    private float max;
    private float step;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }
}

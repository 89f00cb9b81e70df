/*
 * One property setting of a task row, held in the properDataList of MeshScenesTaskData; a plain
 * holder with no checks.
 */
package com.aliyun.iot.ilop.page.device.mesh.data;

/**
 * A property a mesh scene task sets: its identifier (properKey), name, value and the value as shown.
 */
public class MeshScenesTaskProperData {
    private String properKey;
    private String properName;
    /**
     * Kept as Object, so it holds whatever type it was set with and readers must cast;
     * properValueName is the separate text shown for it.
     */
    private Object properValue;
    private String properValueName;

    public String getProperKey() {
        return properKey;
    }

    public void setProperKey(String properKey) {
        this.properKey = properKey;
    }

    public String getProperName() {
        return properName;
    }

    public void setProperName(String properName) {
        this.properName = properName;
    }

    public Object getProperValue() {
        return properValue;
    }

    public void setProperValue(Object properValue) {
        this.properValue = properValue;
    }

    public String getProperValueName() {
        return properValueName;
    }

    public void setProperValueName(String properValueName) {
        this.properValueName = properValueName;
    }
}

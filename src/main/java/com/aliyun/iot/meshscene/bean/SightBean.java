package com.aliyun.iot.meshscene.bean;

/**
 * A mesh scene of the home: its id, its number on the devices, name, and whether it was used and changed since
 * it was last sent (CONFIG: sent as it is).
 */
public class SightBean {
    private String sightId;
    private int sightNumber;
    private String name;
    private String homeId;
    private String description;
    private String sightTaskPropChange;
    private String sightTaskObjListChange;

    public String getSightId() {
        return sightId;
    }

    public void setSightId(String sightId) {
        this.sightId = sightId;
    }

    public int getSightNumber() {
        return sightNumber;
    }

    public void setSightNumber(int sightNumber) {
        this.sightNumber = sightNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSightTaskPropChange() {
        return sightTaskPropChange;
    }

    public void setSightTaskPropChange(String sightTaskPropChange) {
        this.sightTaskPropChange = sightTaskPropChange;
    }

    public String getSightTaskObjListChange() {
        return sightTaskObjListChange;
    }

    public void setSightTaskObjListChange(String sightTaskObjListChange) {
        this.sightTaskObjListChange = sightTaskObjListChange;
    }
}

/*
 * Holds the same scene fields as SightBean (id, device number, name, home, description) plus the
 * scene's task list; it has no logic, and each setter only stores its value.
 */
package com.aliyun.iot.meshscene.bean;

import java.util.List;

/**
 * A mesh scene with its tasks.
 */
public class SightDetailBean {
    private String sightId;
    /**
     * An int, so it reads 0 when never set.
     */
    private int sightNumber;
    private String name;
    private String homeId;
    private String description;
    /**
     * The setter keeps the given list reference, so later changes to that list show through the
     * getter; it stays null until set.
     */
    private List<SightTaskBean> sightGroupTaskList;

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

    public List<SightTaskBean> getSightGroupTaskList() {
        return sightGroupTaskList;
    }

    public void setSightGroupTaskList(List<SightTaskBean> sightGroupTaskList) {
        this.sightGroupTaskList = sightGroupTaskList;
    }
}

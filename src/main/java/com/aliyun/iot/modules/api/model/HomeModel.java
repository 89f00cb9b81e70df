/*
 * Plain data for one home, mapped from the cloud's answer, with a getter and setter per field and
 * no logic of its own. As a BaseModel it can travel between pages as a Serializable.
 */
package com.aliyun.iot.modules.api.model;

/**
 * A home of the account: its name, where it is, whether it is the one in use, and how many rooms and
 * devices (online ones apart) it holds.
 */
public class HomeModel extends BaseModel {
    public String homeId;
    public String name;
    /**
     * True for the home the account has in use; it is read through isCurrentHome rather than a
     * getX getter.
     */
    public boolean currentHome;
    /**
     * The address parts are plain strings; nothing here checks them or joins them into one text.
     */
    public String address;
    public String country;
    public String province;
    public String city;
    public String district;
    /**
     * Id of the home's location, kept apart from the readable address fields above.
     */
    public String locationId;
    /**
     * Counts as the cloud reports them; the setters store any int unchanged, zero or negative
     * included.
     */
    public int roomCnt;
    public int deviceCnt;
    public int deviceOnlineCnt;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The boolean getter uses the isX form, so bean-style mapping sees the property as
     * currentHome.
     */
    public boolean isCurrentHome() {
        return currentHome;
    }

    public void setCurrentHome(boolean currentHome) {
        this.currentHome = currentHome;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getRoomCnt() {
        return roomCnt;
    }

    public void setRoomCnt(int roomCnt) {
        this.roomCnt = roomCnt;
    }

    public int getDeviceCnt() {
        return deviceCnt;
    }

    public void setDeviceCnt(int deviceCnt) {
        this.deviceCnt = deviceCnt;
    }

    public int getDeviceOnlineCnt() {
        return deviceOnlineCnt;
    }

    public void setDeviceOnlineCnt(int deviceOnlineCnt) {
        this.deviceOnlineCnt = deviceOnlineCnt;
    }
}

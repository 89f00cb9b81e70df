/*
 * Holds a home as a Serializable subclass of HomeModel, so home data read from a model can be kept
 * in an object that can be serialized.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.data;

import com.aliyun.iot.modules.api.model.HomeModel;

import java.io.Serializable;

public class HomeData extends HomeModel implements Serializable {
    public HomeData() {
    }

    /**
     * Copies the twelve listed properties one at a time through the setters, and any other
     * HomeModel state keeps its default; a null homeModel throws NullPointerException on the first
     * getter.
     */
    public HomeData(HomeModel homeModel) {
        this.setAddress(homeModel.getAddress());
        this.setCity(homeModel.getCity());
        this.setCountry(homeModel.getCountry());
        this.setCurrentHome(homeModel.isCurrentHome());
        this.setDeviceCnt(homeModel.getDeviceCnt());
        this.setDeviceOnlineCnt(homeModel.getDeviceOnlineCnt());
        this.setDistrict(homeModel.getDistrict());
        this.setHomeId(homeModel.getHomeId());
        this.setLocationId(homeModel.getLocationId());
        this.setName(homeModel.getName());
        this.setProvince(homeModel.getProvince());
        this.setRoomCnt(homeModel.getRoomCnt());
    }
}

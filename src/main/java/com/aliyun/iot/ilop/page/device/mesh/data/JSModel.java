package com.aliyun.iot.ilop.page.device.mesh.data;

/**
 * What the device panel that opened the mesh scene page gave: the switch node (identify), the key (switchNumber)
 * and the scene number that key runs.
 */
public class JSModel {
    private String identify;
    private int switchNumber;
    private int sceneNumber;

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public int getSwitchNumber() {
        return switchNumber;
    }

    public void setSwitchNumber(int switchNumber) {
        this.switchNumber = switchNumber;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }
}

package com.aliyun.iot.ilop.page.device.mesh.data;

/**
 * Posted on the event bus when a mesh scene was renamed (type 1), with the scene.
 */
public class SceneUpdateMessage {
    private int type;
    private MeshScenesData data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MeshScenesData getData() {
        return data;
    }

    public void setData(MeshScenesData data) {
        this.data = data;
    }
}

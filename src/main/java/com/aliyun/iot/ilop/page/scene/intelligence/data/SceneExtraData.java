package com.aliyun.iot.ilop.page.scene.intelligence.data;

import java.io.Serializable;

/**
 * Where the scene being edited stands in the scene list, so the list can drop it when it is deleted.
 */
public class SceneExtraData implements Serializable {
    public int position;

    public SceneExtraData(int position) {
        this.position = position;
    }
}

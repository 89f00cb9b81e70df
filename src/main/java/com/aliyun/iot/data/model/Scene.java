/*
 * Scene summary model, serializable, whose identity is its id field. toString renders it as JSON
 * through fastjson.
 */
package com.aliyun.iot.data.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Scene implements Serializable {
    public String id;
    public String sceneId;
    // 类型
    public String sceneType;
    // 模式
    public String mode;
    public String description;
    public String name;

    public String icon;
    public String iconColor;
    public boolean enable;
    public boolean valid;

    public String catalogId;

    public boolean oldScene = false;

    /**
     * Scenes with the same non-null id are equal even when sceneId or other fields differ. A scene
     * with a null id, or a non-matching id, equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Scene) {
            Scene scene = (Scene) o;
            if (this.id != null && this.id.equals(scene.id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Consistent with equals: equal scenes share an id, or are the same object. Every null-id
     * scene hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

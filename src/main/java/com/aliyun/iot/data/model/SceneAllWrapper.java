/*
 * Pairs one page of automatic scenes with one page of manual scenes.
 */
package com.aliyun.iot.data.model;

import java.io.Serializable;

public class SceneAllWrapper implements Serializable {
    public SceneWrapper automatic;
    public SceneWrapper manual;
}

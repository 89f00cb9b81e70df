/*
 * A page of scene log entries, with total, pageNo and pageSize given as nullable Integers.
 */
package com.aliyun.iot.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneLogWrapper implements Serializable {
    public Integer total;
    public List<SceneLog> logs;
    public Integer pageNo;
    public Integer pageSize;
}

/*
 * A page of failure details, with total, pageNo and pageSize given as nullable Integers.
 */
package com.aliyun.iot.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneLogFailDetailWrapper implements Serializable {
    public Integer total;
    public List<SceneLogFailDetail> details;
    public Integer pageNo;
    public Integer pageSize;
}

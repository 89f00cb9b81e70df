/*
 * Full scene details, extending the summary with untyped triggers, conditions and actions, plus a
 * reBind flag that defaults to false.
 */
package com.aliyun.iot.data.model;

public class SceneInfo extends Scene {

    // 触发器列表
    public Object triggers;
    public Object conditions;
    // 动作列表
    public Object actions;
    public Object caConditions;

    public boolean reBind = false;
}

package com.aliyun.iot.modules.api.model;

import java.io.Serializable;

/**
 * The base of the models the module API answers with (devices, rooms, homes, products): plain data
 * mapped from the cloud's JSON, which pages may pass along as a Serializable.
 */
public class BaseModel implements Serializable {
}

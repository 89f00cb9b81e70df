/*
 * Empty interface for the group editor model; declares no methods.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.model;

public interface IGroupEditerModel {
}

/*
 * Empty model class for the group editor; declares no fields or methods.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.model;

public class GroupEditerModelImpl implements IGroupEditerModel {
}

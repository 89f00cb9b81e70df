/*
 * Implements the empty model interface and adds no members.
 */
package com.aliyun.iot.aep.oa.page.setcode;

public class OASetCodeModelImpl implements OASetCodeModel {
}

/*
 * Empty interface for the set-code model; it declares no methods.
 */
package com.aliyun.iot.aep.oa.page.setcode;

public interface OASetCodeModel {
}

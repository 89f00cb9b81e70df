/*
 * Declares an empty utility class with no fields or methods.
 */
package com.aliyun.iot.breeze.util;

public class ScanRecordUtil {
}

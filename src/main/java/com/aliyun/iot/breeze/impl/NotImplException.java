/*
 * Unchecked exception type with no message, fields or behaviour of its own.
 */
package com.aliyun.iot.breeze.impl;

public class NotImplException extends RuntimeException {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.aliyun.alink.linksdk.connectsdk.baseapi;

public class ApiClientImpl {
}

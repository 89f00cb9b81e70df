/*
 * An empty class with no fields or methods, holding no state.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.bean;

public class UnBindBean {
}

package com.aliyun.iot.breeze.entity;

/**
 * The product key /thing/productInfo/queryProductKey answers for a Breeze model id.
 */
public class ProductKeyResult {
    public String productKey;
}

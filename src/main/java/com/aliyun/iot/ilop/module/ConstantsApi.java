/*
 * Holds constant request paths for enrollee product and category lists, each paired with a version
 * string; the Zigbee and distribution-guide entries have only a version here.
 */
package com.aliyun.iot.ilop.module;

public class ConstantsApi {


    public static final String ZIGBEE_LIST_VERSION = "1.0.1";

    public static final String DISTRIBUTION_GUIDE_VERSION = "1.1.5"; // 配网引导请求接口的版本号
    public static final String CATEGORY_LIST_URL = "/awss/enrollee/product/list";
    public static final String CATEGORY_LIST_VERSION = "1.0.2";
    public static final String CATEGORY_ROOT_URL = "/living/awss/enrollee/category/root/list";
    public static final String CATEGORY_ROOT_VERSION = "1.0.0";
    public static final String CATEGORY_CHILD_URL = "/living/awss/enrollee/category/pickedchild/list";
    public static final String CATEGORY_CHILD_VERSION = "1.0.0";
    public static final String CATEGORY_NEXT_URL = "/living/awss/enrollee/category/child/list";
    public static final String CATEGORY_NEXT_VERSION = "1.0.0";

    public ConstantsApi() {
    }
}

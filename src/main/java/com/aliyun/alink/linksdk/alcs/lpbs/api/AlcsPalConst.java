/*
 * Shared constants for the bridge layer: a log tag, integer result codes, data format names,
 * connection keep types, plugin and bridge identifiers, module type codes, and path names for
 * querying and updating combo access info.
 */
package com.aliyun.alink.linksdk.alcs.lpbs.api;

public class AlcsPalConst {

    public static final String TAG = "[AlcsLPBS]";

    /**
     * Result codes are distinct small integers with 0 meaning success, so comparing against
     * PAL_RESULT_OK separates success from every failure kind.
     */
    public static final int PAL_RESULT_OK = 0;
    public static final int PAL_RESULT_FAIL = 1;
    public static final int PAL_RESULT_INSUFFICIENT_MEM = 2;
    public static final int PAL_RESULT_NOTFOUND = 3;
    public static final int PAL_RESULT_INVALIDPARAM = 4;
    public static final int PAL_RESULT_DUPLICATE = 5;

    public final static String DATA_FORMAT_ALINK = "ALINK_FORMAT";
    public final static String DATA_FORMAT_CUNSTOM = "CUSTOM_FORMAT";
    public final static String DATA_FORMAT_UNKNOWN = "UNKNOWN_FORMAT";

    // ALCS connect keep type
    public static int CONNECT_KEEP_TYPE_DYNAMIC = 0x01;
    /**
     * With no initializer this field starts at 0, which differs from the dynamic type's 1.
     */
    public static int CONNECT_KEEP_TYPE_PERSISTENCE;

    public static final String LPBS_TGMESH_PLUGIN_ID = "com.aliyun.alink.linksdk.lpbs.lpbstgmesh";
    public static final String ICA_PLUGIN_ID = "iot_ica";
    public static final String ICA_PAL_ID = "LPBSBridgeImplIca";
    public static final String DEFAULT_PLUGIN_ID = "default_id";

    // 模组类型定义
    public static final String MODEL_TYPE_UNKNOWN = "0"; // 未知模组类型
    public static final String MODEL_TYPE_ALI_WIFI = "1"; // 阿里wifi模组
    public static final String MODEL_TYPE_ALI_BREEZE = "2"; // 阿里breeze模组
    public static final String MODEL_TYPE_ALI_THIRD_PART = "3"; // 第三方模组
    public static final String MODEL_TYPE_TGMESH = "5"; // tgmesh模组

    public static final String PATH_COMBO_QUERY_ACCESSINFO = "QUERY_COMBO_ACCESSINFO_INFO";
    public static final String PATH_COMBO_UPDATE_ACCESSINFO = "UPDATE_COMBO_ACCESSINFO_INFO";
}

package com.aliyun.alink.linksdk.alcs.lpbs.api;

/** Constants of the local device bridges. */
public class AlcsPalConst {
    /** The connection is kept only while it is used. */
    public static final int CONNECT_KEEP_TYPE_DYNAMIC = 1;
    /** The connection is kept open. */
    public static final int CONNECT_KEEP_TYPE_PERSISTENCE = 2;
}

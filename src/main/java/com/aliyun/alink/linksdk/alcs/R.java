package com.aliyun.alink.linksdk.alcs;

public final class R {
	public static final class string {
		public static final int app_name = 2131821096;
	}

	public static final class raw {
		public static final int version = 2131755019;
	}
}

package com.aliyun.alink.linksdk;

/**
 * 外部需要用到的Id常量
 * 如：<code>R.string.app_name</code>
 */
public final class R {
	public static final class string {
		public static final int app_name = 2131821096;
	}
	public static final class raw {
		public static final int version = 2131755019;
	}
	public static final class mipmap {
		public static final int ic_launcher = 2131623940;
		public static final int ic_launcher_round = 2131623941;
	}

}

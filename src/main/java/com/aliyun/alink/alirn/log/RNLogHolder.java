/*
 * Static logging facade that forwards each level call to one shared RNLogAdapter. It does nothing
 * while no adapter is set, and any exception the adapter throws is printed rather than passed to
 * the caller.
 */
package com.aliyun.alink.alirn.log;

/**
 * @Description : Log adapter
 */
public class RNLogHolder {

	/**
	 * Shared by all callers, so replacing it through setAdapter affects every later log call.
	 */
	public static RNLogAdapter adapter;

	public static void setAdapter(RNLogAdapter adapter) {
		RNLogHolder.adapter = adapter;
	}

	public static void i(String tag, String msg) {
		if (null != adapter) {
			try {
				adapter.i(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void w(String tag, String msg) {
		if (null != adapter) {
			try {
				adapter.w(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void v(String tag, String msg) {
		if (null != adapter) {
			try {
				adapter.v(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void d(String tag, String msg) {
		if (null != adapter) {
			try {
				adapter.d(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void e(String tag, String msg) {
		if (null != adapter) {
			try {
				adapter.e(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

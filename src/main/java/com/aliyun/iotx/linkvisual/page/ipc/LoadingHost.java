/*
 * Lets fragments show and dismiss a loading dialog owned by their host Activity.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.ProgressDialog;

public interface LoadingHost {
	ProgressDialog showLoading(int messageId);
	void dismissLoading();
}

/*
 * Fetches a device's setup guide and caches its first entry under the OTA_GUIDE key, and starts an
 * offline firmware download whose outcome goes to the view. getGuideInfo shows nothing itself; it
 * only fills the cache that OtaGuidePresent reads. startDown tells the view first, then passes
 * product key and device name to the offline upgrade helper, and reports the result back on the
 * main thread.
 */
package com.aliyun.iot.ilop.page.ota.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTADownContract;
import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtaDownPresent implements IOTADownContract.present {
	public final String TAG = "OtaDownPresent";
	public IOTADownContract.view mView;

	public OtaDownPresent(IOTADownContract.view view){
		this.mView = view;
	}
	@Override
	public void getGuideInfo(OTADeviceSimpleInfo oTADeviceSimpleInfo) {
		String url = "";
		String version = "";
		Map<String,Object> param = new HashMap<>();
		param.put("productKey", oTADeviceSimpleInfo.pk);
		// A non-empty category key replaces the map, so that request carries only categoryKey and
		// the productKey put above is dropped.
		if (!TextUtils.isEmpty(oTADeviceSimpleInfo.catetoryKey)) {
			param = new HashMap<>();
			param.put("categoryKey", oTADeviceSimpleInfo.catetoryKey);
			url = "/awss/enrollee/guide/category/get";
			version = "1.0.1";
		} else {
			url = "/awss/enrollee/guide/get";
			version = "1.1.6";
		}

		BaseApiClient.send(url, version, param, new ApiDataCallBack() {
			@Override
			public void onSuccess(Object data) {
				if(data != null){
					List<AwssInfo> list = JSON.parseArray(data.toString(),AwssInfo.class);
					// An empty result writes nothing to the cache.
					if(list.size() > 0 ){

						SpUtil.putObject(AApplication.getInstance().getApplicationContext(), "OTA_GUIDE",list.get(0));

					}
				}
			}

			@Override
			public void onFail(int errorCode, String msg) {
				ILog.e(TAG, "getGuideInfo fail");
			}
		});

	}

	@Override
	public void startDown(OTADeviceSimpleInfo oTADeviceSimpleInfo) {

		// With no view, no download is started at all.
		if(mView != null){

			mView.startDown();
			OtaOffLineUpgradeHelper.getInstance().OtaBinStatrtDown(oTADeviceSimpleInfo.getPk(), oTADeviceSimpleInfo.getDn(), AApplication.getInstance().getApplicationContext(), new OtaDownloader.IDownlodListener() {
				@Override
				public void OnProgress(int current, int total) {

				}

				@Override
				public void onResult(final int result, String msg) {
					// View callbacks are posted to the main-thread handler so they run there,
					// whatever thread delivers the result.
					ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if(mView != null){
								// Zero means success; any other result code, such as 1 or -1, is
								// reported as a failure.
								if(result == 0)
									mView.downSuccess();
								else
									mView.downFail();
							}
						}
					});
				}
			});
		}
	}
}

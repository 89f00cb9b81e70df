/*
 * Shows the setup guide for a device. It uses the OTA_GUIDE cache that OtaDownPresent fills when
 * an entry is there, and otherwise fetches the guide from the guide API with a loading indicator
 * around the request.
 */
package com.aliyun.iot.ilop.page.ota.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAGuideContract;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtaGuidePresent implements IOTAGuideContract.present {
	public IOTAGuideContract.view mView;

	public OtaGuidePresent(IOTAGuideContract.view view) {
		this.mView = view;

	}

	@Override
	public void getGuideInfo(OTADeviceSimpleInfo oTADeviceSimpleInfo) {

		String url = "";
		String version = "";
		Object info = SpUtil.getObject(AApplication.getInstance().getApplicationContext(), "OTA_GUIDE");
		// Only a cache miss reaches the network; a fetched guide is shown but not written back, so
		// the next call fetches again until OtaDownPresent stores one.
		if(info == null) {
			if(mView != null)
				mView.showLoading();
			Map<String, Object> param = new HashMap<>();
			param.put("productKey", oTADeviceSimpleInfo.pk);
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
					if (mView != null) {
						mView.hideLoad();
					}
					if (data != null) {
						List<AwssInfo> list = JSON.parseArray(data.toString(), AwssInfo.class);
						// An empty list hides loading but shows neither a guide nor an error.
						if (mView != null && list.size() > 0) {
							mView.showGuide(list.get(0));
						}
					}
				}

				@Override
				public void onFail(int errorCode, String msg) {
					if (mView != null) {
						mView.hideLoad();
						mView.showError();
					}
				}
			});
		}else{
			// The cached object is cast directly, relying on OtaDownPresent having stored an
			// AwssInfo under this key.
			mView.showGuide((AwssInfo) info);
		}

	}
}

/*
 * Looks up new firmware for each device saved in the offline OTA list and hands the upgradable
 * ones, with product name and image added, to the list activity. Each device goes through two
 * chained requests: the firmware query, then, if the version differs, a product lookup. All
 * callbacks share two result lists, and only when every device has landed in one of them is the
 * handler told and the activity given the success list. An empty saved list skips all requests.
 */
package com.aliyun.iot.ilop.page.ota.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.model.OtaFirmwareQueryApi;
import com.aliyun.iot.ilop.page.ota.handler.OTAListActivityHandler;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAListActivity;
import com.aliyun.iot.ilop.page.ota.interfaces.IOtaPresenter;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtaPresenter implements IOtaPresenter{
	public final String TAG = "OtaPresenter";
	/**
	 * Preferences key holding the saved offline device list read by getOtaOffLineList.
	 */
	public final String KEY_OTA_OFFLINE = "OTA_OFFLINE";

	public IOTAListActivity mActivity;
	public OtaPresenter(IOTAListActivity activity){
		mActivity = activity;
	}
	@Override
	public void getOtaList(final OTAListActivityHandler handler) {
		final List<OTADeviceSimpleInfo> infos = getOtaOffLineList();
		// An empty saved list calls requestOTAList(true) at once; otherwise requestOTAList(false)
		// follows the whole batch.
		if(infos != null && infos.size() > 0) {
			if (mActivity != null) {
				mActivity.showLoading(true);
			}
			// the list is reported once every device has either succeeded or failed
			final List<OTADeviceSimpleInfo> infoSucList = new ArrayList<>();
			final List<OTADeviceSimpleInfo> infoFailList = new ArrayList<>();
			// One request starts per device without waiting, and callbacks can finish in any
			// order; each outcome adds the device to exactly one list. With three devices where
			// two update and one fails, the report comes on the third callback with two entries.
			for (int i = 0; i < infos.size(); i++) {
				final OTADeviceSimpleInfo otaDeviceSimpleInfo = infos.get(i);

				BaseApiClient.send("/living/ota/firmware/get", "1.0.0", new OtaFirmwareQueryApi.Request(otaDeviceSimpleInfo.getPk(), otaDeviceSimpleInfo.getDn()), new ApiDataCallBack<OtaFirmwareQueryApi.Response>() {
					@Override
					public void onSuccess(OtaFirmwareQueryApi.Response data) {
						// A device counts as failed when its current version is null or equals the
						// offered one ignoring case; for example current 1.0.2 against offered
						// 1.0.3 proceeds, 1.0.3 against 1.0.3 does not.
						if (otaDeviceSimpleInfo.getCurrentVersion() != null && !otaDeviceSimpleInfo.getCurrentVersion().equalsIgnoreCase(data.getVersion())) {
							otaDeviceSimpleInfo.setVersion(data.getVersion());
							otaDeviceSimpleInfo.setDesc(data.getDesc());
							otaDeviceSimpleInfo.setMd5(data.getMd5());
							otaDeviceSimpleInfo.setName(data.getName());
							otaDeviceSimpleInfo.setSign(data.getSign());
							otaDeviceSimpleInfo.setSignMethod(data.getSignMethod());
							otaDeviceSimpleInfo.setSize(data.getSize());
							otaDeviceSimpleInfo.setUrl(data.getUrl());
							otaDeviceSimpleInfo.setDigestSign(data.getDigestSign());

							Map<String, Object> parma = new HashMap<>();
							Map<String, String> iotDevice = new HashMap<>();
							iotDevice.put("productKey", otaDeviceSimpleInfo.pk);
							List<Map<String, String>> eles = new ArrayList<>();
							eles.add(iotDevice);
							parma.put("iotDevices", eles);
							BaseApiClient.send("/awss/enrollee/product/filter", "1.0.8", parma, new ApiDataCallBack() {

								@Override
								public void onSuccess(Object data) {
									if (data != null) {
										JSONArray arr = (JSONArray) data;
										// Name and image are only set when exactly one product
										// comes back; otherwise the device still counts as
										// succeeded with those fields unchanged.
										if (arr.size() == 1) {
											JSONObject product = arr.getJSONObject(0);
											if (product != null) {
												// Display name prefers productName, then
												// categoryName, then an empty string.
												if (!TextUtils.isEmpty(product.getString("productName")))
													otaDeviceSimpleInfo.setDeviceName(product.getString("productName"));
												else
													otaDeviceSimpleInfo.setDeviceName(product.getString("categoryName") == null ? "" : product.getString("categoryName"));

												otaDeviceSimpleInfo.setImage(product.getString("image"));
											}

										}
									}
									infoSucList.add(otaDeviceSimpleInfo);
									if (infoSucList.size() + infoFailList.size() == infos.size()) {
										handler.requestOTAList(false);
										if(mActivity != null){
											mActivity.setOtaOfflineList(infoSucList);
										}
									}
								}

								// A failed product lookup drops the device even though its
								// firmware fields were already filled in.
								@Override
								public void onFail(int errorCode, String msg) {
									infoFailList.add(otaDeviceSimpleInfo);
									if (infoSucList.size() + infoFailList.size() == infos.size()) {
										handler.requestOTAList(false);
										if(mActivity != null){
											mActivity.setOtaOfflineList(infoSucList);
										}
									}
								}
							});
						} else {
							infoFailList.add(otaDeviceSimpleInfo);
							if (infoSucList.size() + infoFailList.size() == infos.size()) {
								handler.requestOTAList(false);
								if(mActivity != null){
									mActivity.setOtaOfflineList(infoSucList);
								}
							}
						}
					}

					@Override
					public void onFail(int errorCode, String msg) {

						infoFailList.add(otaDeviceSimpleInfo);

						if (infoSucList.size() + infoFailList.size() == infos.size()) {
							handler.requestOTAList(false);
							if(mActivity != null){
								mActivity.setOtaOfflineList(infoSucList);
							}
						}
					}
				});
			}
		}else{
			handler.requestOTAList(true);

		}
	}

	@Override
	public List<OTADeviceSimpleInfo> getOtaOffLineList() {
		// A missing stored list becomes a new empty list, so callers never receive null.
		List<OTADeviceSimpleInfo> list = SpUtil.getForceList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE);
		if(list == null){
			list = new ArrayList<>();
		}
		return list;
	}


}

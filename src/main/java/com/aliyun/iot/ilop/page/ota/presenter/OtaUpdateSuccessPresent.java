package com.aliyun.iot.ilop.page.ota.presenter;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTUpdateSuccessContract;

public class OtaUpdateSuccessPresent implements IOTUpdateSuccessContract.present {
	public IOTUpdateSuccessContract.view mView;
	private boolean mRetried;

	public OtaUpdateSuccessPresent(IOTUpdateSuccessContract.view oView){
		this.mView = oView;
	}
	@Override
	public void getProductInfo(final String pk, final String dn) {
		if(mView != null)
			mView.showLoading();
		// Loading stays shown on success. It is hidden on any failure except a network error
		// that is still being retried.
		DeviceFindBusiness.onScanProductInfo(pk, null, new ScanQRCodeCallBack() {
			@Override
			public void onScanQRCodeFilterSuccess(final DistributionData distributionData) {
				// Callbacks are switched to the UI thread before the view is touched.
				ThreadTools.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRetried = false;
						if(mView != null)
							mView.showLoading();
						// The product info is stored under its product key before the view is told
						// to start connecting.
						ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
						if(mView != null)
							mView.startConnectNetWork();
					}
				});

			}

			@Override
			public void onScanQRCodeFilterFail(final String error) {
				// A network error is recognised by matching the error text against the localized
				// network-exception string. The first match starts one full new request.
				ThreadTools.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// retry once on a network error, otherwise give up
						if (!mRetried && AApplication.getInstance().getResources().getString(R.string.component_network_exception).equalsIgnoreCase(error)) {
							mRetried = true;
							getProductInfo(pk, dn);
						} else {
							mRetried = false;
							if (mView != null)
								mView.hideLoading();
						}


					}
				});
			}
		});

	}
}

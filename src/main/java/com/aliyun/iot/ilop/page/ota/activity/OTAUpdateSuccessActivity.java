/*
 * Shows the success page after an offline firmware upgrade. The OK button and back key return 200
 * with the device's pk and dn, which the updating page passes on to its caller. The add button
 * asks OtaUpdateSuccessPresent for product info. The view-contract methods below handle the
 * loading indicator and, through startConnectNetWork, hand off to network provisioning.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.bean.OTAUpdateInfo;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTUpdateSuccessContract;
import com.aliyun.iot.ilop.page.ota.presenter.OtaUpdateSuccessPresent;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.PluginUnitUtils;

import de.greenrobot.event.EventBus;

public class OTAUpdateSuccessActivity extends BaseActivity implements View.OnClickListener, IOTUpdateSuccessContract.view {
    public TextView mOtaOk;
    public TextView mOtaAdd;
    public OTADeviceSimpleInfo mOtaDeviceSimpleInfo; //ota升级包信息
    public OtaUpdateSuccessPresent present;

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the page, so the caller receives 200 with the
        // device keys.
        Intent intent = new Intent();
        intent.putExtra("pk", mOtaDeviceSimpleInfo.getPk());
        intent.putExtra("dn", mOtaDeviceSimpleInfo.getDn());
        setResult(200, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ota_ok) {
            Intent intent = new Intent();
            intent.putExtra("pk", mOtaDeviceSimpleInfo.getPk());
            intent.putExtra("dn", mOtaDeviceSimpleInfo.getDn());
            setResult(200, intent);
            finish();
        } else if (v.getId() == R.id.tv_ota_add) {
            // The outcome of this request is handled through the view-contract methods below.
            present.getProductInfo(mOtaDeviceSimpleInfo.getPk(), mOtaDeviceSimpleInfo.getDn());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_success_activity);
        initAppBar();
        setAppBarColorWhite();
        mOtaOk = (TextView) findViewById(R.id.tv_ota_ok);
        mOtaAdd = (TextView) findViewById(R.id.tv_ota_add);
        mOtaOk.setOnClickListener(this);
        mOtaAdd.setOnClickListener(this);
        try {
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }
        present = new OtaUpdateSuccessPresent(this);
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void startConnectNetWork() {
        // Returns 200 without pk or dn, so the updating page forwards 200 with null data and
        // closes. This page finishes, then opens the provisioning plugin with request code 2222
        // and the product key.
        setResult(200);
        finish();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasLoad", true);
        bundle.putString("productKey", mOtaDeviceSimpleInfo.getPk());
        PluginUnitUtils.OpenPluginUnit(OTAUpdateSuccessActivity.this, "https://com.aliyun.iot.ilop/page/device/add/provision", 2222, bundle);
        // Also triggers finishActivity on the updating page if it is still registered.
        EventBus.getDefault().post(new OTAUpdateInfo());
    }
}

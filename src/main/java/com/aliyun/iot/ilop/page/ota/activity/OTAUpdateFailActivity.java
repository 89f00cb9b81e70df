/*
 * Shows the update failure screen. It reads the device info from the intent and closes when the
 * retry text is tapped.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;

public class OTAUpdateFailActivity extends BaseActivity implements View.OnClickListener{
    public OTADeviceSimpleInfo mSimpleInfo;
    public TextView mOtaTry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_update_fail_activity);

        mOtaTry = findViewById(R.id.tv_ota_try);
        mOtaTry.setOnClickListener(this);

        // A wrong type in the extra falls back to an empty info object.
        try {
            mSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // "Try again" only closes this screen and sets no result, so the page that started it
        // decides what happens next.
        if(view.getId() == R.id.tv_ota_try){
            finish();
        }
    }
}

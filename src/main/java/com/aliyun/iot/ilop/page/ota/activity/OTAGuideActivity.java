/*
 * Shows the guide step that comes before a device firmware update. onCreate reads the device info
 * from the intent, wires the views and asks an OtaGuidePresent, built with this activity, for the
 * guide content. The IOTAGuideContract.view methods below are the callbacks that presenter is
 * handed, and showGuide fills the page through updateAwssInfo. The confirm and help buttons open
 * the update and help pages for a result. A 200 result is passed back up, and posting an
 * OTAUpdateInfo on EventBus closes the page.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.util.CommonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.bean.OTAUpdateInfo;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAGuideContract;
import com.aliyun.iot.ilop.page.ota.presenter.OtaGuidePresent;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.TopBarView;
import com.aliyun.iot.widget.DialogFromBottom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.greenrobot.event.EventBus;

public class OTAGuideActivity extends BaseActivity implements IOTAGuideContract.view {

    /**
     * Request code for both the update page and the help page. onActivityResult checks only the
     * result code, so either page can close this one.
     */
    public static final int REQUEST_CDOE = 1214;

    public TopBarView mTopBar;
    public LinkStatusView mLinkStatus;
    public RelativeLayout mNormal;
    public ImageView mAddDeviceSample;
    public Button mOK;
    public TextView mHelp;

    public DialogFromBottom dialogFromBottom;
    public OTADeviceSimpleInfo mOtaDeviceSimpleInfo;
    public IOTAGuideContract.present mPresent;

    public boolean mOnStop;
    public boolean mOnPaused;

    public View rootView;

    public final String TAG = "OTAGuideActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaguide);

        // finish this page when an OTAUpdateInfo event is posted
        EventBus.getDefault().register(this, "finishActivity", OTAUpdateInfo.class);

        mTopBar = (TopBarView) findViewById(R.id.top_bar);
        mLinkStatus = (LinkStatusView) findViewById(R.id.navigation_bar);
        mNormal = (RelativeLayout) findViewById(R.id.rl_content);
        mAddDeviceSample = findViewById(R.id.add_device_sample);
        mOK = findViewById(R.id.i_confirm);
        mHelp = findViewById(R.id.device_state_wrong);
        // If the extra is not an OTADeviceSimpleInfo, the cast fails and an empty object is used
        // instead, so the field reads further down still have an object.
        try {
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }

        mPresent = new OtaGuidePresent(this);
        mLinkStatus.setErrorRetryTint(ContextCompat.getColor(this, R.color.color_custom_action));
        // Retry asks the presenter again with the same device info, so the page can recover after
        // showError.
        mLinkStatus.setDefaultErrorView(R.string.component_load_error, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                mPresent.getGuideInfo(mOtaDeviceSimpleInfo);
            }
        });

        mOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The device info goes on to the update page under the same key this page read it
                // from.
                bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
                Router.getInstance().toUrlForResult(OTAGuideActivity.this, "https://com.aliyun.iot.ilop/page/ota/update", REQUEST_CDOE, bundle);
            }
        });

        //调整布局
        if(!TextUtils.isEmpty(mOtaDeviceSimpleInfo.catetoryKey)) {
            // A non-empty catetoryKey switches to a plain layout: transparent backgrounds, no help
            // link, and confirm pinned to the bottom with 30dp turned into pixels. updateAwssInfo
            // can still show the help link again if pk is set.
            mNormal.setBackgroundColor(Color.TRANSPARENT);
            mAddDeviceSample.setBackgroundColor(Color.TRANSPARENT);
            mHelp.setVisibility(View.GONE);
            // The layout params are changed in place and then set again, so the button is laid out
            // with the new rule and margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mOK.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mOK.getId());
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    CommonUtils.dp2px(mOK.getContext(),30));
            mOK.setLayoutParams(layoutParams);
        }
        // Runs last, so the top bar, views and presenter already exist when the first request is
        // made.
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A 200 result from either routed page is passed on with the same intent to the screen
        // that started this one, and this page closes.
        if(resultCode == 200){
            setResult(200,intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Without it, a later OTAUpdateInfo post could
        // still reach this finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Sets the generic title with an empty description. updateAwssInfo replaces them once the
        // guide info arrives.
        String rules = getApplication().getResources().getString(R.string.ota_connection_equipment);
        mTopBar.setTopBar(this, rules, "");

        mPresent.getGuideInfo(mOtaDeviceSimpleInfo);
    }

    @Override
    public void hideLoad() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void showError() {
        mLinkStatus.showErrorView();
    }

    @Override
    public void showGuide(final AwssInfo info) {
        mLinkStatus.showContentView();
        updateAwssInfo(info);
    }

    @Override
    public void showLoading() {
        LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
    }

    /**
     * Fills the page from the guide info. A null info leaves every string empty, so the
     * description becomes empty and the button and help link keep their layout text. The top bar
     * title is changed only when dnGuideTitle is non-empty.
     */
    public void updateAwssInfo(final AwssInfo info) {
        ALog.d(TAG, "updateAwssInfo");
        mNormal.setVisibility(View.VISIBLE);

        // The help link appears only for a device with a product key. This can override the hiding
        // done in onCreate.
        if(!TextUtils.isEmpty(mOtaDeviceSimpleInfo.pk)){
            mHelp.setVisibility(View.VISIBLE);
        }
        String title = "";
        String desc = "";
        String helpTitle = "";
        String btnTitle = "";
        String iconUrl = "";
        if (info != null) {
            title = info.dnCopywriting;
            helpTitle = info.helpTitle;
            btnTitle = info.buttonCopywriting;
            desc = info.dnGuideCopyWriting;
            String guideTitle = info.dnGuideTitle;
            // Uses the animated icon when there is one. For example, an empty dnGuideGifIcon with
            // dnGuideIcon "x.png" loads "x.png".
            iconUrl = TextUtils.isEmpty(info.dnGuideGifIcon)? info.dnGuideIcon : info.dnGuideGifIcon;

            RequestOptions options = new RequestOptions();
            // The local guide image is the placeholder only when pk is set. Otherwise the image
            // view stays blank until Glide finishes loading.
            if(!TextUtils.isEmpty(mOtaDeviceSimpleInfo.pk)){
                options.placeholder(R.drawable.ota_update_guide);
            }

            Glide.with(this)
                    .load(iconUrl)
                    .apply(options)
                    .into(mAddDeviceSample);
            if(!TextUtils.isEmpty(guideTitle)){
                mTopBar.setTitle(guideTitle);
            }
        }
        // Falls back to the short copy. For example, an empty dnGuideCopyWriting with
        // dnCopywriting "Power on" shows "Power on".
        if (!TextUtils.isEmpty(desc)) {
            mTopBar.setTvDesc(desc);
        } else {
            mTopBar.setTvDesc(title);
        }
        if(!TextUtils.isEmpty(btnTitle)) {
            mOK.setText(btnTitle);
        }
        if (!TextUtils.isEmpty(helpTitle)) {
            mHelp.setText(helpTitle);
        }

        // The listener keeps whatever info was given, null included, and sends it to the help
        // page. That page treats null as "use the defaults".
        final AwssInfo finalInfo = info;
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This key must match the one OTAGuideHelperActivity reads.
                bundle.putSerializable("OTA_KEY_DEVICEGUIDE_INFO", finalInfo);
                Router.getInstance().toUrlForResult(OTAGuideActivity.this, "https://com.aliyun.iot.ilop/page/ota/guide/help", REQUEST_CDOE, bundle);
            }
        });
    }

    // called by EventBus when an OTAUpdateInfo event is received
    private void finishActivity(OTAUpdateInfo info) {
        // The method name must stay equal to the string passed to EventBus register in onCreate,
        // because the handler is found by that name.
        finish();
    }
}

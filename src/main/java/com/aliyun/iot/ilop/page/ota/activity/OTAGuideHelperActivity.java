/*
 * Shows the help page for a device guide. It reads an AwssInfo from the intent, puts its help
 * title and text on the top bar, and loads its help icon with a local placeholder. Without usable
 * info it falls back to the built-in help title and an empty description.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.TopBarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class OTAGuideHelperActivity extends BaseActivity {

    public TopBarView mTopBar;
    public AwssInfo mAwssInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otaguide_helper);

        mTopBar = (TopBarView) findViewById(R.id.top_bar);

        // If the cast fails, an empty AwssInfo is used. A missing extra gives null instead, which
        // skips the block below and leaves the default title and empty text.
        try {
            mAwssInfo = (AwssInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICEGUIDE_INFO");
        } catch (Exception e) {
            mAwssInfo = new AwssInfo();
            e.printStackTrace();
        }

        String title = getString(R.string.native_device_title_help);
        String desc = "";

        if(mAwssInfo != null){
            // A null helpCopywriting becomes "", so the top bar is never given null text.
            desc = mAwssInfo.helpCopywriting == null ? "" : mAwssInfo.helpCopywriting;
            if(!TextUtils.isEmpty(mAwssInfo.helpTitle)){
                title = mAwssInfo.helpTitle;
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ota_update_guide);

            Glide.with(this)
                    .load(mAwssInfo.helpIcon)
                    .apply(options)
                    .into((ImageView) findViewById(R.id.add_device_sample));
        }

        // Runs after the optional overrides, so the defaults remain in place when mAwssInfo is
        // null.
        mTopBar.setTopBar(this, title, desc);
    }
}

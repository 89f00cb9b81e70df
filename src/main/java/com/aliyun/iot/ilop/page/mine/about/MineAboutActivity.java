package com.aliyun.iot.ilop.page.mine.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.bean.UpgradeVersionInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.home.business.MineHomePageFragmentBusiness;
import com.aliyun.iot.ilop.page.mine.utils.MobileUtil;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import java.util.Locale;

/**
 * About the app (page/me/about): its name and version, and the newer version the cloud offers
 * (the upgrade information the "me" tab's dot on this row reads), with its description.
 */
public class MineAboutActivity extends BaseActivity {

    public TextView mVersion;
    public TextView mUpgrade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_about_activity);
        setAppBarColorWhite();
        UINavigationBar bar = findViewById(R.id.mine_about_navigation_bar);
        bar.setTitle(R.string.mine_about);
        bar.setNavigationBackAction(view -> finish());
        mVersion = findViewById(R.id.mine_about_version);
        mUpgrade = findViewById(R.id.mine_about_upgrade);
        final int versionCode = MobileUtil.getPackageInfo(this).versionCode;
        // the app's name, and its version where the build gives one
        String versionName = MobileUtil.getPackageInfo(this).versionName;
        mVersion.setText(getString(R.string.ilop_laucher_app_name)
                + (versionName == null ? "" : "\n" + getString(R.string.mine_about_version, versionName)));

        new MineHomePageFragmentBusiness(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 65538 && msg.obj instanceof UpgradeVersionInfo && !isFinishing()) {
                    showUpgrade((UpgradeVersionInfo) msg.obj, versionCode);
                }
            }
        }).requestUpgradeInfo();
    }

    /**
     * Shown only for a higher version code than the app's; the description in the app's language
     * (as "en-US"), else the Chinese one, as the upgrade prompt picks it.
     */
    public void showUpgrade(UpgradeVersionInfo info, int versionCode) {
        if (info.versionCode <= versionCode) {
            return;
        }
        Locale locale = getResources().getConfiguration().locale;
        String key = locale.getLanguage() + "-" + locale.getCountry();
        Object desc = info.desc == null ? null : info.desc.containsKey(key) ? info.desc.get(key) : info.desc.get("zh-CN");
        mUpgrade.setText(getString(R.string.mine_about_upgrade_tips) + " " + info.versionName + (desc == null ? "" : "\n" + desc));
        mUpgrade.setVisibility(View.VISIBLE);
    }
}

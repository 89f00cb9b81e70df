package com.aliyun.iot.ilop.page.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.oa.page.tipcancellation.OATipCancellationActivity;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

/**
 * The signed-in account (page/me/settings/account): its name, the way into cancelling it (the
 * account pages' tip page, told the account, its phone's country code and the region it lives in)
 * and signing out, after which the welcome page opens.
 */
public class MineAccountActivity extends BaseActivity {

    public TextView mName;
    public TextView mCancellation;
    public TextView mLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_account_activity);
        setAppBarColorWhite();
        UINavigationBar bar = findViewById(R.id.mine_account_navigation_bar);
        bar.setTitle(R.string.mine_account);
        bar.setNavigationBackAction(view -> finish());
        mName = findViewById(R.id.mine_account_name);
        mCancellation = findViewById(R.id.mine_account_cancellation);
        mLogout = findViewById(R.id.mine_account_logout);

        UserInfo info = LoginBusiness.getUserInfo();
        // the name as the "me" tab shows it: nickname, else phone, else e-mail
        if (info != null) {
            mName.setText(given(info.userNick) != null ? info.userNick : given(info.userPhone) != null ? info.userPhone : info.userEmail);
        } else {
            mName.setText(R.string.mine_account_unknow_username);
        }
        mCancellation.setOnClickListener(view -> openCancellation(info));
        mLogout.setOnClickListener(view -> logout());
    }

    public void openCancellation(UserInfo info) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(this, OATipCancellationActivity.class);
        intent.putExtra(OATipCancellationActivity.TIP_CANCELLATE_COUNTRYCODE, regionCode());
        intent.putExtra(OATipCancellationActivity.ACCOUNT_CANCELLATE, given(info.userPhone) == null ? info.userEmail : info.userPhone);
        intent.putExtra(OATipCancellationActivity.ACCOUNTCODE_CANCELLATE, given(info.mobileLocationCode));
        startActivity(intent);
    }

    /**
     * The value, or null where the account has none (the session gives "null" for a field it lacks).
     */
    public static String given(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value) ? null : value;
    }

    /**
     * The tip page's code of the stored region: the three regions abroad it names, else China.
     */
    public static int regionCode() {
        RegionInfo2 region = RegionManager.getStoredRegion();
        String regionId = region == null ? null : region.regionId;
        if ("us-east-1".equals(regionId)) {
            return OATipCancellationActivity.US_CODE;
        } else if ("ap-southeast-1".equals(regionId)) {
            return OATipCancellationActivity.SINGAPORE_CODE;
        } else if ("eu-central-1".equals(regionId)) {
            return OATipCancellationActivity.GERMANY_CODE;
        }
        return OATipCancellationActivity.CHINA_CODE;
    }

    /**
     * Signs out as the program does when the cloud ends a session: the caches cleared, the welcome
     * page opened and the pages closed, whatever the sign-out answers.
     */
    public void logout() {
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                SDKHelper.loginoutClearCache();
                BaseApplication.closeActivityToWelCome(MineAccountActivity.this);
            }

            @Override
            public void onLogoutFailed(int code, String message) {
                SDKHelper.loginoutClearCache();
                BaseApplication.closeActivityToWelCome(MineAccountActivity.this);
            }
        });
    }
}

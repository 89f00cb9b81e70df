/*
 * Shows one read-only text, built once in onCreate by describe. It lists the package name, the
 * version name and code, the language IoTSmart reports, whether an account is signed in and, if
 * so, its user id.
 */
package com.aliyun.iot.aep.page.debug.helper;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

/**
 * 辅助功能: what a developer needs at hand while debugging - the app's version, the language the
 * program runs in, and the signed-in account.
 */
public class HelperActivity extends AppCompatActivity {

    public TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_helper);
        UINavigationBar bar = findViewById(R.id.debug_helper_top_bar);
        bar.setTitle(R.string.debug_helper);
        bar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        infoView = findViewById(R.id.debug_helper_info);
        infoView.setText(describe());
    }

    /**
     * Builds one "key: value" line per item, each ended by a newline.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // E.g. version name 2.0 with version code 20 shows as "2.0 (20)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // Any failure reading the package info shows the version as "?" instead of ending the
            // page.
            version = "?";
        }
        sb.append("package: ").append(getPackageName()).append('\n');
        sb.append("version: ").append(version).append('\n');
        sb.append("language: ").append(IoTSmart.getLanguage()).append('\n');
        boolean login = LoginBusiness.isLogin();
        sb.append("login: ").append(login).append('\n');
        // User info is asked for only when signed in; a null user just leaves out the userId line.
        UserInfo user = login ? LoginBusiness.getUserInfo() : null;
        if (user != null) {
            sb.append("userId: ").append(user.userId).append('\n');
        }
        return sb.toString();
    }
}

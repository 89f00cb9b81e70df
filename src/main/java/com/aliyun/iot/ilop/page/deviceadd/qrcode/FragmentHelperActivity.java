/*
 * Hosts one fragment at a time in a transparent activity with no open or close animation. onCreate
 * sets the window and status bar, records the container id, then reads FragmentType from the
 * intent. Type 0, also used when the extra is absent, finds an iotId in the extras or else in the
 * data URI query. It then shows AddFailFragment, built from the error code saved under that iotId.
 * addFragment replaces whatever is in the container and keeps a reference in mFragment.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ErrorCodeUtils;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.utils.StatusBarUtil;

public class FragmentHelperActivity extends BaseActivity {
    public final static String mFlag = "WIFI_CONNECT_FAIL";

    public Fragment mFragment;
    public int mFragmentContainer;
    public int mFragmentType;

    /**
     * 添加配网失败的Fragment
     *
     */
    public void AddFailFragment(String iotId) {
        // The error code is looked up in shared preferences with the iotId as key and converted to
        // a message. The title is "WIFI" followed by the localized dialog title.
        String ErrorCode = SpUtil.getString(this,iotId);
            String provisionErrorMessage = ErrorCodeUtils.errorCodeToMessage(ErrorCode,false);
            String errorTitle = "WIFI" + getString(R.string.deviceadd_wifi_setting_resutr_alert_dialog_title) ;

            addFragment(AddFailFragment.newInstance(iotId,errorTitle,ErrorCode,provisionErrorMessage));
    }

    /**
     * Needs mFragmentContainer set first, which onCreate does before any call.
     * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved. Any
     * Exception or Error is only printed.
     */
    public void addFragment(Fragment fragment) {
        try {
            mFragment = fragment;
            FragmentManager	manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(mFragmentContainer, fragment);
            transaction.commitAllowingStateLoss();
        }
        catch(Exception | Error e) {
            e.printStackTrace();
        }
    }
    @Override
    public void finish() {
        // Passing 0, 0 after finishing removes the exit transition, matching the one removed at
        // launch.
        super.finish();
        // 去除返回和关闭的渐变动画
        overridePendingTransition(0, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.ilop_component_transparent_device_add_acitivty);

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_custom_device_add_background));
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        // Must be set before the switch, because AddFailFragment goes through addFragment, which
        // uses this id.
        mFragmentContainer = R.id.fragment_context;

        // 去除启动时的渐变动画, 使用透明的统一样式背景
        overridePendingTransition(0, 0);
        // A missing extra yields 0, so the failure page is the default.
        mFragmentType = getIntent().getIntExtra("FragmentType", 0);
        switch (mFragmentType) {
            case 0:
                String iotId = "";
                if(getIntent() != null){
                    Bundle extras = getIntent().getExtras();
                    if(extras != null) {
                        iotId = extras.getString("iotId");
                    }
                    // extras.getString returns null when the key is absent, and isEmpty treats
                    // null as empty, so the URI query is tried next.
                    if(TextUtils.isEmpty(iotId)) {
                        Uri uri = getIntent().getData();
                        if(uri != null) {
                            iotId = uri.getQueryParameter("iotId");
                        }
                    }
                }
                AddFailFragment(iotId);
                break;
            default:
                break;
        }

        Display display = this.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
    }
}

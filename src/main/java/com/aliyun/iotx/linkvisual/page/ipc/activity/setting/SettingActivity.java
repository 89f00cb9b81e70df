/*
 * Hosts the settings screens for one device in a single activity and swaps fragments in its
 * content area. It reads the device id, product key and ownership flag from the arguments, builds
 * the main settings fragment and shows it first. That fragment calls back through the
 * SettingListener methods to open the graphic, alarm or storage sub-pages, each with a matching
 * title, or to launch the alarm time plan activity. Back from a sub-page returns to the main page.
 * While the screen is visible, it refetches device properties on resume and whenever a properties
 * message arrives on the channel.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.api.mqtt.ChannelManager;
import com.aliyun.iotx.linkvisual.page.ipc.AlarmSettingFragment;
import com.aliyun.iotx.linkvisual.page.ipc.BaseSettingFragment;
import com.aliyun.iotx.linkvisual.page.ipc.DevicePropertyManager;
import com.aliyun.iotx.linkvisual.page.ipc.IpcSettingFragment;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.SettingsBottomFragment;
import com.aliyun.iotx.linkvisual.page.ipc.StorageSettingFragment;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.aliyun.iotx.linkvisual.page.ipc.base.activities.BaseTitleFragmentActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.UniversalHeader;

public class SettingActivity extends BaseTitleFragmentActivity implements BaseSettingFragment.SettingListener {

    private String iotId;
    private String productKey;
    private Boolean isOwned;

    private SettingsBottomFragment settingFragment;
    private IpcSettingFragment graphicFragment;
    private StorageSettingFragment storageFragment;
    private AlarmSettingFragment alarmFragment;

    /**
     * Shortcut that launches the screen with isOwned set to false.
     */
    public static void start(Context context, String iotId, String productKey) {
        start(context, iotId, productKey, false);
    }

    public static void start(Context context, String iotId, String productKey,
                             boolean isOwned) {
        // A null context or an empty iotId makes the launch a silent no-op; the extras set below
        // use the same keys that checkArguments reads back.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(iotId)) {
            return;
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("iotId", iotId);
        intent.putExtra("productKey", productKey);
        intent.putExtra("isOwned", isOwned);
        context.startActivity(intent);
    }

    @Override
    public boolean checkArguments(Bundle arguments) {
        iotId = arguments.getString("iotId");
        productKey = arguments.getString("productKey");
        isOwned = arguments.getBoolean("isOwned");
        // An empty iotId rejects the arguments before any fragment is built.
        if (TextUtils.isEmpty(iotId)) {
            return false;
        }
        if (isOwned == null) {
            isOwned = true;
        }
        // Built here rather than in initViews because initViews, onBackPressed and the sub-page
        // methods all show or compare against this one instance.
        settingFragment = SettingsBottomFragment.newInstance(iotId, productKey, isOwned);
        return super.checkArguments(arguments);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(R.string.ipc_setting);
        showFragment(settingFragment);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        header.setLeftListener(new UniversalHeader.BackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
    }

    @Override
    public void openGraphicSettings() {
        // Created on first open and kept, so leaving and reopening the graphic page reuses the
        // same fragment; the alarm and storage pages follow the same pattern.
        if (graphicFragment == null) {
            graphicFragment = IpcSettingFragment.newInstance(iotId, productKey);
        }
        showFragment(graphicFragment);
        setTitle(R.string.ipc_setting_graphic);
    }

    @Override
    public void openAlarmSettings() {
        if (alarmFragment == null) {
            alarmFragment = AlarmSettingFragment.newInstance(iotId, productKey);
        }
        showFragment(alarmFragment);
        setTitle(R.string.ipc_setting_alarm);
    }

    @Override
    public void openAlarmPlan() {
        DetectTimeSpanPlanActivity.launch(this, iotId, false);
    }

    @Override
    public void openStorageSettings() {
        if (storageFragment == null) {
            storageFragment = StorageSettingFragment.newInstance(iotId, productKey);
        }
        showFragment(storageFragment);
        setTitle(R.string.ipc_setting_storage);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // Back first returns from any sub-page to the main settings page and restores its title;
        // only from the main page, or when no fragment is shown, does it fall through to the
        // default back handling.
        if (currentFragment != null && currentFragment != settingFragment) {
            // 如果当前被显示的不是settingsPage，则去显示settingsPage
            showFragment(settingFragment);
            setTitle(R.string.ipc_setting);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so the shown values are current when the screen comes back;
        // after that, the channel listener triggers further refetches.
        DevicePropertyManager.getInstance().fetchProperties(iotId);
        ChannelManager.getInstance().registerListener(mobileMsgListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChannelManager.getInstance().unRegisterListener(mobileMsgListener);
    }

    private ChannelManager.IMobileMsgListener mobileMsgListener = new ChannelManager.IMobileMsgListener() {
        @Override
        public void onCommand(String method, String message) {
            ALog.d(tag, "ChannelManager.IMobileMsgListener    topic:" + method + "     msg:" + message);
            // Any message on the properties topic triggers a full refetch for this device,
            // whatever device id the message carries; the message body is only logged.
            if (method.equals("/thing/properties")) {
                DevicePropertyManager.getInstance().fetchProperties(iotId);
            }
        }
    };
}

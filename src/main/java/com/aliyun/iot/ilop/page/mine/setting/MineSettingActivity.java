package com.aliyun.iot.ilop.page.mine.setting;

import android.Manifest;
import android.os.Bundle;
import android.provider.Settings;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.EnvConfigure;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.language.LanguageHelper;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.setting.adapter.MineLanguageAdapter;
import com.aliyun.iot.ilop.page.mine.setting.adapter.MineSettingPermissionAdapter;
import com.aliyun.iot.ilop.page.mine.setting.bean.LanguageModel;
import com.aliyun.iot.ilop.page.mine.setting.bean.MineSettingPermissionItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "me" tab's settings (page/me/settings): the app's languages, the chosen one checked (a tap
 * switches the app to it and opens the home again in it), and the permissions the app asks for,
 * each granted or not (a tap opens the system's settings for it).
 */
public class MineSettingActivity extends BaseActivity {

    public MineLanguageAdapter languageAdapter;
    public MineSettingPermissionAdapter permissionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_setting_activity);
        setAppBarColorWhite();
        UINavigationBar bar = findViewById(R.id.mine_setting_navigation_bar);
        bar.setTitle(R.string.message_page_right_text);
        bar.setNavigationBackAction(view -> finish());

        languageAdapter = new MineLanguageAdapter(this);
        languageAdapter.setData(languages());
        languageAdapter.setOnItemClickListener((model, position) -> chooseLanguage(model));
        RecyclerView languageList = findViewById(R.id.mine_setting_language_list);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.setAdapter(languageAdapter);

        List<MineSettingPermissionItem> permissions = new ArrayList<>();
        permissions.add(new MineSettingPermissionItem(getString(R.string.mine_setting_permission_location),
                getString(R.string.mine_setting_permission_location_use), Manifest.permission.ACCESS_FINE_LOCATION,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        permissions.add(new MineSettingPermissionItem(getString(R.string.mine_setting_permission_camera),
                getString(R.string.mine_setting_permission_camera_use), Manifest.permission.CAMERA,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        permissionAdapter = new MineSettingPermissionAdapter(this, permissions);
        RecyclerView permissionList = findViewById(R.id.mine_setting_permission_list);
        permissionList.setLayoutManager(new LinearLayoutManager(this));
        permissionList.setAdapter(permissionAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the system's settings: a permission may have been granted or taken away
        permissionAdapter.notifyDataSetChanged();
    }

    /**
     * The languages in the order the start's language set-up lists them; the one in force is
     * selected.
     */
    public List<LanguageModel> languages() {
        List<LanguageModel> list = new ArrayList<>();
        list.add(new LanguageModel(getString(R.string.mine_language_simplified_chinese), Locale.SIMPLIFIED_CHINESE));
        list.add(new LanguageModel(getString(R.string.mine_language_english), Locale.US));
        list.add(new LanguageModel(getString(R.string.mine_language_simplified_french), Locale.FRANCE));
        list.add(new LanguageModel(getString(R.string.mine_language_simplified_German), Locale.GERMANY));
        list.add(new LanguageModel(getString(R.string.mine_language_japanese), Locale.JAPAN));
        list.add(new LanguageModel(getString(R.string.mine_language_korean), Locale.KOREA));
        list.add(new LanguageModel(getString(R.string.mine_language_spain), new Locale("es", "ES")));
        list.add(new LanguageModel(getString(R.string.mine_language_russian), new Locale("ru", "RU")));
        String current = IoTSmart.getLanguage();
        for (LanguageModel model : list) {
            model.setSelected(LanguageUtils.MakeLanguageString(model.getLocale()).equalsIgnoreCase(current));
        }
        return list;
    }

    /**
     * Stores the choice as the language set by hand and applies it as the start does; the home
     * opens again (its route clears the pages below) in the new language.
     */
    public void chooseLanguage(LanguageModel model) {
        String language = LanguageUtils.MakeLanguageString(model.getLocale());
        AConfigure.getInstance().updateSpConfig(LanguageUtils.AUTO_LANGUAGE, language);
        EnvConfigure.putEnvArg(LanguageUtils.MINE_SP_KEY_LANGUAGE, language);
        LanguageHelper.setLanguageEnvConfig();
        languageAdapter.setData(languages());
        Router.getInstance().toUrl(getApplicationContext(), "https://com.aliyun.iot.ilop/page/home");
        finish();
    }
}

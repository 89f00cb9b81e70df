/*
 * Builds and starts a KareluClient for i18n auto-testing. It is given two report URLs and a
 * parameter map holding the package name, app version, a fixed language and the device model. Its
 * language-switch and jump handlers simply forward to the caller's I18NCallback. Any Exception
 * from building or init is printed, not thrown.
 */
package com.aliyun.iot.debugcanary;

import android.alibaba.karelu.KareluClient;
import android.alibaba.karelu.handler.JumpHandler;
import android.alibaba.karelu.handler.SwitchLanguageHandler;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class I18nTestWrap {

    /**
     * 获取App版本名称
     *
     * @return 版本名称
     */
    public static String getAppVersionName(Context context) {
        //获取包管理器
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // Reads versionName for this app's own package with flags 0. If the package is not found,
        // the exception is logged and an empty string is returned.
        PackageInfo info;
        try {
            //获取包的基本信息
            info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionName", e.getMessage());
        }
        return "";
    }

    public static void init(Context context, DebugTestHelper.I18NCallback callback) {
        // 上报url地址
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add("http://report-one.example/page_data/page_data_write");
        urlList.add("http://report-two.example/page_data/page_data_write");

        // 切换多语言回调
        SwitchLanguageHandler sl_handler = new SwitchLanguageHandler() {
            @Override
            public void onSwitchLanguage(String language) {
                // The callback is not null-checked. A null callback fails only when Karelu invokes
                // one of these handlers.
                callback.onSwitchLanguage(language);
            }
        };

        // 界面跳转回调
        JumpHandler j_handler = new JumpHandler() {
            @Override
            public void jumpByUrl(String url) {
                callback.onJumpByUrl(url);
            }
        };

        // 上报参数
        HashMap<String, String> commonParameterMap = new HashMap<>();
        commonParameterMap.put("app_id", context.getApplicationInfo().packageName);
        commonParameterMap.put("app_version", getAppVersionName(context));
        // The language is always reported as "zh", whatever the device locale is.
        commonParameterMap.put("language", "zh");
        commonParameterMap.put("phone_model", Build.MODEL);

        // The client is held only in this local variable; nothing here keeps it after init
        // returns.
        KareluClient kareluClient = null;
        try {
            kareluClient = new KareluClient.Builder()
                    // 上下文
                    .setContext(context)
                    .setUrlList(urlList)
                    // 设置上报数据参数
                    .setParameterMap(commonParameterMap)
                    // 设置切换语言触发的 handler
                    .setSwitchLanguageHandler(sl_handler)
                    // 设置界面跳转的 handler
                    .setJumpHandler(j_handler)
                    .build();
            kareluClient.init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

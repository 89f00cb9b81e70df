/*
 * Keeps the app language in step across the framework, the env config and the OA UI module.
 * initLanguage runs the framework setup, then writes the "language" env arg and applies it to
 * resources, then pushes the current locale to OA. handleLanguageChanged repeats the first two
 * steps but not the OA step. Each time a language is applied, switchLanguage also registers a
 * home-page URL handler.
 */
package com.aliyun.iot.ilop.language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.EnvConfigure;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.utils.LanguageUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class LanguageHelper {
    public static final String TAG = "LanguageUtils";

    public static void initLanguage() {
        LanguageManager.initAppLanguage();
        setLanguageEnvConfig();
        initOALanguage();
    }

    public static void handleLanguageChanged() {
        LanguageManager.handleLanguageChanged();
        setLanguageEnvConfig();
    }

    /**
     * Reads the locale from the app's current configuration. It then calls the static
     * OAUIInitHelper.setLanguage(Locale) by reflection, so this class compiles without that
     * module. If the class or method is missing, or the call throws, the exception is caught and
     * only printed.
     */
    public static void initOALanguage() {
        AApplication app = AApplication.getInstance();
        Resources res = app.getResources();
        Configuration c = res.getConfiguration();
        if (c == null) {
            return;
        }
        Locale loc = c.locale;
        try {
            Class<?> clazz = Class.forName("com.aliyun.iot.aep.oa.OAUIInitHelper");
            Method method = clazz.getMethod("setLanguage", Locale.class);
            method.invoke(null, loc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In auto mode the language string comes from the system locale. Otherwise it is copied from
     * the MINE_LANGUAGE env arg. Either way it is read back from the env config before it is
     * applied.
     */
    public static void setLanguageEnvConfig() {
        if (LanguageUtils.isAutoLanguage()) {
            EnvConfigure.putEnvArg("language", LanguageUtils.MakeLanguageString(LanguageUtils.GetSysLocale()));
        } else {
            String mineLanguage = EnvConfigure.getEnvArg("MINE_LANGUAGE");
            EnvConfigure.putEnvArg("language", mineLanguage);
        }
        switchLanguage(EnvConfigure.getEnvArg("language"));
    }

    /**
     * Applies the language to the app resources, then routes the home page URL through a handler.
     */
    public static void switchLanguage(String language) {
        LanguageUtils.switchLanguage(AApplication.getInstance().getResources(), language);
        Router.getInstance().registerModuleUrlHandler("https://com.aliyun.iot.ilop/page/home", new IUrlHandler() {
            @Override
            public void onUrlHandle(Context context, String url, Bundle bundle, boolean b, int i) {
                Intent it = new Intent();
                // NEW_TASK with CLEAR_TASK starts the navigation activity on a fresh task, so
                // screens built under the old language leave the back stack. NEW_TASK is also
                // needed when the given context is not an Activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.setAction("com.aliyun.iot.aep.action.navigation");
                it.setData(Uri.parse(url));
                // A null bundle is skipped, so the intent then carries only the URL as its data.
                if (bundle != null) {
                    it.putExtras(bundle);
                }
                context.startActivity(it);
            }
        });
    }

}

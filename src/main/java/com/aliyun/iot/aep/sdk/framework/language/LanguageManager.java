package com.aliyun.iot.aep.sdk.framework.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.Locale;

/**
 * Puts the app's chosen language (IoTSmart's, as "zh-CN") on resources and contexts, and keeps
 * the system's locale for the "follow the system" choice.
 */
public class LanguageManager {

    private static Locale systemLocale;

    public static Locale GetSysLocale() {
        if (systemLocale != null) {
            return systemLocale;
        }
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /**
     * Remembers the system locale before the app puts its own on the resources.
     */
    public static void initAppLanguage() {
        systemLocale = Resources.getSystem().getConfiguration().getLocales().isEmpty()
                ? Locale.getDefault() : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * After a configuration change: the system's locale may be new, the app's resources get the
     * chosen language back.
     */
    public static void handleLanguageChanged() {
        initAppLanguage();
        if (AApplication.getInstance() != null) {
            updateApplicationLanguage(AApplication.getInstance().getResources());
        }
    }

    public static Locale getAppLocale() {
        String code = IoTSmart.getLanguage();
        if (TextUtils.isEmpty(code)) {
            return GetSysLocale();
        }
        String[] parts = code.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static void updateApplicationLanguage(Resources resources) {
        if (resources == null) {
            return;
        }
        Locale locale = getAppLocale();
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(configuration.getLocales().isEmpty() ? null : configuration.getLocales().get(0))) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources speak the chosen language.
     */
    public static Context replaceLanguage(Context context) {
        if (context == null) {
            return null;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getAppLocale());
        return context.createConfigurationContext(configuration);
    }
}

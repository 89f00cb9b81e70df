/*
 * Reads and applies the app language: it decides whether to follow the system locale, parses codes
 * such as zh-CN into a Locale, and pushes a chosen code into both IoTSmart and a Resources
 * configuration.
 */
package com.aliyun.iot.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.ilop.ILog;

import java.util.Locale;

public class LanguageUtils {

    public static final String TAG = "LanguageUtils";

    public static final String AUTO_LANGUAGE = "AUTO_LANGUAGE";
    public static final String MINE_SP_KEY_LANGUAGE = "MINE_LANGUAGE";

    /**
     * 返回true，自动跟随系统语言切换
     */
    public static boolean isAutoLanguage() {
        // An empty or missing AUTO_LANGUAGE setting means follow the system, and any stored value
        // means the user picked a language.
        String language = AConfigure.getInstance().getSpConfig(AUTO_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            return true;
        } else {
            // 使用用户手动设置的语言
            return false;
        }
    }

    public static String[] LoadLanguageInfo(String strAreaCode) {
        // Example: "zh-CN" splits into zh and CN; "zh_CN" yields one part on '-', so it is split
        // again on '_'; "en" stays one element.
        String[] languageInfo = strAreaCode.split("-");
        if(languageInfo.length == 1){
            languageInfo = strAreaCode.split("_");
        }
        return languageInfo;
    }

    public static String MakeLanguageString(Locale locale) {
        // Reverses LoadLanguageInfo: Locale zh_CN gives "zh-CN", and a locale without a country
        // gives "zh-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static Locale GetSysLocale(){
        return LanguageManager.GetSysLocale();
    }

    /**
     * 切换应用语言
     * @param res 调用方资源对象
     * @param langCode 语言编码，形如：ZH-CN
     */
    public static void switchLanguage(Resources res, String langCode) {
        try {
            // IoTSmart is updated before parsing, so it keeps the new code even if the resource
            // update below fails.
            IoTSmart.setLanguage(langCode);
            String array[] = LoadLanguageInfo(langCode);
            // A code without a region yields one element, so only the language part is used.
            Locale locale = array.length > 1 ? new Locale(array[0], array[1]) : new Locale(array[0]);

            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            Configuration meetingConfig = res.getConfiguration();
            // Below API 17 the locale is not set, so the configuration is reapplied unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                meetingConfig.setLocale(locale);
            }
            res.updateConfiguration(meetingConfig, displayMetrics);
        } catch (Exception e) {
            // Any failure is only logged, and the caller gets no signal.
            ILog.e(TAG, "set language error");
        }
    }

    /**
     * 返回true，当前是中文语言
     */
    public static boolean isChineseLanguage() {
        String iotSmartLangCode = IoTSmart.getLanguage();
        // Only zh-CN matches, in any letter case, so zh-TW or plain zh return false.
        if ("zh-CN".equalsIgnoreCase(iotSmartLangCode)) {
            // iotsmart语言策略是zh-CN，表达的是中文语言
            return true;
        }
        return false;
    }
}

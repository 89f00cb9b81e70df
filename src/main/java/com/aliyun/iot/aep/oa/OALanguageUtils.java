/*
 * Maps the language code in OAUIInitHelper.LANGUAGE to a Locale and passes it to OALanguageHelper,
 * and wraps a base context through LanguageManager.
 */
package com.aliyun.iot.aep.oa;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;

import java.util.Locale;

public class OALanguageUtils {

    /**
     * Callers must use the returned context, since the language replacement is applied to what
     * LanguageManager.replaceLanguage returns.
     */
    public static Context attachBaseContext(Context context) {
        return LanguageManager.replaceLanguage(context);
    }

    public static void setLanguage() {
        // Matching ignores case, and the literal is the receiver, so a null LANGUAGE matches
        // nothing; an unlisted code also leaves the language code unchanged. For example, "EN"
        // selects Locale.US.
        if ("zh".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.SIMPLIFIED_CHINESE);
        } else if ("en".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.US);
        } else if ("fr".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.FRANCE);
        } else if ("de".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.GERMANY);
        } else if ("ja".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.JAPAN);
        } else if ("ko".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(Locale.KOREA);
        } else if ("es".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            // Spanish, Russian and Hindi are built with explicit country codes because Locale has
            // no constants for them.
            OALanguageHelper.setLanguageCode(new Locale("es","ES"));
        } else if ("ru".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(new Locale("ru","RU"));
        } else if ("it".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            // Italian uses the language-only Locale.ITALIAN, which carries no country.
            OALanguageHelper.setLanguageCode(Locale.ITALIAN);
        }else if ("hi".equalsIgnoreCase(OAUIInitHelper.LANGUAGE)) {
            OALanguageHelper.setLanguageCode(new Locale("hi","IN"));
        }
    }

}

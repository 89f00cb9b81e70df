package com.aliyun.iot.aep.oa;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;

import java.util.Locale;

/**
 * Sets the account pages up (SDKHelper.initOAUI calls initConfig): the language they speak, and the app's own
 * pages for the steps of registering and resetting a password, where those pages are in the app.
 */
public class OAUIInitHelper {

    /** The two-letter language of the account pages; OALanguageUtils.setLanguage applies it. */
    public static String LANGUAGE;

    public static void initConfig(OALoginAdapter adapter, boolean debug) {
        if (LANGUAGE == null) {
            LANGUAGE = Locale.getDefault().getLanguage();
        }
        OALanguageUtils.setLanguage();
        Class<?> registerFill = page("com.aliyun.iot.aep.oa.page.OARegisterFillPasswordActivity");
        if (registerFill != null) {
            OpenAccountUIConfigs.MobileRegisterFlow.registerFillPasswordActivityClazz = registerFill;
        }
        Class<?> resetFill = page("com.aliyun.iot.aep.oa.page.OAResetPasswordFillPasswordActivity");
        if (resetFill != null) {
            OpenAccountUIConfigs.MobileResetPasswordLoginFlow.resetPasswordPasswordActivityClazz = resetFill;
            OpenAccountUIConfigs.EmailResetPasswordLoginFlow.resetPasswordFillActivityClazz = resetFill;
        }
        Class<?> resetMail = page("com.aliyun.iot.aep.oa.page.OAResetMailPasswordActivity");
        if (resetMail != null) {
            OpenAccountUIConfigs.UnifyLoginFlow.resetPasswordActivityClass = resetMail;
        }
    }

    /** The language of the account pages (LanguageHelper.initOALanguage hands on the app's locale). */
    public static void setLanguage(Locale locale) {
        LANGUAGE = locale.getLanguage();
        OALanguageUtils.setLanguage();
    }

    /** The app's page of that name, or null where the app has none. */
    private static Class<?> page(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui;

import com.alibaba.sdk.android.openaccount.ui.ui.EmailResetPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.RegisterFillPasswordActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.ResetPasswordFillPasswordActivity;

/** Which page each step of the account flows opens; the app puts its own pages in (OAUIInitHelper). */
public class OpenAccountUIConfigs {

    public static boolean statusBarDarkMode = true;

    public static class MobileRegisterFlow {
        public static Class<?> registerFillPasswordActivityClazz = RegisterFillPasswordActivity.class;
    }

    public static class MobileResetPasswordLoginFlow {
        public static Class<?> resetPasswordPasswordActivityClazz = ResetPasswordFillPasswordActivity.class;
        public static Class<?> mobileCountrySelectorActvityClazz;
        public static boolean supportResetPasswordWithNick = false;
    }

    public static class EmailResetPasswordLoginFlow {
        public static Class<?> resetPasswordFillActivityClazz = ResetPasswordFillPasswordActivity.class;
    }

    public static class UnifyLoginFlow {
        public static Class<?> resetPasswordActivityClass = EmailResetPasswordActivity.class;
    }
}

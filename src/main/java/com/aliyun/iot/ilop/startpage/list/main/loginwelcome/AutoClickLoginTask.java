/*
 * Runnable that, when run, simulates a tap on the welcome screen's login button, but only while no
 * user is logged in at that moment.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class AutoClickLoginTask implements Runnable {

    public final LoginWelcomeActivity loginWelcomeActivity;

    public AutoClickLoginTask(LoginWelcomeActivity activity) {
        this.loginWelcomeActivity = activity;
    }

    @Override
    public void run() {
        if (!LoginBusiness.isLogin()) {
            loginWelcomeActivity.btnLoginStart.performClick();
        }
    }
}

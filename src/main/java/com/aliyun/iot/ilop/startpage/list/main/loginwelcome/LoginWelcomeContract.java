/*
 * Pairs the welcome screen's view and presenter roles as nested interfaces.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

public interface LoginWelcomeContract {

    interface LoginWelcomeView {

    }
    
    interface LoginWelcomePresenter {


    }

}

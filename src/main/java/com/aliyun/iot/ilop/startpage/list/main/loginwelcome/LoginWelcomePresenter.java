/*
 * Presenter holding the view passed to its constructor and a LoginWelcomeModelImpl it creates
 * itself; the activity builds one in initEvent and keeps it.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

public class LoginWelcomePresenter implements LoginWelcomeContract.LoginWelcomePresenter {
    public LoginWelcomeContract.LoginWelcomeView loginWelcomeView;
    public LoginWelcomeModel loginWelcomeModel;
    public final String TAG = LoginWelcomePresenter.class.getSimpleName();

    public LoginWelcomePresenter(LoginWelcomeContract.LoginWelcomeView loginWelcomeView) {
        loginWelcomeModel = new LoginWelcomeModelImpl();
        this.loginWelcomeView = loginWelcomeView;
    }

}

// Stand-in for the i18n test tool's handler that it calls to switch the app's language.
package android.alibaba.karelu.handler;

public interface SwitchLanguageHandler {

    void onSwitchLanguage(String language);
}

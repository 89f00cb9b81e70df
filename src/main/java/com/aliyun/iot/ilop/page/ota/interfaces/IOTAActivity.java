package com.aliyun.iot.ilop.page.ota.interfaces;

/**
 * The firmware update page, as its handler drives it. States: 0 ready, 1/5/7 updating, 2 no answer, 3 failed,
 * 4 done, 6 Bluetooth lost.
 */
public interface IOTAActivity {
    void setTitle();

    void showLoading();

    void showLoaded();

    void showLoadError(String error);

    void isLoading();

    void showCurrentVersion(String version);

    void showTips(String latestVersion);

    void showUpgradeStatus(int state);

    void setUpDataButnShow(boolean show);

    void showUpgradeFailureDialog();

    void showBlueTurnOff();

    void hideBlueTurnOff();
}

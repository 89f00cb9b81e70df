package com.aliyun.iot.ilop.page.ota.interfaces;

/**
 * The page after a successful offline update, and its presenter that reads the product to connect it again.
 */
public interface IOTUpdateSuccessContract {
    interface view {
        void showLoading();

        void hideLoading();

        void startConnectNetWork();
    }

    interface present {
        void getProductInfo(String pk, String dn);
    }
}

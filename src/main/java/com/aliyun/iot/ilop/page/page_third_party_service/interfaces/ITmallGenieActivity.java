/*
 * The callbacks TmallGenieHandler makes on the authorisation page, paired as success and failure
 * for each request, plus loading-state calls.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.interfaces;

import com.aliyun.iot.ilop.page.page_third_party_service.bean.AlexaApptoappConfigGetDTO;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.BindTaoBaoAccountBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.GetThirdpartyBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.TripartitePlatformListBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.UnBindBean;

/**
 * The voice-assistant service authorisation page: what its handler tells it about the linked account,
 * the devices the service may control and the app-to-app link.
 */
public interface ITmallGenieActivity {

    void showLoading();

    void showLoaded();

    void showLoadError();

    /**
     * The bean may be null or hold no devices; the page shows the empty notice for both.
     */
    void showList(TripartitePlatformListBean list);

    void showEmptyList();

    void bindAccountSuccess(BindTaoBaoAccountBean bean);

    void bindAccountFail();

    void queryTAOBAOAccountSuccess(GetThirdpartyBean bean);

    void queryTAOBAOAccountFail();

    void unBindAccountSuccess(UnBindBean bean);

    void unBindAccountFail();

    void onAlexaApptoappConfigGetSuccess(AlexaApptoappConfigGetDTO config);

    /**
     * The message may be null; the page then shows a generic load error.
     */
    void onAlexaApptoappConfigGetFaIL(String errorMessage);

    void onAlexaApptoappLaunchGetSuccess();

    void onAlexaApptoappLaunchGetFaIL(String errorMessage);
}

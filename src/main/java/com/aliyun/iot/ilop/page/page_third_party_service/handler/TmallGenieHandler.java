/*
 * Runs network requests for the linked-account screen and routes their results back to the screen
 * on the main thread. Each public request method forwards to the business object, then tells the
 * screen to show loading. Results arrive as messages whose what code picks the screen callback,
 * and each handled code first hides loading. destroy drops queued results and both references, so
 * later requests and messages do nothing.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.AlexaApptoappConfigGetDTO;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.BindTaoBaoAccountBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.GetThirdpartyBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.TripartitePlatformListBean;
import com.aliyun.iot.ilop.page.page_third_party_service.bean.UnBindBean;
import com.aliyun.iot.ilop.page.page_third_party_service.business.TmallGenieBusiness;
import com.aliyun.iot.ilop.page.page_third_party_service.interfaces.ITmallGenieActivity;
import com.aliyun.iot.ut.UTUserTrack;

public class TmallGenieHandler extends Handler {

    public String TAG = "TmallGenieHandler";

    public TmallGenieBusiness mBusiness;

    public ITmallGenieActivity mIActivity;

    public TmallGenieHandler(ITmallGenieActivity iActivity) {
        // Bound to the main looper, so every callback below runs on the UI thread whichever thread
        // builds this handler.
        super(Looper.getMainLooper());
        mIActivity = iActivity;
        // The business object is given this handler and belongs to it alone, so destroy releasing
        // it stops all further request forwarding.
        mBusiness = new TmallGenieBusiness(this);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // After destroy nulls the screen, a message already being dispatched is dropped here
        // instead of touching a finished screen.
        if (mIActivity == null)
            return;
        if (msg.what == 139265) {//设备列表，失败状态
            mIActivity.showLoaded();
            mIActivity.showLoadError();
        } else if (msg.what == 77825) {//绑定账号，成功
            mIActivity.showLoaded();
            BindTaoBaoAccountBean bindTaoBaoAccountBean = (BindTaoBaoAccountBean) msg.obj;
            if (bindTaoBaoAccountBean != null) {
                // A non-null bean with null ids counts as a failed bind. A null bean only hides
                // loading, with no callback and no tracking event.
                if (bindTaoBaoAccountBean.getLinkIdentityIds() != null) {
                    mIActivity.bindAccountSuccess(bindTaoBaoAccountBean);
                    UTUserTrack.record("a2a_bind_account_result", "title", "TMALL Genie", "result", "succ");
                } else {
                    mIActivity.bindAccountFail();
                    UTUserTrack.record("a2a_bind_account_result", "title", "TMALL Genie", "result", "fail");
                }
            }
        } else if (msg.what == 143361) {//绑定账号，失败
            mIActivity.showLoaded();
            mIActivity.showLoadError();
            UTUserTrack.record("a2a_bind_account_result", "title", "TMALL Genie", "result", "fail");
        } else if (msg.what == 81921) {//绑定状态查询，成功，获得绑定的账号
            mIActivity.showLoaded();
            GetThirdpartyBean getThirdpartyBean = (GetThirdpartyBean) msg.obj;
            // Both a null bean and a bean with a null id take the query-fail path, so the screen
            // sees an empty binding as a failed query.
            if ((getThirdpartyBean != null) && (getThirdpartyBean.getLinkIndentityId() != null)) {
                mIActivity.queryTAOBAOAccountSuccess(getThirdpartyBean);
            } else {//绑定账号为空
                mIActivity.queryTAOBAOAccountFail();
            }
        } else if (msg.what == 147457) {//绑定状态查询，失败
            mIActivity.showLoaded();
            mIActivity.showLoadError();
        } else if (msg.what == 86017) {//解绑账号，成功，解绑反馈
            mIActivity.showLoaded();
            UnBindBean unBindBean = (UnBindBean) msg.obj;
            // The bean is passed on without a null check, so the screen callback must accept null.
            mIActivity.unBindAccountSuccess(unBindBean);
        } else if (msg.what == 151553) {//解除绑定账号，失败
            mIActivity.showLoaded();
            mIActivity.showLoadError();
            mIActivity.unBindAccountFail();
        } else if (msg.what == 90113) {//获取Alexa配置，成功
            mIActivity.showLoaded();
            AlexaApptoappConfigGetDTO alexaApptoappConfigGetDTO = (AlexaApptoappConfigGetDTO) msg.obj;
            mIActivity.onAlexaApptoappConfigGetSuccess(alexaApptoappConfigGetDTO);
            UTUserTrack.record("a2a_get_alexa_config_result", "title", "Amazon alexa", "result", "succ");
        } else if (msg.what == 155649) {//获取Alexa配置，失败
            mIActivity.showLoaded();
            // The payload here is cast to String, so a message carrying any other object type
            // would throw ClassCastException.
            String errorMsg = (String) msg.obj;
            mIActivity.onAlexaApptoappConfigGetFaIL(errorMsg);
            UTUserTrack.record("a2a_get_alexa_config_result", "title", "Amazon alexa", "result", "fail");
        } else if (msg.what == 94209) {//Alexa跳转，成功
            mIActivity.showLoaded();
            mIActivity.onAlexaApptoappLaunchGetSuccess();
        } else if (msg.what == 159745) {//Alexa跳转，失败
            mIActivity.showLoaded();
            String errorMsg = (String) msg.obj;
            mIActivity.onAlexaApptoappLaunchGetFaIL(errorMsg);

        } else if (msg.what == 2) {//加载失败
            mIActivity.showLoaded();
            mIActivity.showLoadError();
        } else if (msg.what == 73729) {//设备列表，成功
            // Only this branch catches exceptions. If the cast or showList throws, the screen gets
            // an empty list and the error is logged. Loading has already been hidden, because
            // showLoaded runs before the cast.
            try {
                mIActivity.showLoaded();
                TripartitePlatformListBean thirdPartyBeans = (TripartitePlatformListBean) msg.obj;
                mIActivity.showList(thirdPartyBeans);
            } catch (Exception e) {
                mIActivity.showEmptyList();
                ILog.e(TAG, "handler control activity showList error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void bindAccount(String token) {
        // Returns quietly after destroy. The screen is checked separately because both fields are
        // public and may be cleared on their own.
        if (mBusiness == null)
            return;
        mBusiness.bindAccount(token);
        if (mIActivity != null)
            mIActivity.showLoading();
    }

    public void queryAccount(String token) {
        if (mBusiness == null)
            return;
        mBusiness.queryAccount(token);
        if (mIActivity != null)
            mIActivity.showLoading();
    }

    /**
     * currentIndex and pageSize go to the business call unchanged, so paging rules are set there
     * and not here.
     */
    public void requestDeviceList(String token, int currentIndex, int pageSize) {
        if (mBusiness == null)
            return;
        mBusiness.getSupportedDevices(token, currentIndex, pageSize);
        if (mIActivity != null)
            mIActivity.showLoading();
    }

    public void unBindAccount(String iotId, String linkIdentityIds) {
        if (mBusiness == null)
            return;
        mBusiness.unBindAccount(iotId, linkIdentityIds);
        if (mIActivity != null)
            mIActivity.showLoading();
    }

    public void queryAlexaApptoappConfigGet() {
        if (mBusiness == null)
            return;
        mBusiness.queryAlexaApptoappConfigGet();
        if (mIActivity != null)
            mIActivity.showLoading();
    }

    /**
     * The three Alexa launch arguments are forwarded as is. The result comes back under the launch
     * success or failure codes.
     */
    public void queryAlexaApptoappLaunchGet(String configKey, String apptoAppUniqueId, String appBackMode) {
        if (mBusiness == null)
            return;
        mBusiness.queryAlexaApptoappLaunchGet(configKey, apptoAppUniqueId, appBackMode);
        if (mIActivity != null)
            mIActivity.showLoading();
    }


    /**
     * Removes each of the 13 codes that handleMessage handles. A new code added there must also be
     * removed here, or a queued result could reach the screen after teardown.
     */
    public void destroy() {
        removeMessages(73729);
        removeMessages(139265);
        removeMessages(77825);
        removeMessages(143361);
        removeMessages(81921);
        removeMessages(147457);
        removeMessages(86017);
        removeMessages(151553);
        removeMessages(90113);
        removeMessages(155649);
        removeMessages(94209);
        removeMessages(159745);
        removeMessages(2);


        // Once both fields are null, request methods return early and any message still dispatched
        // is ignored by the null check in handleMessage.
        mBusiness = null;
        mIActivity = null;
    }
}

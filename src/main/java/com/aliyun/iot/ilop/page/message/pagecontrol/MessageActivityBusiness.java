/*
 * Drives the message-center activity: it builds a fragment manager on the view's container,
 * switches among the device, share and notice fragments, and sends unread-count and clear requests
 * through mAPIClientBusiness. Responses arrive in onRequestSucessed or onRequestFailure, are told
 * apart by request path, and are passed on as messages carrying MessageActivityHandler codes so
 * that the handler updates the view. mCurrentPageType, set only by the pageForward overloads,
 * decides which request clearCurrentPageMessage sends, so a page must have been forwarded to
 * first.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.MessageActivity;
import com.aliyun.iot.ilop.page.message.MessageDeviceFrament;
import com.aliyun.iot.ilop.page.message.MessageNotifyFrament;
import com.aliyun.iot.ilop.page.message.MessageShareFrament;
import com.aliyun.iot.ilop.page.message.apibusines.APIClientBusiness;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.base.BaseControlBusiness;
import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragment;
import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragmentManager;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.IndicatorTabAdapter;

import java.util.HashMap;
import java.util.Map;

public class MessageActivityBusiness extends BaseControlBusiness<IMessageActivityOpe> {

    public static final String TAG = "MessageActivityBusiness";

    /**
     * Created in the constructor and reused for every page switch, resume and refresh.
     */
    public AFragmentManager mAFragmentManager;

    public IndicatorTabAdapter mIndicatorTabAdapter;

    /**
     * True until onResume has opened the first page; onResume flips it each time it forwards to a
     * page instead of resuming one.
     */
    public boolean isFirst = true;

    /**
     * 当前页面类型
     * 1->设备提醒页面
     * 2->分享页面
     * 3->系统通知
     */
    public int mCurrentPageType  = 0;


    /**
     * The view must already return its activity and container layout id here, because the fragment
     * manager is built during construction.
     */
    public MessageActivityBusiness(IMessageActivityOpe iViewOp) {
        super(iViewOp);
        initFragmentManager(iViewOp.getActivity(), iViewOp.getContainerLayoutId());
    }

    @Override
    public AHandler initUIHandler(IMessageActivityOpe iViewOp) {
        return new MessageActivityHandler(iViewOp);
    }

    /**
     * A count failure forwards the error text, and a failure of either clear request reports the
     * shared delete code with no payload; failures on any other path are dropped.
     */
    @Override
    public void onRequestFailure(IoTRequest request, String Error) {
        String path = request.getPath();
        switch (path) {
            case "/message/center/record/messagetype/count":{
                ILog.d(TAG, Error);
                sendRequestErrorMessage(MessageActivityHandler.api_code_request_message_count, Error);
            }break;
            case "/message/center/record/delete":
            case "/uc/clearShareNoticeList":{
                sendRequestErrorMessage(MessageActivityHandler.api_code_delete_message, null);
            }break;
        }
    }

    /**
     * Both unread-count requests use one path, so the type stored in the request's requestDTO
     * tells them apart; a NOTICE reply gets device set to -1, which makes the handler update the
     * share and announcement badges instead of the device badge.
     */
    @Override
    public void onRequestSucessed(IoTRequest request, String sucessResult) {
        ILog.d(TAG, sucessResult);
        String path = request.getPath();
        switch (path) {
            case "/message/center/record/messagetype/count":{
                MessageCountData data = handData(sucessResult);
                Map<String, Object> params = request.getParams();
                // This cast relies on requestMessageTabState having put a map under "requestDTO"
                // in the params.
                Map<String, Object> requestDTO = (Map<String, Object>) params.get("requestDTO");
                String messageType = requestDTO.get("type").toString();
                if (messageType.equalsIgnoreCase("NOTICE")) {
                    // 表明是系统消息
                    data.device = -1;
                }
                sendRequestSucessedMessage(MessageActivityHandler.api_code_request_message_count, data);
            }break;
            case "/message/center/record/delete":
            case "/uc/clearShareNoticeList":{
                sendRequestSucessedMessage(MessageActivityHandler.api_code_delete_message, null);
            }break;
        }
    }

    /**
     * Returns null for a null or empty body, otherwise the fastjson-parsed counts.
     */
    private MessageCountData handData(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        MessageCountData data = JSON.parseObject(result, MessageCountData.class);
        return data;
    }

    public void onResume(int currentIndex) {
        // On the first call, or when no page is current, the tab index picks the page: 0 is
        // device, 1 is share and 2 is notice; an index outside 0..2 forwards nothing but still
        // flips isFirst. Later calls with a current page only tell that page to resume.
        if (!isFirst && mAFragmentManager != null && mAFragmentManager.getCurrentPage() != null) {
            mAFragmentManager.getCurrentPage().onFragmentResume();
        }else {
            switch (currentIndex) {
                case 0:{
                    pageForward(MessageDeviceFrament.class);
                }break;
                case 1:{
                    pageForward(MessageShareFrament.class);
                }break;
                case 2:{
                    pageForward(MessageNotifyFrament.class);
                }break;
            }
            isFirst = !isFirst;
        }
    }

    /**
     * Shows loading, then asks for unread counts (isRead 0) twice, NOTICE first and MESSAGE
     * second. Each reply reaches onRequestSucessed on its own, and each one makes the handler hide
     * loading and refresh the indicator.
     */
    public void requestMessageTabState() {
        // 表明正在进行请求
        sendRequestStartMessage();
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("isRead", 0);
        requestDTO.put("type", "NOTICE");
        params.put("requestDTO",requestDTO);
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/messagetype/count", params);
            mAPIClientBusiness.sendRequest(request);

            Map<String, Object> params2 = new HashMap<>();
            Map<String, Object> requestDTO2 = new HashMap<>();
            requestDTO2.put("isRead", 0);
            requestDTO2.put("type", "MESSAGE");
            params2.put("requestDTO",requestDTO2);

            IoTRequest request2 = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/messagetype/count", params2);
            mAPIClientBusiness.sendRequest(request2);
        }

    }

    /**
     * Forwards without a bundle and records the page type (device 1, share 2, notice 3); any other
     * fragment class leaves mCurrentPageType unchanged. Relies on the constructor having set
     * mAFragmentManager.
     */
    public void pageForward(Class<? extends AFragment> targetPage) {
        mAFragmentManager.forward(targetPage, null, true);

        if (targetPage == MessageDeviceFrament.class) {
            mCurrentPageType = 1;
        } else if (targetPage == MessageShareFrament.class){
            mCurrentPageType = 2;
        } else if (targetPage == MessageNotifyFrament.class) {
            mCurrentPageType = 3;
        }
    }

    /**
     * Same type tracking as the overload above, with a bundle handed to the target fragment; the
     * type is recorded even when the manager is null.
     */
    public void pageForward(Class<? extends AFragment> targetPage, Bundle bundle) {
        if (mAFragmentManager != null) {
            mAFragmentManager.forward(targetPage, bundle, true);
        }

        if (targetPage == MessageDeviceFrament.class) {
            mCurrentPageType = 1;
        } else if (targetPage == MessageShareFrament.class){
            mCurrentPageType = 2;
        } else if (targetPage == MessageNotifyFrament.class) {
            mCurrentPageType = 3;
        }
    }

    /**
     * 重新刷新当前Fragment
     */
    public void refreshCurrentFragment() {
        // Does nothing until a page has been forwarded to.
        if (mAFragmentManager != null && mAFragmentManager.getCurrentPage() != null) {
            mAFragmentManager.getCurrentPage().onFragmentRefresh();
        }
    }

    private void initFragmentManager(MessageActivity activity, int layout_id) {
        mAFragmentManager = new AFragmentManager(activity, layout_id);
        mAFragmentManager.setNeedFragmentAnimator(false);
    }

    public IndicatorTabAdapter getIndicatorTabAdapter() {

        if (mIndicatorTabAdapter == null) {
            mIndicatorTabAdapter = new IndicatorTabAdapter();
        }
        return mIndicatorTabAdapter;
    }

    @Override
    public void onDestory() {
        super.onDestory();

    }

    /**
     * 清理当前Tab页的数据
     */
    public void clearCurrentPageMessage() {
        // Loading is shown first. Type 1 clears device messages, 2 clears share notices and 3
        // clears announcements, while the initial type 0 sends no request. Both clear paths report
        // back with the same delete code, so a success always ends in
        // onClearCurrentPageMessageSucess.
        sendRequestStartMessage();
        switch (mCurrentPageType) {
            case 1:{
                // 设备消息
                clearNormalMessage("device");
            }break;
            case 2:{
                // 分享消息
                clearShareMessage();
            }
            break;
            case 3:{
                // 系统消息
                clearNormalMessage("announcement");
            }
        }
    }

    /**
     * 清理普通消息
     * @param messageType 消息类型
     */
    public void clearNormalMessage(String messageType) {
        // type defaults to NOTICE and is switched to MESSAGE only for "device". For example,
        // "announcement" is sent as type NOTICE, messageType announcement and minId 0, all wrapped
        // under requestDTO.
        Map<String, Object> params = new HashMap<>();
        params.put("type","NOTICE");
        params.put("minId", 0);
        params.put("messageType", messageType);
        if (messageType.equals("device")) {
            params.put("type", "MESSAGE");
        }
        Map<String, Object> request_params = new HashMap<>();
        request_params.put("requestDTO", params);
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/delete", request_params);
            mAPIClientBusiness.sendRequest(request);
        }
    }

    /**
     * 清理分享消息
     */
    public void clearShareMessage() {
        // Uses API version 1.0.2 and no params, unlike the 1.0.1 message-center calls.
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest("1.0.2", "/uc/clearShareNoticeList", null);
            mAPIClientBusiness.sendRequest(request);
        }
    }
}

/*
 * Turns the codes sent by MessageActivityBusiness into view calls: the start of a request shows
 * the loading view, and every success or failure hides it first. An unread-count reply updates the
 * app badge and the tab indicator. A clear reply either confirms to the view or shows a failure
 * toast. Custom messages are ignored.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.os.Message;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;
import com.aliyun.iot.ilop.page.message.utils.MToast;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.aliyun.iot.utils.BadgeManager;

public class MessageActivityHandler extends AHandler<IMessageActivityOpe> {

    /**
     * Must match the code MessageActivityBusiness uses for both unread-count requests.
     */
    public static final int api_code_request_message_count = 4097;

    /**
     * Shared by the message-center delete request and the share-notice clear request.
     */
    public static final int api_code_delete_message = 4098;

    public MessageActivityHandler(IMessageActivityOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    public void handlePreStartRequest() {
        getIViewOpe().showLoadingView("");
    }

    @Override
    public void handleRequestSucess(int api_code, Message msg) {
        getIViewOpe().hideLoading();
        switch (api_code) {
            case api_code_request_message_count:{
                if (msg.obj != null && msg.obj instanceof MessageCountData) {
                    MessageCountData data = (MessageCountData) msg.obj;
                    // device is -1 only for NOTICE replies, as set by the business. For example, a
                    // NOTICE reply with share 2 and announcement 3 calls setUnreadNum(-1, 2, 3),
                    // while a MESSAGE reply with device 4 calls setUnreadNum(4, -1, -1).
                    if (data.device > -1) {
                        // 设备消息状态改变
                        BadgeManager.getBadgeManager().setUnreadNum(data.device, -1, -1);
                    }else {
                        // 分享消息和系统消息状态改变
                        BadgeManager.getBadgeManager().setUnreadNum(-1, data.share, data.announcement);
                    }
                    getIViewOpe().refreshIndicator(data);
                }
            }break;
            case api_code_delete_message:{
                // 清除成功
                getIViewOpe().onClearCurrentPageMessageSucess();

            }break;
        }
    }

    @Override
    public void handleRequestFail(int api_code, Message msg) {
        getIViewOpe().hideLoading();
        switch (api_code) {
            case api_code_request_message_count:{
                // The indicator is refreshed only when the failure message carries parsed counts.
                if (msg.obj != null && msg.obj instanceof MessageCountData) {
                    MessageCountData data = (MessageCountData) msg.obj;
                    getIViewOpe().refreshIndicator(data);
                }
                getIViewOpe().hideLoading();

            }break;
            case api_code_delete_message:{
                MToast.showToast(ResourceUtil.getString(R.string.message_delete_fail));
            }break;
        }
    }

    @Override
    public void handleCustomMessage(int api_code, Message msg) {

    }
}

/*
 * Maps codes from MessageDeviceFragmentBusiness to calls on the device-message view. The success
 * and failure paths hide loading first. A success then replaces the list, shows more items or
 * reports all messages read, and a failure shows an error text chosen by page. Custom codes drive
 * the empty-page, pre-refresh and all-loaded states, and they never touch the loading view.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.os.Message;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageDeviceFragmentHandler extends AHandler<IMessageDeviceFragmentOpe> {

    public static final int apicode_request_devicemessage_firstpage = 4097;

    public static final int apicode_request_devicemessage_loadmore = 4098;

    /**
     * Sent on both success and failure of the read update, but only the success path has a case
     * for it.
     */
    public static final int apicode_modify_devicemessage_status = 4101;

    public static final int customcode_pagedatalist_prerefresh = 4099;

    /**
     * Handled only in handleCustomMessage. When it arrives through the success path,
     * handleRequestSucess has no case for it and only hides loading.
     */
    public static final int customcode_pagedatalist_complete_load = 4100;

    public static final int customcode_paged_nodata = 4102;

    public MessageDeviceFragmentHandler(IMessageDeviceFragmentOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    public void handlePreStartRequest() {
        getIViewOpe().showLoadingView("");
    }

    @Override
    public void handleRequestSucess(int api_code, Message msg) {
        getIViewOpe().hideLoading();
        // Both list casts assume the business sent the List of BaseMessageItemData that handleData
        // builds; codes without a case here only hide loading.
        switch (api_code) {
            case apicode_request_devicemessage_firstpage: {
                // 第一次请求
                List<BaseMessageItemData> list = (List<BaseMessageItemData>) msg.obj;
                getIViewOpe().refreshView(list);
            }
            break;
            case apicode_request_devicemessage_loadmore: {
                // 加载更多
                List<BaseMessageItemData> mList = (List<BaseMessageItemData>) msg.obj;
                getIViewOpe().showMoreMessage(mList);
            }
            break;
            case apicode_modify_devicemessage_status: {
                // 已读操作
                getIViewOpe().notifyPageMsgStatus2Readed();
            }
            break;
        }
    }

    @Override
    public void handleRequestFail(int api_code, Message msg) {
        getIViewOpe().hideLoading();
        switch (api_code) {
            // The failure texts differ: a first-page failure shows the general load error, a
            // load-more failure shows the load-more tip, and any other code shows nothing.
            case apicode_request_devicemessage_firstpage: {
                // 第一次请求 失败
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.component_load_error));
            }
            break;
            case apicode_request_devicemessage_loadmore: {
                // 加载更多 失败
                getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
            }
            break;
        }
    }

    @Override
    public void handleCustomMessage(int api_code, Message msg) {
        switch (api_code) {
            // onPageDataIsEmpty comes from the base view interface, since the device view contract
            // does not declare it.
            case customcode_paged_nodata: {
                // 分页加载数据为空
                getIViewOpe().onPageDataIsEmpty();
            }
            break;
            case customcode_pagedatalist_prerefresh: {
                // 刷新界面之前的操作
                getIViewOpe().notifyPreRefreshPageData();
            }
            break;
            case customcode_pagedatalist_complete_load: {
                // 加载全部数据完成
                getIViewOpe().notifyPageDataCompleteLoaded();
            }
            break;
        }
    }
}

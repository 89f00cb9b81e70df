/*
 * Turns the message codes sent by MessageNotifyFragmentBusiness into calls on the
 * IMessageNotifyFragmentOpe view. Request successes and failures both hide loading first, then
 * switch on their api codes, while the custom codes for pre-refresh, complete-load and no-data go
 * through handleCustomMessage. Each constant must match the code that the business class sends for
 * the same outcome.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.os.Message;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageNotifyFragmentHandler extends AHandler<IMessageNotifyFragmentOpe> {

	public MessageNotifyFragmentHandler(IMessageNotifyFragmentOpe pageUIOpe){
		super(pageUIOpe);
	}

	/**
	 * Code for a first-page reply. The load-more and mark-read codes below use different values so
	 * that handleRequestSucess and handleRequestFail can tell the outcomes apart.
	 */
	public static final int apicode_request_notifymessage_firstpage = 0x1001 ;

	public static final int apicode_request_notifymessage_loadmore = 0x1002 ;

	public static final int apicode_modify_devicemessage_status = 0x1005 ;

	/**
	 * Custom codes take a separate dispatch path from the api codes, and their values are distinct
	 * from them as well.
	 */
	public static final int customcode_pagedatalist_prerefresh = 0x1003 ;

	public static final int customcode_pagedatalist_complete_load = 0x1004 ;

	public static final int customcode_paged_nodata = 0x1006 ;

	@Override
	public void handlePreStartRequest() {
		getIViewOpe().showLoadingView("");
	}

	@Override
	public void handleRequestFail(int requestType, Message msg) {
		getIViewOpe().hideLoading();
		switch (requestType){
			case apicode_request_notifymessage_firstpage:
				getIViewOpe().showLoadError(ResourceUtil.getString(com.aliyun.iot.ilop.page.message.R.string.component_load_error));
				break;
			case apicode_request_notifymessage_loadmore:
				getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
				break;
		}
	}
	@Override
	public void handleCustomMessage(int requestType, Message msg) {
		switch (requestType){
			case customcode_pagedatalist_complete_load:
				getIViewOpe().notifyPageDataCompleteLoaded();
				break;
			case customcode_paged_nodata:
				getIViewOpe().onPageDataIsEmpty();
				break;
			case customcode_pagedatalist_prerefresh:
				getIViewOpe().notifyPreRefreshPageData();
				break;
		}
	}

	@Override
	public void handleRequestSucess(int requestType, Message msg) {
		getIViewOpe().hideLoading();
		switch (requestType){
			case apicode_request_notifymessage_firstpage:
				// msg.obj is the row list built by handleData. For load-more it is null when the
				// page came back empty.
				List<BaseMessageItemData> listData = (List) msg.obj ;
				getIViewOpe().refreshView(listData);
				break;
			case apicode_request_notifymessage_loadmore:
				List<BaseMessageItemData> listData3 = (List) msg.obj ;
				getIViewOpe().showMoreMessage(listData3);
				break;
			case apicode_modify_devicemessage_status:
				getIViewOpe().notifyPageMsgStatus2Readed();
			break;
		}
	}
}

/*
 * Turns the message codes sent by MessageShareFragmentBusiness into calls on the
 * IMessageShareFragmentOpe view. Success and failure handlers hide loading before switching on the
 * api code, and handleCustomMessage handles the pre-refresh, complete-load and no-data codes.
 * Share replies add code 0x1007: on success the returned item goes to notifyPageMsgReplyStatus,
 * and on failure the response text is shown as a toast.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.os.Message;

import com.aliyun.iot.ilop.page.message.R;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;
import com.aliyun.iot.ilop.page.message.utils.MToast;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;

import java.util.List;

public class MessageShareFragmentHandler extends AHandler<IMessageShareFragmentOpe> {
	/**
	 * These values match the ones in MessageNotifyFragmentHandler except for the reply code, and
	 * each must match what the business class sends.
	 */
	public static final int apicode_request_sharemessage_firstpage = 0x1001;

	public static final int apicode_request_sharemessage_loadmore = 0x1002;

	public static final int apicode_reply_share_device_msg = 0x1007;

	public static final int apicode_modify_devicemessage_status = 0x1005;

	public static final int customcode_pagedatalist_prerefresh = 0x1003;
	public static final int customcode_pagedatalist_complete_load = 0x1004;
	public static final int customcode_paged_nodata = 0x1006;

	public MessageShareFragmentHandler(IMessageShareFragmentOpe pageUIOpe){
		super(pageUIOpe);
	}

	@Override
	public void handlePreStartRequest() {
		getIViewOpe().showLoadingView("");
	}

	@Override
	public void handleRequestFail(int requestType, Message msg) {
		// The mark-read failure code has no case here, so for that failure the call only hides
		// loading.
		getIViewOpe().hideLoading();
		switch (requestType){
			case apicode_request_sharemessage_firstpage:
				getIViewOpe().showLoadError(ResourceUtil.getString(R.string.component_load_error));
				break;
			case apicode_request_sharemessage_loadmore:
				getIViewOpe().showLoadError(ResourceUtil.getString(R.string.message_page_loadmore_error_tips));
				break;
			case apicode_reply_share_device_msg:
				// msg.obj is the response text that onRequestFailure passed for a confirmShare
				// failure.
				MToast.showToast((String)msg.obj);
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
		// Loading is hidden for every success code, including mark-read, which did not show a
		// loading view.
		getIViewOpe().hideLoading();
		switch (requestType){
			case apicode_request_sharemessage_firstpage:
				List<BaseMessageItemData> listData = (List) msg.obj ;
				getIViewOpe().refreshView(listData);
				break;
			case apicode_request_sharemessage_loadmore:
				List<BaseMessageItemData> listData3 = (List) msg.obj ;
				getIViewOpe().showMoreMessage(listData3);
				break;
			case apicode_modify_devicemessage_status:
				getIViewOpe().notifyPageMsgStatus2Readed();
				break;
			case apicode_reply_share_device_msg:
				// vo is null when the confirmShare reply held no data items.
				ShareMessageItemData vo = (ShareMessageItemData) msg.obj;
				getIViewOpe().notifyPageMsgReplyStatus(vo);
			break;
		}
	}
}

/*
 * Fetches the device-share notice list by page number through DeviceShareManager, marks share
 * messages as read, and sends accept or reject replies to shares. Results go to the UI through
 * MessageShareFragmentHandler codes. needloadPageNum is the next page to request and rises after
 * each successful list reply. Whether a reply is the first page is decided from the pageNo sent
 * with the request, not from that counter. After an accepted share, it posts a sticky
 * RefreshMyDeviceEvent, sends a broadcast when a context exists, and refreshes the device shadow
 * of the returned target.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.share.DeviceShareManager;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.base.BaseControlBusiness;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.DateItemData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.aliyun.iot.ilop.page.message.utils.DateUtils;
import com.aliyun.iot.utils.BroadcastHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageShareFragmentBusiness extends BaseControlBusiness<IMessageShareFragmentOpe> {

	public static final String TAG = "MessageShareFragmentBusiness";
	public  MessagePageRecycleViewPullAdapter mRecycleViewAdapter ;

	/**
	 * Next page to request. It starts at 1, reset sets it back to 1, and it rises on every
	 * successful list reply, empty ones included.
	 */
	public int needloadPageNum = 1 ;
	/**
	 * 首页页码
	 */
	public static final int fisrtPageIndex = 1;

	/**
	 * 分页尺寸
	 */
	public static final int pageSize = 20;

	public DateUtils mDateUtils;

	public String mPreDate = "1000" ;

	public MessageShareFragmentBusiness(IMessageShareFragmentOpe pageUIOpe){
		super(pageUIOpe);
	}

	@Override
	public AHandler initUIHandler(IMessageShareFragmentOpe uiOpe) {
		return new MessageShareFragmentHandler(uiOpe);
	}

	public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter(int pageType){
		if(mRecycleViewAdapter == null){
			mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter(pageType);
		}
		return mRecycleViewAdapter ;
	}

	@Override
	public void onRequestSucessed(IoTRequest ioTRequest, String s) {
		// The request parameters supply pageNo for list replies and agree for share replies.
		Map<String, Object> params = ioTRequest.getParams();
		ILog.d(TAG, s);
		int requestType = -1 ;
		String path = ioTRequest.getPath();
		switch (path){
			case "/uc/getShareNoticeList":
				requestType = 0 ;
				break;
			case "/message/center/record/modify":
				requestType = 1 ;
				break;
			case "/uc/confirmShare":
				requestType = 2 ;
				break;
		}
		switch (requestType){
			case 0 :
				// The counter rises before the reply is parsed. Example: a refresh asks for page
				// 1, its success moves the counter to 2, and the next loadMoreMessage asks for
				// page 2.
				needloadPageNum ++ ;
				ShareMessageData vo = parse2Model(s) ;
				// Compares the pageNo that was sent with this request, so a late reply is
				// classified by its own page.
				if (((Integer) params.get("pageNo")).intValue() == 1) {
					if (vo == null || vo.data == null || vo.data.size() == 0) {
						sendCustomMessage(MessageShareFragmentHandler.customcode_paged_nodata, null);
					} else {
						List<BaseMessageItemData> listData = handleData(vo);
						sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_request_sharemessage_firstpage, listData);
					}
				} else {
					// An empty later page sends no message at all, so the view receives nothing
					// for that request.
					if (vo != null && vo.data != null && vo.data.size() > 0) {
						List<BaseMessageItemData> listData = handleData(vo);
						sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_request_sharemessage_loadmore, listData);
					}
				}
				// Only a non-null list shorter than 20 ends paging. For example, 13 items marks
				// the list complete, while a null reply or data list does not.
				if(vo != null && vo.data != null && vo.data.size() < pageSize){
					sendCustomMessage(MessageShareFragmentHandler.customcode_pagedatalist_complete_load,null);
				}
				break;
			case 1:
				sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_modify_devicemessage_status,null);
				break;
			case 2:
				// The reply's first data item, or null if there is none, is what the view receives
				// as the reply status.
				ShareMessageData vo2 = parse2Model(s) ;
				ShareMessageItemData data = null;
				if(vo2 != null && vo2.data != null && vo2.data.size() > 0){
					data = vo2.data.get(0);
				}
				sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_reply_share_device_msg,data);
				// Runs only when the request's agree value is 1. The event and the broadcast are
				// dispatched on the UI thread.
				if( params!= null && (Integer) params.get("agree") == 1 ){
					ThreadTools.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 更新我的设备，在接受了share device之后；
							ALog.d(TAG, " agree =1 send upData shareDeviceView");
							RefreshMyDeviceEvent refreshMyDeviceEvent = new RefreshMyDeviceEvent();
							EventBus.getDefault().postSticky(refreshMyDeviceEvent);
							sendAgreeDeviceToMesh();
						}
					});
				}
				// Refreshes the device shadow of the shared target. The outcome is only logged.
				if(data != null){
					UpdateParam param = new UpdateParam();
					param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
					DeviceShadowMgr.getInstance().refreshDeviceShadow(data.targetId, param, new IProcessListener() {
						@Override
						public void onSuccess(Object ret) {
							ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow " + "Object: " + GsonUtils.toJson(ret));
						}

						@Override
						public void onFail(ErrorInfo errorInfo) {
							ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow " + "ErrorInfo: " + GsonUtils.toJson(errorInfo));
						}
					});
				}
				break;
		}
	}


	@Override
	public void onRequestFailure(IoTRequest ioTRequest, String s) {
		ILog.d(TAG, s);
		// A null request or an empty path returns without notifying the view.
		if (ioTRequest == null) {
			return;
		}
		Map<String, Object> params = ioTRequest.getParams();

		if (TextUtils.isEmpty(ioTRequest.getPath())) {
			return;
		}
		String path = ioTRequest.getPath();
		int requestCode = -1; // 0: 列表;1:更新状态;2:回复分享；
		switch (path) {
			case "/uc/getShareNoticeList":
				requestCode = 0;
				break;
			case "/message/center/record/modify":
				requestCode = 1;
				break;
			case "/uc/confirmShare":
				requestCode = 2;
				break;
		}

		switch (requestCode) {
			case 0:
				try {
					// Without a pageNo nothing is sent to the view. Any exception thrown while
					// reading it is caught and printed.
					if(params != null && params.get("pageNo") != null  ) {
						if (((Integer) params.get("pageNo")).intValue() == 1) {
							sendRequestErrorMessage(MessageShareFragmentHandler.apicode_request_sharemessage_firstpage, s);
						} else {
							sendRequestErrorMessage(MessageShareFragmentHandler.apicode_request_sharemessage_loadmore, s);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case 1:
				sendRequestErrorMessage(MessageShareFragmentHandler.apicode_modify_devicemessage_status,null);
				break;
			case 2:
				// Forwards the raw response text, which the handler shows as a toast.
				sendRequestErrorMessage(MessageShareFragmentHandler.apicode_reply_share_device_msg, s);
				break;
		}
	}


	private List<BaseMessageItemData> handleData(ShareMessageData vo){
		List<BaseMessageItemData> result = new ArrayList<BaseMessageItemData>() ;
		if(mDateUtils == null){
			mDateUtils = new DateUtils();
		}
		if(vo != null) {
			List<ShareMessageItemData> listData = vo.data;
			if (listData != null) {

				for (ShareMessageItemData vo2 : listData) {
					if(TextUtils.isEmpty(vo2.gmtCreate)){
						vo2.gmtCreate = mPreDate;
					}
					vo2.isNeedTopDivide = true;
					if (!mDateUtils.isTheSameDay(mPreDate, vo2.gmtCreate)) {
						DateItemData dateItemData = new DateItemData();
						dateItemData.date = mDateUtils.covertDate2TitleDate(vo2.gmtCreate);
						result.add(dateItemData);
						vo2.isNeedTopDivide = false;
					}
					vo2.footerDate = mDateUtils.covertDate2fotterDate(vo2.gmtCreate);
					result.add(vo2);
					mPreDate = vo2.gmtCreate;
				}
			}
		}
		return  result ;
	}

	public ShareMessageData parse2Model(String response){
		if(TextUtils.isEmpty(response)){
			return null ;
		}
		return JSON.parseObject(response,ShareMessageData.class);
	}



	/**
	 * The reply comes back through the API client listener to onRequestSucessed or
	 * onRequestFailure under the path /uc/getShareNoticeList.
	 */
	public void loadShareMessage(int pageNo){
		DeviceShareManager.shareDeviceList(pageNo,pageSize,mAPIClientBusiness.getAPIClientListener());
	}



	public void modifyMessageRecord(){
		Map rquestDto = new HashMap() ;
		rquestDto.put("messageType","share") ;
		rquestDto.put("type","NOTICE");
		rquestDto.put("minId",0);
		rquestDto.put("isRead",1);
		Map params = new HashMap();
		params.put("requestDTO",rquestDto);
		IoTRequest ioTRequest = mAPIClientBusiness.buildRequest("1.0.1","/message/center/record/modify",params);
		mAPIClientBusiness.sendRequest(ioTRequest);
	}

	/**
	 * Shows the loading view first. It sends agree as 1 or 0, with a single-id list.
	 */
	public void replyTheShareOpe(String id, boolean agree){
		sendRequestStartMessage();

		List<String> ids = new ArrayList<>();
		ids.add(id);

		DeviceShareManager.shareDeviceMessage(agree ? 1: 0, ids, mAPIClientBusiness.getAPIClientListener());
	}


	/**
	 * Only the page counter and the date marker are reset. The adapter and its rows are left as
	 * they are.
	 */
	private void reset(){
		needloadPageNum = 1 ;
		mPreDate = "1000" ;
	}

	private void handleState(){
	}

	/**
	 * Because reset runs first, this always requests page 1.
	 */
	public void refreshRecentMessages(boolean isRefreshing){
		reset();

		sendCustomMessage(MessageShareFragmentHandler.customcode_pagedatalist_prerefresh,null);
		if(isRefreshing){
			sendRequestStartMessage();
		}
		loadShareMessage(needloadPageNum);

	}

	public void loadMoreMessage(){
		loadShareMessage(needloadPageNum);
	}

	/**
	 * The broadcast is sent only when SDKHelper has an IoT context. Otherwise the method does
	 * nothing.
	 */
	private void sendAgreeDeviceToMesh() {
		if (SDKHelper.getIotContext() != null) {
			// 发广播，更新mesh设备（子设备）
			ALog.d(TAG, "sendAgreeDeviceToMesh" + " com.aliyun.iot.ilop.agree.share.device");
			BroadcastHelper.sendBroadcast(SDKHelper.getIotContext(), "com.aliyun.iot.ilop.agree.share.device");
		}
	}
}

/*
 * Loads announcement notices page by page and turns each page into rows with date headers, then
 * reports the result to the UI through MessageNotifyFragmentHandler codes. refreshRecentMessages
 * resets the cursor, the end time and the previous-date marker before it fetches the first page.
 * loadMoreMessage asks for the next page with the token that the last non-empty reply returned.
 * Both request callbacks tell the query and the mark-read call apart by path, and treat nextToken
 * == 0 as meaning the first page. handleData carries mPreDate from one page to the next, so a date
 * header is added only where isTheSameDay reports a change of day, page boundaries included.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.base.BaseControlBusiness;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.DateItemData;
import com.aliyun.iot.ilop.page.message.data.NotifyMessageData;
import com.aliyun.iot.ilop.page.message.data.NotifyMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.aliyun.iot.ilop.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageNotifyFragmentBusiness extends BaseControlBusiness<IMessageNotifyFragmentOpe> {

	/**
	 * Upper bound on creation time sent with every query. reset sets it to the current time in
	 * milliseconds, and it stays fixed until the next refresh, so all pages of one listing share
	 * the same bound.
	 */
	public long endTime;

	/**
	 * Paging cursor. 0 means the next reply is treated as the first page. It is replaced only
	 * after a non-empty successful reply has been handled.
	 */
	public int nextToken = 0;

	public DateUtils mDateUtils;

	/**
	 * Holds the gmtCreate of the last row added. reset restores this starting value, so a new
	 * listing's first item is not compared with the previous listing's last date.
	 */
	public String mPreDate = "1000" ;

	public  MessagePageRecycleViewPullAdapter mRecycleViewAdapter;

	/**
	 * Sent as maxResults. The completion check in onRequestSucessed compares against the literal
	 * 10, which equals this value.
	 */
	public static final int MAX_RESULTS = 10;

	public MessageNotifyFragmentBusiness(IMessageNotifyFragmentOpe pageUIOpe){
		super(pageUIOpe);
	}

	@Override
	public AHandler initUIHandler(IMessageNotifyFragmentOpe uiOpe) {
		return new MessageNotifyFragmentHandler(uiOpe);
	}

	/**
	 * Created on first call and reused afterwards, so every caller gets the same adapter instance.
	 */
	public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter(){
		if(mRecycleViewAdapter == null){
			mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
		}
		return mRecycleViewAdapter ;
	}

	/**
	 * Marks announcement notices as read. The reply reaches onRequestSucessed or onRequestFailure
	 * as request type 1.
	 */
	public void modifyMessageRecord(){
		Map rquestDto = new HashMap() ;
		rquestDto.put("messageType","announcement") ;
		rquestDto.put("type","NOTICE");
		rquestDto.put("minId",0);
		rquestDto.put("isRead",1);
		Map params = new HashMap();
		params.put("requestDTO",rquestDto);
		IoTRequest ioTRequest = mAPIClientBusiness.buildRequest("1.0.1","/message/center/record/modify",params);
		mAPIClientBusiness.sendRequest(ioTRequest);
	}

	@Override
	public void onRequestSucessed(IoTRequest ioTRequest, String s) {
		int requestType = -1 ;
		String path = ioTRequest.getPath();
		// A path that matches neither endpoint leaves requestType at -1, so no branch runs and the
		// reply is ignored.
		switch (path){
			case "/message/center/query/push/message":
				requestType = 0 ;
				break;
			case "/message/center/record/modify":
				requestType = 1 ;
				break;
		}

		switch (requestType){
			case 0 :
				NotifyMessageData vo = parse2Model(s) ;
				// nextToken is still 0, so this reply is the first page. An empty first page is
				// reported as no-data rather than as a success.
				if(nextToken == 0) {
					if(vo == null || vo.data == null || vo.data.size() == 0){
						sendCustomMessage(MessageNotifyFragmentHandler.customcode_paged_nodata,null);
					}else {
						List<BaseMessageItemData> listData = handleData(vo);
						nextToken = vo.nextToken ;
						sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_firstpage, listData);
					}
				}else {
					// An empty later page still sends a load-more success, with a null list that
					// the handler passes on to showMoreMessage.
					if(vo == null || vo.data == null || vo.data.size() <=0){
						sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, null) ;
					}else {
						List<BaseMessageItemData> listData = handleData(vo) ;
						nextToken = vo.nextToken;
						sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, listData) ;

					}
				}
				// A missing reply, or one with fewer than 10 items, ends paging. For example, 7
				// items sends complete-load, while exactly 10 leaves more to load.
				if(vo == null || vo.data == null || vo.data.size() < 10){
					sendCustomMessage(MessageNotifyFragmentHandler.customcode_pagedatalist_complete_load,null);
				}
				break;
			case 1:
				sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_modify_devicemessage_status,null);
				break;
		}
	}

	@Override
	public void onRequestFailure(IoTRequest ioTRequest, String s) {
		String path = ioTRequest.getPath();
		int requestType = -1 ;
		switch (path){
			case "/message/center/query/push/message":
				requestType = 0 ;
				break;
			case "/message/center/record/modify":
				requestType = 1 ;
				break;
		}
		switch (requestType){
			case 0 :
				// The reply is classified by nextToken, so a failure before any page has been
				// stored is reported as a first-page error.
				if(nextToken == 0) {
					sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_firstpage, s);
				}else {
					sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, s);
				}
				break;
			case 1:
				sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_modify_devicemessage_status,null);
				break;
		}
	}

	/**
	 * Builds display rows and inserts a DateItemData before any item whose day differs from the
	 * previous one. Example: if the previous date is day A and the items fall on A, B, B, the rows
	 * are itemA (divider), header B, itemB1 (no divider), itemB2 (divider).
	 */
	private List<BaseMessageItemData> handleData(NotifyMessageData vo){
		List<BaseMessageItemData> result = new ArrayList<BaseMessageItemData>() ;
		if(mDateUtils == null){
			mDateUtils = new DateUtils();
		}
		if(vo != null) {
			List<NotifyMessageItemData> listData = vo.data;
			if (listData != null) {

				for (NotifyMessageItemData vo2 : listData) {
					// An item with no creation time takes the previous item's date, so it stays in
					// the current date group.
					if(TextUtils.isEmpty(vo2.gmtCreate)){
						vo2.gmtCreate = mPreDate;
					}
					// Every item gets a top divider except the first one under a newly added
					// header.
					vo2.isNeedTopDivide = true;
					if (!mDateUtils.isTheSameDay(mPreDate, vo2.gmtCreate)) {
						DateItemData dateItemData = new DateItemData();
						dateItemData.date = mDateUtils.covertDate2TitleDate(vo2.gmtCreate);
						result.add(dateItemData);
						vo2.isNeedTopDivide = false;
					}
					vo2.footerDate = mDateUtils.covertDate2fotterDate(vo2.gmtCreate);
					result.add(vo2);

					// Carrying the date forward lets the next item, and the next page's first
					// item, be compared with this one.
					mPreDate = vo2.gmtCreate;

				}
			}
		}
		return  result ;
	}

	/**
	 * An empty response gives null, which onRequestSucessed treats like an empty page.
	 */
	private NotifyMessageData parse2Model(String response){
		if(TextUtils.isEmpty(response)){
			return null ;
		}
		return JSON.parseObject(response,NotifyMessageData.class);
	}



	private void reset(){
		nextToken = 0 ;
		endTime = new Date().getTime();
		mPreDate = "1000" ;
	}



	/**
	 * reset must run before loadNotifyMessage so the query sends token 0 and a fresh end time. The
	 * loading view is shown only when isRefreshing is true.
	 */
	public void refreshRecentMessages(boolean isRefreshing){
		reset();
		sendCustomMessage(MessageNotifyFragmentHandler.customcode_pagedatalist_prerefresh,null);
		if(isRefreshing){
			sendRequestStartMessage();
		}
		loadNotifyMessage();

	}


	public void loadMoreMessage(){
		loadNotifyMessage();
	}


	private void loadNotifyMessage(){
		ALog.d("AFrament","loadNotifyMessage") ;

		Map params = new HashMap();
		params.put("messageType","announcement") ;
		params.put("type","NOTICE");
		params.put("sortType",2);
		params.put("maxResults",MAX_RESULTS);
		params.put("nextToken",nextToken);
		params.put("endCreateTime",endTime);
		IoTRequest ioTRequest = mAPIClientBusiness.buildRequest("1.0.0","/message/center/query/push/message",params);
		mAPIClientBusiness.sendRequest(ioTRequest);
	}

}

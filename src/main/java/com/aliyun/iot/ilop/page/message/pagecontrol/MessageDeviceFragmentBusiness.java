/*
 * Pages through device messages with a server nextToken cursor, turns each page into a list with
 * date header items between days, and marks all device messages as read. refreshRecentMessages
 * resets the cursor, end time and last-seen date before loading the first page, while
 * loadMoreMessage reuses the current cursor. A reply counts as a first page or a further page
 * according to nextToken at the moment it arrives. Each outcome goes to
 * MessageDeviceFragmentHandler as a success, error or custom code.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.base.AHandler;
import com.aliyun.iot.ilop.page.message.base.BaseControlBusiness;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.DateItemData;
import com.aliyun.iot.ilop.page.message.data.DeviceMessageData;
import com.aliyun.iot.ilop.page.message.data.DeviceMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.aliyun.iot.ilop.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDeviceFragmentBusiness extends BaseControlBusiness<IMessageDeviceFragmentOpe> {

    public static final String TAG = "MessageDeviceFragmentBusiness";

    /**
     * 每页请求数量
     */
    public static final int MAX_RESULTS = 10;

    public MessagePageRecycleViewPullAdapter mRecycleViewAdapter;

    public DateUtils mDateUtils;

    /**
     * 0 means the next reply is treated as the first page; each non-empty reply replaces it with
     * the server's nextToken.
     */
    public int nextToken = 0;

    /**
     * Set to the current time by reset and sent as endCreateTime on every page request until the
     * next refresh.
     */
    public long endTime;

    /**
     * Creation time of the last item placed in a list. It is kept across pages so that a day
     * already headed on one page is not headed again on the next. reset restores "1000", and a
     * message with an empty gmtCreate takes this value.
     */
    public String mPreDate = "1000";

    public MessageDeviceFragmentBusiness(IMessageDeviceFragmentOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    public AHandler initUIHandler(IMessageDeviceFragmentOpe iViewOpe) {
        return new MessageDeviceFragmentHandler(iViewOpe);
    }

    @Override
    public void onRequestFailure(IoTRequest request, String Error) {
        String path = request.getPath();
        switch (path) {
            case "/message/center/query/push/message": {
                // Uses the same nextToken test as the success path to choose between the
                // first-page and load-more error codes.
                if (nextToken == 0) {
                    // 首页数据请求失败
                    sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_firstpage, Error);
                } else {
                    // 加载更多数据失败
                    sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_loadmore, Error);
                }
            }
            break;
            // The handler has no failure case for this code, so a failed read update only hides
            // loading.
            case "/message/center/record/modify": {
                // 状态修改失败
                sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_modify_devicemessage_status, null);
            }
            break;
        }
    }

    @Override
    public void onRequestSucessed(IoTRequest request, String sucessResult) {
        String path = request.getPath();
        switch (path) {
            case "/message/center/query/push/message": {
                DeviceMessageData data = parse2Model(sucessResult);
                // On a first page, a null body, a null list or an empty list sends the no-data
                // code; otherwise the converted list goes out and nextToken advances.
                if (nextToken == 0) {

                    if (data == null || data.data == null || data.data.size() == 0) {
                        // 表明当前没有设备消息数据
                        sendCustomMessage(MessageDeviceFragmentHandler.customcode_paged_nodata, null);
                    } else {
                        // 刷新首页数据
                        List<BaseMessageItemData> list = handleData(data.data);
                        nextToken = data.nextToken;
                        ALog.d(TAG, "nextToken->" + nextToken);
                        sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_firstpage, list);
                    }

                } else {
                    // nextToken != 0 代表的是加载更多的数据
                    if (data != null && data.data != null && data.data.size() > 0) {
                        List<BaseMessageItemData> list = handleData(data.data);
                        nextToken = data.nextToken;
                        ALog.d(TAG, "nextToken->" + nextToken);
                        sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_loadmore, list);
                    } else {
                        // 表明已经没有更多的数据可以加载
                        sendRequestSucessedMessage(MessageDeviceFragmentHandler.customcode_pagedatalist_complete_load, null);
                    }

                }

                // Runs after either branch: any reply with fewer than 10 items, including an empty
                // one, also sends the complete-load code. For example, a first page of 7 items
                // sends the first-page list and then complete-load, while exactly 10 items leaves
                // further loading possible.
                if (data == null || data.data == null || data.data.size() < MAX_RESULTS) {
                    // 表明列表数据已经全部加载完毕
                    sendCustomMessage(MessageDeviceFragmentHandler.customcode_pagedatalist_complete_load, null);
                }
            }
            break;
            case "/message/center/record/modify": {
                // 状态修改完成
                sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_modify_devicemessage_status, null);
            }
            break;
        }
    }

    /**
     * Returns null for a null or empty body, otherwise the fastjson-parsed page.
     */
    private DeviceMessageData parse2Model(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        DeviceMessageData dto = JSON.parseObject(data, DeviceMessageData.class);
        return dto;
    }

    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
        }
        return mRecycleViewAdapter;
    }

    /**
     * 这里需要对数据日期进行逻辑处理
     *
     * @param mDeviceMessagesLists
     * @return
     */
    private List<BaseMessageItemData> handleData(List<DeviceMessageItemData> mDeviceMessagesLists) {

        // Walks the messages in order. Whenever isTheSameDay reports a day different from
        // mPreDate, it inserts a DateItemData header before the message and clears that message's
        // top divider. Example: after reset, messages A and B on one day and C on the next give
        // header, A (no divider), B (divider), header, C (no divider). A null list yields an empty
        // list and leaves mPreDate untouched.
        List<BaseMessageItemData> temp = new ArrayList<>();
        if (mDeviceMessagesLists == null) {
            return temp;
        }
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }

        for (DeviceMessageItemData deratiListItem : mDeviceMessagesLists) {
            if (TextUtils.isEmpty(deratiListItem.gmtCreate)) {
                deratiListItem.gmtCreate = mPreDate;
            }

            //这里验证是否需要显示分割线，因为MessagePageRecycleViewPullAdapter
            // 里面取不到显示日期
            deratiListItem.isNeedTopDivide = true;

            if (!mDateUtils.isTheSameDay(mPreDate, deratiListItem.gmtCreate)) {
                // 表明日期不是同一天
                DateItemData check = new DateItemData();
                String title = mDateUtils.covertDate2TitleDate(deratiListItem.gmtCreate);
                check.date = title;
                temp.add(check);

                //如果你显示了日期，则默认分割线需要应用不显示
                deratiListItem.isNeedTopDivide = false;

            }
            // Every message also gets a footer date built from its own creation time.
            deratiListItem.footerDate = mDateUtils.covertDate2fotterDate(deratiListItem.gmtCreate);
            temp.add(deratiListItem);
            // Updating here makes the next message, on this page or the next one, compare against
            // this one.
            mPreDate = deratiListItem.gmtCreate;
        }
        return temp;
    }

    /**
     * 重置下次请求请求的游标位置,初次页面进来时候用
     */
    private void reset() {
        // Must run before the first-page request so that its reply sees nextToken 0.
        nextToken = 0;
        endTime = new Date().getTime();
        mPreDate = "1000";
    }

    private void loadDeviceMessage() {
        // Requests up to MAX_RESULTS device messages, starting at the current nextToken and
        // bounded by endTime.
        Map<String, Object> params = new HashMap<>();
        params.put("messageType", "device");
        params.put("type", "MESSAGE");
        params.put("sortType", 2);
        params.put("nextToken", nextToken);
        params.put("maxResults", MAX_RESULTS);
        params.put("endCreateTime", endTime);
        IoTRequest request = mAPIClientBusiness.buildRequest("1.0.0", "/message/center/query/push/message", params);
        mAPIClientBusiness.sendRequest(request);
    }

    /**
     * 修改设备为已经读状态
     */
    public void modifyMessageRecord() {
        // Marks device messages read with minId 0 and isRead 1 under requestDTO; on success the
        // view gets notifyPageMsgStatus2Readed.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "device");
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);

        params.put("requestDTO", requestDTO);

        IoTRequest request = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/modify", params);
        mAPIClientBusiness.sendRequest(request);
    }

    /**
     * 帅选最近刷新列表
     *
     * @param openLoadMessage 是否需要开启显示加载状态
     */
    public void refreshRecentMessages(boolean openLoadMessage) {
        // The order matters: reset comes first so the reply is judged a first page, then the
        // pre-refresh notice, then the optional loading view, then the request.
        reset();
        sendCustomMessage(MessageDeviceFragmentHandler.customcode_pagedatalist_prerefresh, null);

        if (openLoadMessage) {
            sendRequestStartMessage();
        }
        loadDeviceMessage();
    }

    /**
     * 加载更多消息
     */
    public void loadMoreMessage() {
        // Sends the next page at the current nextToken; if nextToken is still 0, the reply is
        // handled as a first page.
        ILog.d(TAG, "------loadMoreMessage");
        loadDeviceMessage();
    }

}

/*
 * Holds the relative request paths for the message center APIs and builds sample data for the
 * three message lists. The paths cover querying, modifying, counting and deleting normal message
 * records, and fetching, clearing and confirming share notices. Each mock method fills a data
 * object with ten items and stamps all of them with the same creation time.
 */
package com.aliyun.iot.ilop.page.message.utils;

import com.aliyun.iot.ilop.page.message.data.DeviceMessageData;
import com.aliyun.iot.ilop.page.message.data.DeviceMessageItemData;
import com.aliyun.iot.ilop.page.message.data.MessageExtData;
import com.aliyun.iot.ilop.page.message.data.NotifyMessageData;
import com.aliyun.iot.ilop.page.message.data.NotifyMessageItemData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面业务辅助处理
 */
public class MessageAPIBusinessHelper {

    public static final String API_PATH_REQUEST_MSG = "/message/center/record/query";
    public static final String API_PATH_MODIFY_MSG = "/message/center/record/modify";
    public static final String API_PATH_REQUEST_MSG_COUNT = "/message/center/record/messagetype/count";
    public static final String API_PATH_DELETE_NORMAL_MSG = "/message/center/record/delete";
    public static final String API_PATH_REQUEST_SHARE_MSG = "/uc/getShareNoticeList";
    public static final String API_PATH_DELETE_SHARE_MSG = "/uc/clearShareNoticeList";

    public static final String API_PATH_REPLY_SHARE_DEVICE_MSG = "/uc/confirmShare";

    /**
     * 创建伪数据
     */
    public static DeviceMessageData mockDeviceMessageData() {
        DeviceMessageData  msgData = new DeviceMessageData();
        // Read once before the loop, so all ten items share one gmtCreate, the epoch milliseconds
        // written as a decimal string.
        long createtime = System.currentTimeMillis();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<DeviceMessageItemData> mockdata = new ArrayList<>();
        // i is appended to names and IDs to keep items apart; for example, i = 3 gives iotId
        // "01230912383".
        for (int i = 0; i< 10; i++) {
            DeviceMessageItemData itemdata = new DeviceMessageItemData();
            itemdata.extData = new MessageExtData() ;
            MessageExtData extdata = new MessageExtData();
            itemdata.extData = extdata;
            extdata.icon = "https://gw.alicdn.com/tps/i3/TB1yeWeIFXXXXX5XFXXuAZJYXXX-210-210.png_50x50.jpg";
            extdata.productName = "示例空调" + i;
            itemdata.extData.nickName = "客厅空调" + i;
            itemdata.extData.iotId = "0123091238" + i;
            // Even indexes get "开" and odd ones get "关", so the ten items alternate.
            itemdata.extData.status = (i % 2 == 0) ? "开" : "关";
            itemdata.gmtCreate = (createtime) + "";
            mockdata.add(itemdata);
        }
        msgData.data = mockdata;
        return msgData;
    }

    public static NotifyMessageData mockNotifyMessageData() {
        NotifyMessageData  msgData = new NotifyMessageData();
        long createtime = System.currentTimeMillis();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<NotifyMessageItemData> mockdata = new ArrayList<>();
        for (int i = 0; i< 10; i++) {
            NotifyMessageItemData itemdata = new NotifyMessageItemData();
            itemdata.extData = new MessageExtData() ;
            itemdata.extData = new MessageExtData();
            itemdata.extData.icon = "https://gw.alicdn.com/tps/i3/TB1yeWeIFXXXXX5XFXXuAZJYXXX-210-210.png_50x50.jpg";
            // Titles and subtitles carry the index, from "通知消息0" to "通知消息9".
            itemdata.title = "通知消息" + i;
            itemdata.body = "-副标题-" + i;
            itemdata.gmtCreate = (createtime) + "";
            mockdata.add(itemdata);
        }
        msgData.data = mockdata;
        return msgData;
    }

    public static ShareMessageData mockShareMessageData() {
        ShareMessageData  msgData = new ShareMessageData();
        long createtime = System.currentTimeMillis();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<ShareMessageItemData> mockdata = new ArrayList<>();
        for (int i = 0; i< 10; i++) {
            ShareMessageItemData itemdata = new ShareMessageItemData();
            itemdata.categoryImage = "";
            itemdata.deviceName = "示例空调" + i;
            itemdata.targetId = "0123091238" + i;
            // status cycles 0, 1, 2 across the ten items, so it goes 0,1,2,0,1,2,0,1,2,0 and
            // covers each share state.
            itemdata.status = i % 3;
            itemdata.gmtCreate = (createtime) + "";
            mockdata.add(itemdata);
        }
        msgData.data = mockdata;
        return msgData;
    }
}

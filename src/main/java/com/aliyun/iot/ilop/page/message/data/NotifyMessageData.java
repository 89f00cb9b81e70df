/*
 * One page of notify message items. nextToken starts at 0 until it is assigned.
 */
package com.aliyun.iot.ilop.page.message.data;

import java.util.List;

public class NotifyMessageData {

    public int nextToken = 0;
    public int maxResults;

    public List<NotifyMessageItemData> data;


}

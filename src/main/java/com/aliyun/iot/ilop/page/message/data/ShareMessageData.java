/*
 * One page of share message items, with page number, page size and total count as ints.
 */
package com.aliyun.iot.ilop.page.message.data;

import java.util.List;

/**
 * Description:分享的消息
 */
public class ShareMessageData {

    public int pageNo;
    public int total;
    public int pageSize;

    public List<ShareMessageItemData> data;
}

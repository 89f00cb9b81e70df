/*
 * A list row that holds only a date string and reports ITEM_DATEITEM.
 */
package com.aliyun.iot.ilop.page.message.data;

public class DateItemData extends BaseMessageItemData{

    /**
     * 消息日期
     */
    public String date;  // 消息对应的日期


    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DATEITEM;
    }
}

/*
 * A notify message row with the same string fields as DeviceMessageItemData plus an expand flag.
 * It reports ITEM_NOTIFY_MESSAGE.
 */
package com.aliyun.iot.ilop.page.message.data;

public class NotifyMessageItemData extends BaseMessageItemData{

    public String messageType;
    public String appKey;
    public String target;
    public String type;
    public String deviceType;
    public String scopeId;
    public String tenantId;
    public String body;
    public String isRead;
    public String gmtModified;
    public String gmtCreate;
    public String id;
    public String title;
    public String messageId;
    public String targetValue;
    /**
     * A boxed Boolean, so it stays null until assigned. Unboxing it while null throws
     * NullPointerException.
     */
    public Boolean expand;

    public MessageExtData extData;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_NOTIFY_MESSAGE;
    }
}

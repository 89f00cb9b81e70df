/*
 * A device message row whose fields are all strings, including isRead and both timestamps, plus
 * nested MessageExtData. It reports ITEM_DEVICE_MESSAGE.
 */
package com.aliyun.iot.ilop.page.message.data;

public class DeviceMessageItemData extends BaseMessageItemData{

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

    public MessageExtData extData;


    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DEVICE_MESSAGE;
    }
}

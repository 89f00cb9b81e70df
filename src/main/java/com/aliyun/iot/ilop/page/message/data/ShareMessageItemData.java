/*
 * A share record row with device and product names, images and aliases. It reports
 * ITEM_SHARE_MESSAGE rather than either of the share normal or share command values.
 */
package com.aliyun.iot.ilop.page.message.data;

public class ShareMessageItemData extends BaseMessageItemData {

    public String deviceName;
    public String gmtCreate;
    public String gmtModified;
    public String productName;
    public String recordId;
    public String targetId;
    public String targetType;
    public String categoryImage;
    public String receiverAlias;
    public String productImage;
    public String initiatorAlias;

    public int status;
    public int isReceiver;
    public String description;

    /**
     * A boxed Boolean that is null until assigned. Unboxing it while null throws
     * NullPointerException.
     */
    public Boolean expand;


    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_SHARE_MESSAGE;
    }
}

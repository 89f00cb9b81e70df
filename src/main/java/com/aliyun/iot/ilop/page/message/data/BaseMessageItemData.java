/*
 * Forms the base for rows of a message list. Each subclass reports its row kind through
 * getItemDataType, and every row carries a top-divider flag and a footer date string.
 */
package com.aliyun.iot.ilop.page.message.data;

public abstract class BaseMessageItemData {

    public boolean isNeedTopDivide;

    public String footerDate;

    public enum ItemDataType {
        ITEM_DEFAULT(0), ITEM_DEVICE_MESSAGE(1),
        ITEM_SHARE_NORMAL_MESSAGE(2), ITEM_SHARE_COMMAND_MESSAGE(3),
        ITEM_NOTIFY_MESSAGE(4), ITEM_DATEITEM(5),
        ITEM_SHARE_MESSAGE(6),ITEM_LOADMORE(7);

        public int typeValue;

        ItemDataType(int typeValue){
            this.typeValue = typeValue;
        }

        /**
         * Scans the constants in order. For example, 5 returns ITEM_DATEITEM, and an unmatched
         * value such as 9 falls back to ITEM_DEFAULT.
         */
        public static  ItemDataType getValueType(int value){
            ItemDataType[] types = ItemDataType.values();
            for(int i = 0; i<types.length; i++){
                if(types[i].typeValue == value){
                    return types[i];
                }
            }
            return ItemDataType.ITEM_DEFAULT;
        }

    }

    public abstract ItemDataType getItemDataType();


}

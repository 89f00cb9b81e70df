package com.aliyun.iot.ilop.page.message.pagecontrol;

import com.aliyun.iot.ilop.page.message.base.IBaseViewOpe;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;

import java.util.List;

/**
 * 设备提醒接口 Ope接口定义
 */
public interface IMessageDeviceFragmentOpe extends IBaseViewOpe {

    /**
     * 刷新界面数据
     */
    void refreshView(List<BaseMessageItemData> list);

    /**
     * 显示更多消息
     */
    void showMoreMessage(List<BaseMessageItemData> list);

    /**
     * 刷新界面之前的操作
     */
    void notifyPreRefreshPageData();

    /**
     * 刷新界面数据完成
     */
    void notifyPageDataCompleteLoaded();


    /**
     * 所有消息已读
     */
    void notifyPageMsgStatus2Readed();
}

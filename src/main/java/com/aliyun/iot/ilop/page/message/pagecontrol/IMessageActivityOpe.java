/*
 * View-side contract for the message-center activity: it supplies the activity and container
 * layout that the fragment manager needs, and receives unread-count indicator updates and the
 * result of clearing a page.
 */
package com.aliyun.iot.ilop.page.message.pagecontrol;

import com.aliyun.iot.ilop.page.message.MessageActivity;
import com.aliyun.iot.ilop.page.message.base.IBaseViewOpe;
import com.aliyun.iot.ilop.page.message.data.MessageCountData;

public interface IMessageActivityOpe extends IBaseViewOpe {

    /**
     * 刷新指示器
     */
    void refreshIndicator(MessageCountData data);

    void refreshIndicatorTab(int currentIndex);

    void refreshClearBtnStatus(int size, boolean addClear);

    void requestMessageTabState();

    MessageActivity getActivity();

    int getContainerLayoutId();

    void onClearCurrentPageMessageSucess();

}

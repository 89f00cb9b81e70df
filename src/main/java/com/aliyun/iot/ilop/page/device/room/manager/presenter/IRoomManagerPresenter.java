package com.aliyun.iot.ilop.page.device.room.manager.presenter;

import com.aliyun.iot.ilop.page.device.module.base.AbstractPresenter;
import com.aliyun.iot.ilop.page.device.module.base.IBaseView;

import java.util.List;

/**
 * What a room manager page asks of its presenter; the page is attached as a plain IBaseView and cast to
 * IRoomManagerView when answered.
 */
public abstract class IRoomManagerPresenter extends AbstractPresenter<IBaseView> {
    public abstract void createRoom(String homeId, String name);

    public abstract void deleteRoom(String homeId, String roomId);

    public abstract void getRoomListInfo(String homeId);

    public abstract void sortRoom(String homeId, List<String> sortIds);
}

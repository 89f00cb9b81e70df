/*
 * Declares the operations that the device list screen's presenter must offer, bound to
 * IMyDeviceView through AbstractPresenter. Each device and scene operation takes a request bean
 * and an IPresenterListener that receives the outcome. The three start methods open other pages
 * and return a boolean.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.presenter;

import android.os.Bundle;

import com.aliyun.iot.ilop.page.device.bean.request.ExecuteSceneRequest;
import com.aliyun.iot.ilop.page.device.bean.request.GetSceneListRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.RenameDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOffDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.TurnOnDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UnbindDeviceRequest;
import com.aliyun.iot.ilop.page.device.module.base.AbstractPresenter;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.IMyDeviceView;

import java.util.List;

public abstract class IMyDevicePresenter extends AbstractPresenter<IMyDeviceView> {
    /**
     * isStartRefresh is passed alongside the request, and its effect is left to the implementing
     * presenter.
     */
    public abstract void getDeviceAndGroupList(ListDevicesRequest listDevicesRequest, boolean isStartRefresh, IPresenterListener listener);
    public abstract void renameDevice(RenameDeviceRequest renameDeviceRequest, IPresenterListener listener);
    public abstract void turnOffDevice(TurnOffDeviceRequest turnOffDeviceRequest, IPresenterListener listener);
    public abstract void turnOnDevice(TurnOnDeviceRequest turnOnDeviceRequest, IPresenterListener listener);
    public abstract void getSceneList(GetSceneListRequest getSceneListRequest, IPresenterListener listener);
    public abstract void executeScene(ExecuteSceneRequest executeSceneRequest, IPresenterListener listener);
    public abstract void unbindDevice(UnbindDeviceRequest unbindDeviceRequest, IPresenterListener listener);

    // 分享页
    public abstract boolean startSharePage(List<String> iotIdList, String pageType, Bundle bundle);
    // 配网页
    public abstract boolean startProvisionPage(String pageType, Bundle bundle);
    // 设备面板
    public abstract boolean startDevicePanel(String pageType);
}

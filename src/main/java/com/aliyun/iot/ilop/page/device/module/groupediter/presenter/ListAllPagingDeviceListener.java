/*
 * Fetches a group's device list page by page and joins the pages into one response for the real
 * listener. The first page is copied into mListDeviceResponse. Each later page adds its deviceList
 * and the target group's iotIdList to that copy. After each page, the target group's deviceCount
 * is compared with the number of devices fetched so far to decide whether to ask for the next
 * page, using this same instance as the listener. Because the merged state lives in the instance,
 * each listing needs its own instance.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.presenter;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.utils.CloudUtils;

/**
 * 分页拉取分组内全部设备并合并结果的包装类。
 */
public class ListAllPagingDeviceListener implements IPresenterListener<ListDevicesRequest, ListDevicesResponse> {
    public static final String TAG = "[PageDevice]ListAllPagingDeviceListener";
    public IPresenterListener mRealListener;
    public ListDevicesRequest mListDeviceRequest;
    /**
     * Stays null until the first page succeeds; it then collects every later page.
     */
    public ListDevicesResponse mListDeviceResponse;

    public ListAllPagingDeviceListener(ListDevicesRequest listDeviceRequest, IPresenterListener realListener) {
        mRealListener = realListener;
        mListDeviceRequest = listDeviceRequest;
    }

    public void onRealListenerFail(ListDevicesRequest request, AError error) {
        if(null != mRealListener) {
            mRealListener.onFail(request, error);
        }
    }


    public void onRealListenerSuccess(ListDevicesRequest request, ListDevicesResponse result) {
        if(null != mRealListener) {
            mRealListener.onSuccess(request, result);
        }
    }

    @Override
    public void onFail(ListDevicesRequest request, AError error) {
        ALog.e(TAG, "onFail request:" + request + " error:" + error);
        if(null == mRealListener) {
            ALog.e(TAG, "onFail mRealListener null");
            return;
        }
        // If any page has already been merged, a later failure still reports success with the
        // devices gathered so far. Only a failure on the first page is reported as a failure.
        if(null == mListDeviceResponse) {
            onRealListenerFail(mListDeviceRequest, error);
        } else {
            onRealListenerSuccess(mListDeviceRequest, mListDeviceResponse);
        }
    }

    @Override
    public void onSuccess(ListDevicesRequest request, ListDevicesResponse result) {
        ALog.d(TAG, "onSuccess request:" + request
                + " result:" + result);
        // Needs a non-null result and page request, a non-empty target groupId and a real
        // listener. Otherwise it reports failure with a null error and this page's request, not
        // the original one.
        if(null != result && null != mListDeviceRequest
                && !TextUtils.isEmpty(mListDeviceRequest.groupId)
                && null != request && null != mRealListener) {
            if(null == mListDeviceResponse) {
                // The first page is copied, and later pages are merged into that copy.
                mListDeviceResponse = new ListDevicesResponse(result);
            } else {
                // From later pages, only the iotIdList of the target group (matched ignoring case)
                // is merged; other groups are ignored.
                if(null != result.data && null != result.data.groupList) {
                    for (ListDevicesResponse.DeviceGroup curGroup : result.data.groupList) {
                        if(null != curGroup && mListDeviceRequest.groupId.equalsIgnoreCase(curGroup.groupId)) {
                            for (ListDevicesResponse.DeviceGroup respGroup : mListDeviceResponse.data.groupList) {
                                if(null != respGroup && mListDeviceRequest.groupId.equalsIgnoreCase(respGroup.groupId)) {
                                    respGroup.iotIdList.addAll(curGroup.iotIdList);
                                }
                            }
                        }
                    }
                }
                if(null != result.data && null != result.data.deviceList) {
                    mListDeviceResponse.data.deviceList.addAll(result.data.deviceList);
                }
            }
            boolean needNextPage = false;
            if(null != result.data && null != result.data.groupList) {
                // 未找到已拉满的目标分组时继续请求下一页
                needNextPage = true;
                for (ListDevicesResponse.DeviceGroup curGroup : result.data.groupList) {
                    if(null == curGroup || !mListDeviceRequest.groupId.equalsIgnoreCase(curGroup.groupId)) continue;
                    if(null == curGroup.iotIdList
                            || curGroup.deviceCount <= (curGroup.iotIdList.size() + (request.pageSize * (request.pageNo - 1)))) {
                        needNextPage = false;
                        break;
                    }
                }
            }
            if(needNextPage) {
                // The next request is a copy of this page's request with pageNo raised by one, and
                // it uses this same listener so the merging continues.
                ListDevicesRequest nextRequest = new ListDevicesRequest(request);
                ++nextRequest.pageNo;
                CloudUtils.listDevices(nextRequest, this);
            } else {
                // The merged result is reported against the original request, whatever page the
                // paging stopped on.
                onRealListenerSuccess(mListDeviceRequest, mListDeviceResponse);
            }
        } else {
            onRealListenerFail(request, null);
        }
    }

}

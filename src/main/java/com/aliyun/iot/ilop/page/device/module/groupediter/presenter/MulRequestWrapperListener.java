/*
 * Combines the results of one or two device-list requests into a single group-editor response for
 * a wrapped listener. The constructor sets a countdown to 1 when the all-devices group id equals
 * the current group id (ignoring case), and to 2 otherwise. Each onSuccess or onFail call lowers
 * the countdown. Only the call that brings it to zero or below notifies mRealListener. onSuccess
 * files each result into the all-group or current-group slot of one shared response, so calls must
 * arrive on this same instance.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.presenter;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.bean.request.GetGroupEditerRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.response.GetGroupEditerResponse;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class MulRequestWrapperListener implements IPresenterListener<ListDevicesRequest, ListDevicesResponse> {

    public static final String TAG = "[PageDevice]MulRequestWrapperListener";
    public IPresenterListener mRealListener;
    /**
     * Number of callbacks still expected; the real listener fires once this reaches 0 or less.
     */
    public AtomicInteger mListenerCount;
    /**
     * True when one request serves both groups, so a single result fills both slots.
     */
    public boolean isGroupIdEquals;
    public GetGroupEditerRequest mGetGroupEditerRequest;
    public GetGroupEditerResponse mGetGroupEditerResponse;

    /**
     * If either id is null the ids cannot be compared, so two separate results are expected.
     * Example: "A" and "a" give a count of 1, while "A" and "B" give a count of 2.
     */
    public MulRequestWrapperListener(IPresenterListener listener, GetGroupEditerRequest request) {
        mRealListener = listener;
        if (request.allDeviceGroupId != null && request.curGroupId != null) {
            if (request.allDeviceGroupId.equalsIgnoreCase(request.curGroupId)) {
                mListenerCount = new AtomicInteger(1);
                isGroupIdEquals = true;
            } else {
                mListenerCount = new AtomicInteger(2);
                isGroupIdEquals = false;
            }
        } else {
            mListenerCount = new AtomicInteger(2);
            isGroupIdEquals = false;
        }
        mGetGroupEditerRequest = request;
        mGetGroupEditerResponse = new GetGroupEditerResponse();
        mGetGroupEditerResponse.data = new GetGroupEditerResponse.GetGroupEditerResponseData();
    }

    @Override
    public void onFail(ListDevicesRequest request, AError error) {
        ALog.d(TAG, "onFail "
                + " request:" + request
                + " error:" + error
                + " mRealListener:" + mRealListener
        );

        if (null == mRealListener) {
            ALog.e(TAG, "onFail mRealListener empty");
            return;
        }

        // A failure uses up one expected callback just like a success. With count 2, one success
        // then one failure still ends on this branch.
        int count = mListenerCount.decrementAndGet();
        if (count <= 0) {
            // 有一个返回数据就让界面能展示出来数据出来!
            if (mGetGroupEditerResponse.data.curGroupDeviceData == null && mGetGroupEditerResponse.data.allGroupDeviceData == null) {
                // mRealListener 会触发刷新ui
                mRealListener.onFail(mGetGroupEditerRequest, error);
            } else {
                // Partial data is reported as success so the screen can show whichever list did
                // arrive; the failed slot stays null.
                mRealListener.onSuccess(mGetGroupEditerRequest, mGetGroupEditerResponse);
            }
        }
    }

    @Override
    public void onSuccess(ListDevicesRequest request, ListDevicesResponse result) {
        ALog.d(TAG, "onSuccess "
                + " request:" + request
                + " result:" + result
                + " mRealListener:" + mRealListener
        );

        // A null request cannot be matched to a slot, so it is treated as a failure with a null
        // error. When mRealListener is null, onFail returns without lowering the count.
        if (null == mRealListener || null == request) {
            onFail(request, null);
            return;
        }

        {// 数据封装
            // Each success overwrites code and message, so the merged response carries those of
            // the last success to arrive.
            mGetGroupEditerResponse.code = result.code;
            mGetGroupEditerResponse.message = result.message;
            if (isGroupIdEquals) {
                mGetGroupEditerResponse.data.curGroupDeviceData = result.data;
                mGetGroupEditerResponse.data.allGroupDeviceData = result.data;
            } else {
                // A groupId that matches neither id leaves both slots untouched, but the count is
                // still lowered below.
                if (mGetGroupEditerRequest.allDeviceGroupId != null
                        && mGetGroupEditerRequest.allDeviceGroupId.equalsIgnoreCase(request.groupId)) {
                    mGetGroupEditerResponse.data.allGroupDeviceData = result.data;
                } else if (mGetGroupEditerRequest.curGroupId != null
                        && mGetGroupEditerRequest.curGroupId.equalsIgnoreCase(request.groupId)) {
                    mGetGroupEditerResponse.data.curGroupDeviceData = result.data;
                }
            }
        }

        // Lowered only after the data is stored, so the final notification sees every result that
        // has arrived.
        int count = mListenerCount.decrementAndGet();
        if (count <= 0) {
            // mRealListener 会触发刷新ui
            mRealListener.onSuccess(mGetGroupEditerRequest, mGetGroupEditerResponse);
        }
    }
}

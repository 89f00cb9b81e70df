/*
 * Runs provisioning of a Zigbee sub-device through a gateway. start shows either a no-list notice
 * or the guide, and confirming the guide shows progress, starts the timer and begins monitoring.
 * Monitoring asks the gateway permit API to accept new devices for mTimeoutS, subscribes to the
 * topology status topic and registers a downstream listener. The first accepted status message
 * stops monitoring and binds the reported sub-device. Timeout, retry, stop and destroy each remove
 * the subscription and the listener, while a user-track builder collects timestamps and results
 * across the permit, topology and bind stages.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.UserTrackUtils;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.ilop.page.bind.LinkUTBindingCallBack;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.network.ThingGatewayPermit;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.GuideFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.HelpFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.NoAwssFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.entity.ZigbeeBindResult;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.ut.ZigbeeLinkUserTrack;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.ut.ProvisionUT;

public class ZigbeePresenter extends Presenter {
    public static final String                       TAG   = "provision-ZigbeePresenter";
    /**
     * Kept in fields so that stopMonitor unregisters the same listener instances that startMonitor
     * registered.
     */
    public               IMobileDownstreamListener   mDlListener;
    public               IMobileSubscrbieListener    mSubListener;
    /**
     * Recreated on each startMonitor call and filled in step by step by the permit, channel and
     * bind callbacks before sendUT.
     */
    public               ZigbeeLinkUserTrack.Builder zigbeeUTBuilder;
    /**
     * Used both as the subscription topic and as the substring that shouldHandle looks for in
     * incoming topics.
     */
    public static final String                       TOPIC = "thing/topo/add/status";

    public GuideFragment guideFragment;

    public ZigbeePresenter(ProvisionActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        // Without a current awss entry there is nothing to guide through, so a notice fragment is
        // shown instead of the guide; guideFragment is only assigned in the other branch.
        if (SimpleModel.getInstance().getCurrentAwss() == null) {
            NoAwssFragment f = NoAwssFragment.newInstance(mActivity.getString(R.string.deviceadd_desc_no_awss_list));
            mActivity.addFragment(f, false);
        } else {
            guideFragment = new GuideFragment();
            mActivity.addFragment(guideFragment, false);
        }
    }

    @Override
    public void onGuideOk(String jumpType) {
        super.onGuideOk(jumpType);

        this.jumpType = jumpType;

        // Tracking is skipped unless both the model and the device info exist, since both supply
        // the event fields.
        if (null != mModel && null != deviceInfo) {
            ProvisionUT.getProvisionUT().clickResetDev(mModel.productKey, mModel.productId, mModel.mac,
                                                       "", deviceInfo.linkType);
        }

        addProgressFragment(true, jumpType);

        // The timer starts before monitoring, so a permit failure can stop it and onTimeout can
        // end a run that never receives a status message.
        startTimer();
        startMonitor();
    }

    @Override
    public void cancelProvision() {
        if (null != mModel && null != deviceInfo) {
            ProvisionUT.getProvisionUT().cancelProvision(mModel.productKey, mModel.productId, mModel.mac,
                                                         "", deviceInfo.linkType);
        }
    }

    private void startMonitor() {
        // Clearing the flag lets onCommand act on messages for this attempt instead of discarding
        // them.
        mProvisionStopped = false;

        ALog.d(TAG, "+--> send /thing/gateway/permit pk:" + mModel.productKey + " iotid:" + mModel.iotId);
        ALog.d(TAG, "+--> send /thing/gateway/permit pk:" + mModel.productKey + " iotid:" + mModel.iotId);
        // A fresh builder per attempt keeps timestamps and results from an earlier try out of this
        // event.
        zigbeeUTBuilder = new ZigbeeLinkUserTrack.Builder();
        zigbeeUTBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString()).eventName("p-zigbeeBind").sdkVersion("1.0" +
                                                                                                                   ".0")
                       .netType("NET_ZIGBEE").pk(mModel.productKey);

        zigbeeUTBuilder.startTimePermit(UserTrackUtils.getUTCTimeToString());
        // The request takes the gateway iotId from SimpleModel, not from mModel as logged above,
        // along with the sub-device product key and the permit duration mTimeoutS.
        BaseApiClient.send("/thing/gateway/permit", "1.0.2",
                           new ThingGatewayPermit.Request(SimpleModel.getInstance().iotId, mModel.productKey,
                                                          mTimeoutS),
                           new ApiDataCallBack<ThingGatewayPermit.Response>() {

                               @Override
                               public void onFail(int i, String s) {
                                   ALog.w(TAG, "+<--send onFail " + "code:" + i + " msg:" + s);

                                   stopTimer();
                                   // The API code is appended to a fixed prefix, so failure code
                                   // 500 gives "999103+500".
                                   mErrorCode = "999103+" + i;
                                   mErrorMsg = mActivity.getString(R.string.deviceadd_error_system_fail);
                                   zigbeeUTBuilder.endTimePermit(UserTrackUtils.getUTCTimeToString());
                                   // Result "0" marks the binding as failed, and the event is sent
                                   // before the fail fragment is shown.
                                   zigbeeUTBuilder.pResult("0").errorCode(mErrorCode)
                                                  .endTimeBinding(UserTrackUtils
                                                                          .getUTCTimeToString());
                                   zigbeeUTBuilder.build().sendUT();
                                   mActivity.addFailFragment(mErrorCode, mErrorMsg);

                               }

                               @Override
                               public void onSuccess(ThingGatewayPermit.Response response) {
                                   // Success only records the permit end time, because whether the
                                   // device joined is reported later on TOPIC.
                                   zigbeeUTBuilder.endTimePermit(UserTrackUtils.getUTCTimeToString());
                                   ALog.d(TAG, "+<-- send onSuccess");

                               }
                           });

        // Subscription results are only logged, so a failed subscription surfaces later as a
        // timeout.
        mSubListener = new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String s) {
                ALog.d(TAG, "+<-- IMobileSubscrbieListener onSuccess ");

            }

            @Override
            public void onFailed(String s, AError aError) {
                ALog.w(TAG, "+<-- IMobileSubscrbieListener onFailed ");
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        };

        mDlListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String data) {
                ALog.d(TAG, "+<-- registerDownstreamListener onCommand s:" + topic + " s1:" + data);

                // Messages that arrive after provisioning has stopped are dropped so they cannot
                // start a bind.
                if (mProvisionStopped) {
                    ALog.d(TAG, "provision has stopped, ignore");
                    return;
                }

                if (!TextUtils.isEmpty(data)) {
                    ZigbeeBindResult result = JSON.parseObject(data, ZigbeeBindResult.class);
                    // A message is accepted only with status 0, a non-empty sub-device name and a
                    // product key equal to the model's, ignoring case ("a1B2" matches "A1B2"). Any
                    // other message is ignored and monitoring continues.
                    if (result.status == 0 && !TextUtils.isEmpty(result.subDeviceName) &&
                            mModel.productKey.equalsIgnoreCase(result.subProductKey)) {
                        zigbeeUTBuilder.topoAddStatus(UserTrackUtils.getUTCTimeToString());
                        // Monitoring stops before binding so that repeated status messages cannot
                        // start a second bind.
                        stopMonitor();
                        // This local object shadows the deviceInfo field, which is why the
                        // callbacks below reach the field through ZigbeePresenter.this.
                        final DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.productKey = mModel.productKey;
                        deviceInfo.deviceName = result.subDeviceName;
                        // The callback hooks record bind start and end times and then send the
                        // tracking event with the final result.
                        bindDevice(deviceInfo, new LinkUTBindingCallBack() {
                            @Override
                            public void doBinding() {
                                zigbeeUTBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
                            }

                            @Override
                            public void enBinding() {
                                zigbeeUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                            }

                            @Override
                            public void onFailed(String errorCode, String subErrorCode) {
                                // The provision result "0" records a failed bind, and it is
                                // reported only when the model and the field deviceInfo are set.
                                if (null != mModel && null != ZigbeePresenter.this.deviceInfo) {
                                    //绑定失败
                                    ProvisionUT.getProvisionUT()
                                               .provisionResult(mModel.productKey, mModel.productId, mModel.mac,
                                                                "", ZigbeePresenter.this.deviceInfo.linkType, "0");
                                }
                                zigbeeUTBuilder.pResult("0")
                                               .endTimeBinding(UserTrackUtils
                                                                       .getUTCTimeToString());
                                // The error codes from the bind call are added to the same event
                                // that carries result "0".
                                zigbeeUTBuilder.errorCode(errorCode);
                                zigbeeUTBuilder.subErrorCode(subErrorCode);
                                zigbeeUTBuilder.build().sendUT();
                            }

                            @Override
                            public void onSuccess() {
                                // The same report with result "1" records a successful bind.
                                if (null != mModel && null != ZigbeePresenter.this.deviceInfo) {
                                    //绑定成功
                                    ProvisionUT.getProvisionUT()
                                               .provisionResult(mModel.productKey, mModel.productId, mModel.mac,
                                                                "", ZigbeePresenter.this.deviceInfo.linkType, "1");
                                }
                                zigbeeUTBuilder.pResult("1")
                                               .endTimeBinding(UserTrackUtils
                                                                       .getUTCTimeToString());
                                zigbeeUTBuilder.build().sendUT();
                            }
                        });
                    }

                }
            }

            @Override
            public boolean shouldHandle(String topic) {
                // Matching uses contains, so any topic with a prefix before
                // "thing/topo/add/status" is handled too.
                boolean handle = topic.contains(TOPIC);
                ALog.d(TAG, "+<-- handle:" + handle + " for topic:" + topic);
                return handle;
            }
        };

        ALog.d(TAG, "+<--subscrbie mSubListener:" + mSubListener);
        // The subscription and the listener are both needed: the first asks for the topic, and the
        // second receives its messages.
        MobileChannel.getInstance().subscrbie(TOPIC, mSubListener);
        ALog.d(TAG, "+<--registerDownstreamListener mDlListener:" + mDlListener);
        MobileChannel.getInstance().registerDownstreamListener(true, mDlListener);
    }

    /**
     * Called from the accepted-message, retry, timeout and stop paths, so it may run more than
     * once in a single attempt.
     */
    public void stopMonitor() {
        ALog.d(TAG, "+<--unSubscrbie mSubListener:" + mSubListener);
        MobileChannel.getInstance().unSubscrbie(TOPIC, mSubListener);
        ALog.d(TAG, "+<--unRegisterDownstreamListener mDlListener:" + mDlListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(mDlListener);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        stopTimer();
        stopMonitor();
        // With exactly one gateway the user goes back to the guide to try again; otherwise the
        // activity ends as failed.
        if (mModel.zigbeeGetWaySize == 1) {
            mActivity.popBackStackImmediateToEntryWith(GuideFragment.class.getSimpleName());
        } else {
            mActivity.finishFailed();
        }

    }

    @Override
    public void onTimeout(int total) {
        super.onTimeout(total);
        // A timeout reports the fixed code "999304" with an empty message.
        mErrorCode = "999304";
        mErrorMsg = "";
        mActivity.addFailFragment(mErrorCode, mErrorMsg);
        stopMonitor();
    }

    @Override
    public void onShowHelp() {
        HelpFragment helpFragment = new HelpFragment();
        mActivity.addFragment(helpFragment);
    }

    @Override
    public void stopProvision() {
        // The base stop runs first, then the channel subscription and listener are removed.
        super.stopProvision();
        stopMonitor();
    }

    @Override
    public void destroy() {
        super.destroy();
        // destroy goes through stopProvision, so the channel listener is also removed when the
        // presenter is torn down.
        stopProvision();
    }

}

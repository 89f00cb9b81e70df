/*
 * Receives Honor push data messages and token refreshes from the Honor push SDK and passes them to
 * ThirdPushManager under the HONOR keywords: payloads go to onPushMsg and tokens go to
 * reportToken. Each callback calls the superclass first. It catches every Throwable and logs it,
 * so a failure while forwarding never leaves the service callback.
 */
package com.alibaba.sdk.android.push.honor;

import android.text.TextUtils;

import com.alibaba.sdk.android.push.register.ThirdPushManager;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.taobao.accs.utl.ALog;

public class HonorPushMessageService extends HonorMessageService {

    public static final String TAG = "MPS:HonorPMS";

    @Override
    public void onMessageReceived(HonorPushDataMsg hmsPushMsg) {
        super.onMessageReceived(hmsPushMsg);
        try {
            String content = hmsPushMsg.getData();
            ALog.i(TAG, "onPushMsg", "content", content);
            ThirdPushManager.onPushMsg(this, ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdMsgKeyword, content);
        } catch (Throwable throwable) {
            ALog.e(TAG, "onPushMsg", throwable);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // A null or empty refreshed token is neither logged nor reported, so the server hears
            // nothing for that refresh.
            if (!TextUtils.isEmpty(token)) {
                ALog.i(TAG, "onToken", "token", token);
                /** 3、上报token 服务端 */
                ThirdPushManager.reportToken(this, ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdTokenKeyword, token, "7.0.41.301");
            }
        } catch (Throwable throwable) {
            ALog.e(TAG, "onToken", throwable);
        }
    }
}

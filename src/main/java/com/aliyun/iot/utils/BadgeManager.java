/*
 * Keeps the launcher icon badge count in step with unread counts. showUnreadNumBadge sends a
 * reminding query with a listener built on the shared handler, at most once per
 * TIME_QUERY_INTERVAL, and keeps the title, summary and notification id in static fields.
 * setUnreadNum gathers three separate counts and writes their sum to the badge once all three have
 * arrived. The counts and text are static, so every instance shares them, not only the one
 * returned by getBadgeManager.
 */
package com.aliyun.iot.utils;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.badge.IconBadgeNumManager;
import com.aliyun.iot.utils.badge.ObtainUnreadMessageBusinessListener;
import com.aliyun.iot.utils.badge.ShowBadgeHanlder;

public class BadgeManager {
    public static final String TAG = "BadgeManager";
    public static BadgeManager badgeManager;

    public static String title;
    public static String summary;
    public static int notifyId;

    /**
     * -1 means the count has not been received yet; setUnreadNum waits until none of the three is
     * -1.
     */
    public static int mUnread_device = -1;
    public static int mUnread_share = -1;
    public static int mUnread_notice = -1;

    public ShowBadgeHanlder handler = new ShowBadgeHanlder();

    public static int mUnreadCount;

    public BadgeManager() {

    }

    public static BadgeManager getBadgeManager() {
        if (null == badgeManager) {
            badgeManager = new BadgeManager();
        }

        return badgeManager;
    }

    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder();
        // Base settings. showUnreadNumBadge overrides the version to 1.0.2 on top of these.
        ioTRequestBuilder.setAuthType("iotAuth").setApiVersion("1.0.1");
        return ioTRequestBuilder;
    }

    public long mLastQueryTime = 0;  // the last query reminding action time;
    public static int TIME_QUERY_INTERVAL = 5*1000;

    public long getLastQueryTime() {
        return mLastQueryTime;
    }

    public void setLastQueryTime(long lastQueryTime) {
        mLastQueryTime = lastQueryTime;
    }

    /**
     * A negative argument leaves the stored count unchanged, so each count can arrive in its own
     * call. E.g. (2,-1,-1), then (-1,3,-1), then (-1,-1,0) sets the badge to 5 on the third call.
     */
    public void setUnreadNum(int unread_device, int unread_share, int unread_notice){
        if(unread_device > -1){
            mUnread_device = unread_device;
        }
        if(unread_share > -1){
            mUnread_share = unread_share;
        }
        if(unread_notice > -1){
            mUnread_notice = unread_notice;
        }
        if(mUnread_device > -1 && mUnread_share > -1 && mUnread_notice > -1){
            int unread_device_copy = mUnread_device;
            int unread_share_copy =  mUnread_share;
            int unread_notice_copy = mUnread_notice;
            // Reset before setting the badge, so the next round must collect all three counts
            // again.
            mUnread_device = -1;
            mUnread_share = -1;
            mUnread_notice = -1;
            setUnreadNumBadge(unread_device_copy + unread_share_copy + unread_notice_copy,
                    AApplication.getInstance().getApplicationContext());
        }
    }

    public void setUnreadNumBadge(int numBadge, Context context) {
        // A negative total shows as 0. Any exception from the badge manager is printed and
        // dropped.
        if (numBadge < 0) {
            numBadge = 0;
        }
        IconBadgeNumManager mIconBadgeNumManager = new IconBadgeNumManager();
        try {
            mIconBadgeNumManager.setIconBadgeNum(context, null, numBadge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Should we query data from cloud
     * we dont query data if is queried in 5 seconds
     * @return boolean value indicate whether we should query from cloud
     */
    public boolean shouldQueryReminding() {
        // E.g. with the last query at 10000 ms, a call at 13000 is refused, while one at 15000
        // passes and records 15000. The initial 0 lets the first call through.
        if (System.currentTimeMillis() - this.mLastQueryTime < TIME_QUERY_INTERVAL) {
            ILog.w(TAG,"should not query in 5s");
            return false;
        }
        this.setLastQueryTime(System.currentTimeMillis());
        return true;
    }

    public void showUnreadNumBadge(Context context, String t, String s, int notifyId) {

        if (!shouldQueryReminding()) {
            return;
        }
        try {
            IoTRequest request = getBaseIoTRequestBuilder().setApiVersion("1.0.2").setPath("/uc/system/reminding/get").build();

            new IoTAPIClientFactory().getClient().send(request, new ObtainUnreadMessageBusinessListener(handler));

            // Stored only when building and sending did not throw. A throttled call keeps the
            // previous values.
            title = t;
            summary = s;
            this.notifyId = notifyId;
        } catch (Exception e) {
            ILog.e(TAG, "查询未读消息数量失败");
        }
    }
}

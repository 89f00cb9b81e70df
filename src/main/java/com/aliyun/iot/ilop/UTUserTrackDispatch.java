/*
 * Sends user-tracking events to the MAN analytics default tracker as custom hits.
 */
package com.aliyun.iot.ilop;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.IUserTrackDispatch;

import java.util.Map;

public class UTUserTrackDispatch implements IUserTrackDispatch {
    public static final String TAG = "UTUserTrackDispatch";
    @Override
    public void record(String s, Map<String, String> map) {
        // The event name s becomes the hit's name, and the map supplies its properties.
        MANHitBuilders.MANCustomHitBuilder trackerBuilder = new MANHitBuilders.MANCustomHitBuilder(s);

        // A null or empty map still sends the event, just without properties. Only the debug log
        // line differs between the two cases.
        if(map != null && map.size() > 0) {
            ALog.d(TAG, "record -->"+JSON.toJSONString(map));
            trackerBuilder.setProperties(map);
        }else{
            ALog.d(TAG, "record  null data");
        }

        // Sends through the shared default tracker from MANServiceProvider. This runs on every
        // call, whether or not properties were attached.
        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(trackerBuilder.build());
    }
}

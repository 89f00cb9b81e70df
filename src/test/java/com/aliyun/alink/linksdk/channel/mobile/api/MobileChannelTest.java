/*
 * Checks that a downstream listener registered twice still receives a message once. The test
 * subscribes to TOPIC, registers the same listener two times, and injects a message straight into
 * CmpNotifyManager under the persistent connection id, as if the cloud had sent it down. heard
 * collects each data string that is delivered. close removes the listener and the subscription and
 * then disconnects the persistent connection.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import static org.junit.Assert.assertEquals;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.tmp.connect.entity.cmp.CmpNotifyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A message the cloud sends down on a subscribed topic reaches the app's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileChannelTest {
    private static final String TOPIC = "/app/down/thing/properties";
    private final List<String> heard = new ArrayList<>();
    private final IMobileDownstreamListener listener = new IMobileDownstreamListener() {
        @Override
        public void onCommand(String topic, String data) {
            heard.add(data);
        }

        // Accepts every topic, so the count in heard depends only on how many registrations are
        // delivered to.
        @Override
        public boolean shouldHandle(String topic) {
            return true;
        }
    };

    @After
    public void close() {
        MobileChannel.getInstance().unRegisterDownstreamListener(listener);
        MobileChannel.getInstance().unSubscrbie(TOPIC, null);
        PersistentNet.getInstance().disconnect();
    }

    @Test
    public void aListenerRegisteredAgainHearsEachMessageOnce() {
        MobileChannel.getInstance().subscrbie(TOPIC, null);
        // The repeated registration is the case under test; if both were kept, heard would end
        // with size 2.
        MobileChannel.getInstance().registerDownstreamListener(false, listener);
        MobileChannel.getInstance().registerDownstreamListener(false, listener);
        AMessage message = new AMessage();
        message.data = "{\"items\":{}}";
        CmpNotifyManager.getInstance().onNotify(ConnectSDK.PERSISTENT_CONNECT_ID, TOPIC, message);
        assertEquals(1, heard.size());
    }
}

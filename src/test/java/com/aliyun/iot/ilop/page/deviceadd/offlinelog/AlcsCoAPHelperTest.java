package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import static org.junit.Assert.assertEquals;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlcsCoAPHelperTest {

    /** The first request makes the context, for the broadcast address of the phone's network. */
    @Test
    public void theFirstRequestMakesTheContextForTheBroadcastAddress() throws Exception {
        // the request goes to this machine, not to the network
        String previousHost = System.setProperty(AlcsCoAP.HOST_PROPERTY, "127.0.0.1");
        try {
            BlockingQueue<String> address = new LinkedBlockingQueue<>();
            AlcsCoAPHelper.getIntance().clearCoapInfo();
            AlcsCoAPHelper.getIntance().sendRequest("/sys/pk/dn/device/log/get", "{}", null, "192.168.1.20",
                    (context, status, response) -> address.add(String.valueOf(context.getAddress())));
            assertEquals("192.168.1.255", address.poll(10, TimeUnit.SECONDS));
        } finally {
            if (previousHost == null) {
                System.clearProperty(AlcsCoAP.HOST_PROPERTY);
            } else {
                System.setProperty(AlcsCoAP.HOST_PROPERTY, previousHost);
            }
        }
    }
}
